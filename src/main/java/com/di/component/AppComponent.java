/*
 * Declares the members-injection contract of the dependency graph and the builder that creates it.
 * Each inject method takes an object that is already constructed and fills its injectable fields,
 * returning nothing, so callers keep using the instance they passed. DaggerAppComponent implements
 * the contract and is created through AppComponentBuilder, which needs the application before
 * build. AppComponentHolder keeps one built instance for callers to reach.
 */
package com.di.component;

import com.TVPlayApplication;
import com.managers.epg.EPG;
import com.player.FWVideoView;
import com.player.VideoPlayerView;
import com.services.settings.Settings;
import com.view.activities.MainActivity;
import com.view.activities.SplashScreenActivity;
import com.view.activities.WebActivity;
import com.view.fragments.AddNewPasswordFragment;
import com.view.fragments.AddUpdateChannelListFragment;
import com.view.fragments.AssetGridFragment;
import com.view.fragments.ChangePinFragment;
import com.view.fragments.ChannelListEditFragment;
import com.view.fragments.ChannelsFragment;
import com.view.fragments.ContinueWatchingFragment;
import com.view.fragments.FavoriteListsFragment;
import com.view.fragments.MediaItemDetailsFragment;
import com.view.fragments.MovieListFragment;
import com.view.fragments.MyWatchlistDialogFragment;
import com.view.fragments.MyWatchlistGridFragment;
import com.view.fragments.OpenVideoFragment;
import com.view.fragments.RelatedVideosFragment;
import com.view.fragments.SettingsFragment;
import com.viewmodel.ChannelListViewModel;
import com.viewmodel.ChannelViewModel;
import com.viewmodel.FavoriteListViewModel;
import com.viewmodel.NewPasswordViewModel;
import com.viewmodel.PasswordViewModel;
import com.viewmodel.ParentalLockViewModel;
import com.viewmodel.SearchViewModel;
import com.viewmodel.SplashViewModel;
import com.viewmodel.ViewModelE0;
import com.viewmodel.MainViewModel;
import com.viewmodel.AccountViewModel;
import com.viewmodel.WatchlistViewModel;
import com.viewmodel.ViewModelO0;
import com.viewmodel.MediaItemDetailsViewModel;
import com.viewmodel.PremiumViewModel;
import com.viewmodel.VodViewModel;
import com.viewmodel.ContinueWatchingViewModel;
import com.viewmodel.DashboardViewModel;
import com.obrora.CarouselView;
import com.obrora.ChannelChangePreviewToastView;
import com.obrora.TopBlockView;
import com.obrora.TvShowEpisodesView;

// Members-injection entry points of the application's dependency graph.
public interface AppComponent {

    /**
     * The implementation sets the service manager, then the data source; CarouselView and
     * TvShowEpisodesView receive the same pair.
     */
    void injectTopBlockView(TopBlockView topBlockView);
    void injectChannelViewModel(ChannelViewModel channelViewModel);

    /**
     * Dashboard and main view models both receive the service manager; the dashboard one also
     * receives the data source.
     */
    void injectDashboardViewModel(DashboardViewModel viewModel);
    void injectMainViewModel(MainViewModel viewModel);
    void injectAccountViewModel(AccountViewModel viewModel);
    /**
     * ViewModelO0 receives service manager, database and data source, the same three as the
     * watchlist, search, continue-watching and media-details view models.
     */
    void injectViewModelO0(ViewModelO0 viewModel);

    /**
     * VideoPlayerView takes the most dependencies in this graph: database, data source, service
     * manager and EPG manager, set in that order.
     */
    void injectVideoPlayerView(VideoPlayerView videoPlayerView);
    void injectFWVideoView(FWVideoView fwVideoView);

    void injectPremiumViewModel(PremiumViewModel viewModel);

    /**
     * The parental lock view model receives only the service manager.
     */
    void injectParentalLockViewModel(ParentalLockViewModel viewModel);
    void injectMediaItemDetailsViewModel(MediaItemDetailsViewModel viewModel);

    void injectWatchlistViewModel(WatchlistViewModel viewModel);

    void injectVodViewModel(VodViewModel viewModel);
    void injectContinueWatchingViewModel(ContinueWatchingViewModel viewModel);

    void injectNewPasswordViewModel(NewPasswordViewModel viewModel);

    void injectChannelListViewModel(ChannelListViewModel viewModel);

    /**
     * The password view model receives the service manager and the data source.
     */
    void injectPasswordViewModel(PasswordViewModel viewModel);
    void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity);


    void injectOpenVideoFragment(OpenVideoFragment openVideoFragment);
    void injectFavoriteListViewModel(FavoriteListViewModel viewModel);

    void injectSplashViewModel(SplashViewModel viewModel);
    void injectAddNewPasswordFragment(AddNewPasswordFragment addNewPasswordFragment);

    void injectSettingsFragment(SettingsFragment settingsFragment);
    void injectMediaItemDetailsFragment(MediaItemDetailsFragment mediaItemDetailsFragment);

    void injectRelatedVideosFragment(RelatedVideosFragment relatedVideosFragment);


    void injectSearchViewModel(SearchViewModel viewModel);
    /**
     * ViewModelE0 receives the service manager and the database but no data source.
     */
    void injectViewModelE0(ViewModelE0 viewModel);
    void injectFavoriteListsFragment(FavoriteListsFragment favoriteListsFragment);

    void injectMyWatchlistGridFragment(MyWatchlistGridFragment myWatchlistGridFragment);
    void injectAssetGridFragment(AssetGridFragment assetGridFragment);

    void injectContinueWatchingFragment(ContinueWatchingFragment continueWatchingFragment);
    void injectChannelsFragment(ChannelsFragment channelsFragment);

    void injectMyWatchlistDialogFragment(MyWatchlistDialogFragment myWatchlistDialogFragment);
    void injectAddUpdateChannelListFragment(AddUpdateChannelListFragment addUpdateChannelListFragment);

    /**
     * Fills the service manager of a Settings object; the Settings that the component hands to
     * other targets come from SettingsModule and do not pass through this method.
     */
    void injectSettings(Settings settings);
    void injectChannelListEditFragment(ChannelListEditFragment channelListEditFragment);
    void injectCarouselView(CarouselView carouselView);
    void injectChannelChangePreviewToastView(ChannelChangePreviewToastView channelChangePreviewToastView);
    /**
     * MainActivity receives service manager, data source, EPG manager and settings.
     */
    void injectMainActivity(MainActivity mainActivity);
    void injectWebActivity(WebActivity webActivity);
    void injectChangePinFragment(ChangePinFragment changePinFragment);
    void injectTvShowEpisodesView(TvShowEpisodesView tvShowEpisodesView);
    void injectMovieListFragment(MovieListFragment movieListFragment);
    /**
     * EPG receives only the EPG manager.
     */
    void injectEPG(EPG epg);

    /**
     * Obtained from DaggerAppComponent.builder(); application(null) throws NullPointerException,
     * and build() without an earlier application call throws IllegalStateException, both raised by
     * Dagger's Preconditions.
     */
    interface AppComponentBuilder {
        AppComponentBuilder application(TVPlayApplication application);
        AppComponent build();
    }
}
