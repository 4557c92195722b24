/*
 * Implements AppComponent by wiring each injection target by hand. A public inject method that has
 * a body forwards to a private helper, which calls the target's static injector or setter class
 * once per dependency. Each value handed to those calls comes from one of five provide methods.
 * Each provide method calls a static module method with the shared AppModule and the application,
 * both fixed at construction by the nested builder. The component holds no other state and no
 * cache, so every dependency is fetched from its module at the moment of injection.
 */
package com.di.component;

import com.TVPlayApplication;
import com.utils.DataSource;
import com.di.module.AppModule;
import com.di.module.ContextModule;
import com.di.module.DatabaseModule;
import com.di.module.EpgModule;
import com.di.module.RepositoryModule;
import com.di.module.SettingsModule;
import com.managers.epg.EPG;
import com.managers.epg.EPGInjector;
import com.managers.epg.EpgManager;
import com.player.FWVideoView;
import com.player.FWVideoViewInjector;
import com.player.VideoPlayerView;
import com.player.VideoPlayerViewSetters;
import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.services.settings.Settings;
import com.services.settings.SettingsInjector;
import com.view.activities.MainActivity;
import com.view.activities.MainActivityFieldSetter;
import com.view.activities.SplashScreenActivity;
import com.view.activities.WebActivity;
import com.view.fragments.AddNewPasswordFragment;
import com.view.fragments.AddUpdateChannelListFragment;
import com.view.fragments.AssetGridFragment;
import com.view.fragments.AssetGridFragmentInjector;
import com.view.fragments.ChangePinFragment;
import com.view.fragments.ChannelListEditFragment;
import com.view.fragments.ChannelListEditFragmentInjector;
import com.view.fragments.ChannelsFragment;
import com.view.fragments.ChannelsFragmentInjector;
import com.view.fragments.ContinueWatchingFragment;
import com.view.fragments.ContinueWatchingFragmentInjector;
import com.view.fragments.FavoriteListsFragment;
import com.view.fragments.MediaItemDetailsFragment;
import com.view.fragments.MediaItemDetailsFragmentInjector;
import com.view.fragments.MovieListFragment;
import com.view.fragments.MovieListFragmentInjector;
import com.view.fragments.MyWatchlistDialogFragment;
import com.view.fragments.MyWatchlistDialogFragmentInjector;
import com.view.fragments.MyWatchlistGridFragment;
import com.view.fragments.MyWatchlistGridFragmentInjector;
import com.view.fragments.OpenVideoFragment;
import com.view.fragments.OpenVideoFragmentInjector;
import com.view.fragments.RelatedVideosFragment;
import com.view.fragments.SettingsFragment;
import com.view.fragments.SettingsFragmentInjector;
import com.viewmodel.ChannelListViewModel;
import com.viewmodel.ChannelViewModel;
import com.viewmodel.FavoriteListViewModel;
import com.viewmodel.NewPasswordViewModel;
import com.viewmodel.ParentalLockViewModel;
import com.viewmodel.ParentalLockViewModelInjector;
import com.viewmodel.PasswordViewModel;
import com.viewmodel.SearchViewModel;
import com.viewmodel.SplashViewModel;
import com.viewmodel.NewPasswordViewModelInjector;
import com.viewmodel.SearchViewModelInjector;
import com.viewmodel.ViewModelE0;
import com.viewmodel.ViewModelE0Injector;
import com.viewmodel.ChannelListViewModelInjector;
import com.viewmodel.PasswordViewModelInjector;
import com.viewmodel.SplashViewModelInjector;
import com.viewmodel.MainViewModel;
import com.viewmodel.FavoriteListViewModelInjector;
import com.viewmodel.MainViewModelInjector;
import com.viewmodel.AccountViewModel;
import com.viewmodel.ChannelViewModelInjector;
import com.viewmodel.AccountViewModelInjector;
import com.viewmodel.WatchlistViewModel;
import com.viewmodel.ViewModelO0;
import com.viewmodel.WatchlistViewModelInjector;
import com.viewmodel.ViewModelO0Injector;
import com.viewmodel.MediaItemDetailsViewModel;
import com.viewmodel.MediaItemDetailsViewModelInjector;
import com.viewmodel.PremiumViewModel;
import com.viewmodel.PremiumViewModelInjector;
import com.viewmodel.VodViewModel;
import com.viewmodel.VodViewModelInjector;
import com.viewmodel.ContinueWatchingViewModel;
import com.viewmodel.ContinueWatchingViewModelInjector;
import com.viewmodel.DashboardViewModel;
import com.viewmodel.DashboardViewModelInjector;
import com.obrora.CarouselView;
import com.obrora.CarouselViewInjector;
import com.obrora.ChannelChangePreviewToastView;
import com.obrora.ChannelChangePreviewToastViewInjector;
import com.obrora.TopBlockView;
import com.obrora.TopBlockViewInjector;
import com.obrora.TvShowEpisodesView;
import com.obrora.TvShowEpisodesViewInjector;
import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Created by the builder, one per component, and passed as the first argument to every module
     * call; nothing else in this class reads it.
     */
    private final AppModule appModule;

    /**
     * Passed to every module call; never null, because the builder rejects a null or missing
     * application before construction.
     */
    private final TVPlayApplication application;

    /**
     * Private, so builder().build() is the only way to get an instance; both fields are final and
     * set once here.
     */
    private DaggerAppComponent(AppModule appModuleParam,
                               TVPlayApplication applicationParam) {
        this.application = applicationParam;
        this.appModule = appModuleParam;
    }

    /**
     * Returns a fresh builder on each call, so building twice gives two independent components,
     * each with its own AppModule; AppComponentHolder builds only once.
     */
    public static AppComponentBuilder builder() {
        return new DaggerAppComponentBuilder();
    }

    /**
     * This and the four provide methods below ask their module anew on every call. A target
     * needing the database, such as SearchViewModel, triggers one DatabaseModule call per
     * injection; whether repeated calls return one shared object is decided by the module, not
     * here.
     */
    private AppDatabase provideDatabase() {

        return DatabaseModule.provideDatabase(this.appModule,this.application);
    }

    /**
     * The data source is the second most used dependency in this graph, handed to view models,
     * fragments, views and MainActivity alike.
     */
    private DataSource provideDataSource() {

        return RepositoryModule.provideDataSource(this.appModule,this.application);
    }

    /**
     * Used only for VodViewModel, SplashViewModel and MainActivity; these Settings objects are not
     * passed through injectSettingsMembers by this class.
     */
    private Settings provideSettings() {

        return SettingsModule.provideSettings(this.appModule,this.application);
    }

    /**
     * The EPG manager goes to channel-related targets, the video player view, MainActivity and EPG
     * itself.
     */
    private EpgManager provideEpgManager() {

        return EpgModule.provideEpgManager(this.appModule,this.application);
    }

    /**
     * Nearly every helper below starts from this value; it comes from ContextModule and is fetched
     * once for each target that needs it.
     */
    private ServiceManager provideServiceManager() {

        return ContextModule.provideServiceManager(this.appModule,this.application);
    }

    /**
     * The service manager is set first, then the EPG manager; each provide call runs just before
     * its setter, so a module call that throws leaves earlier fields set and later ones untouched.
     * Returns the instance it was given, which every public caller ignores.
     */
    private ChannelListViewModel injectChannelListViewModelMembers(ChannelListViewModel instance) {
        ChannelListViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        ChannelListViewModelInjector.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    private ChannelViewModel injectChannelViewModelMembers(ChannelViewModel instance) {
        ChannelViewModelInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    /**
     * Three module calls per injection: ContextModule, DatabaseModule, then RepositoryModule, each
     * result handed to the matching injector method in that order.
     */
    private WatchlistViewModel injectWatchlistViewModelMembers(WatchlistViewModel instance) {
        WatchlistViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        WatchlistViewModelInjector.injectDatabase(instance, this.provideDatabase());
        WatchlistViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private MediaItemDetailsViewModel injectMediaItemDetailsViewModelMembers(MediaItemDetailsViewModel instance) {
        MediaItemDetailsViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        MediaItemDetailsViewModelInjector.injectDatabase(instance, this.provideDatabase());
        MediaItemDetailsViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private PremiumViewModel injectPremiumViewModelMembers(PremiumViewModel instance) {
        PremiumViewModelInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    /**
     * Unlike the other view models here, this one also receives Settings, set after the service
     * manager and data source.
     */
    private VodViewModel injectVodViewModelMembers(VodViewModel instance) {
        VodViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        VodViewModelInjector.injectDataSource(instance, this.provideDataSource());
        VodViewModelInjector.injectSettings(instance, this.provideSettings());

        return instance;
    }

    private ContinueWatchingViewModel injectContinueWatchingViewModelMembers(ContinueWatchingViewModel instance) {
        ContinueWatchingViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        ContinueWatchingViewModelInjector.injectDatabase(instance, this.provideDatabase());
        ContinueWatchingViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private DashboardViewModel injectDashboardViewModelMembers(DashboardViewModel instance) {
        DashboardViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        DashboardViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    /**
     * EPG gets only the EPG manager, fetched from EpgModule at injection time.
     */
    private EPG injectEPGMembers(EPG instance) {
        EPGInjector.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    private FavoriteListViewModel injectFavoriteListViewModelMembers(FavoriteListViewModel instance) {
        FavoriteListViewModelInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private MainViewModel injectMainViewModelMembers(MainViewModel instance) {
        MainViewModelInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private ChannelListEditFragment injectChannelListEditFragmentMembers(ChannelListEditFragment instance) {
        ChannelListEditFragmentInjector.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    /**
     * Service manager first, then data source; CarouselView and TvShowEpisodesView follow the same
     * pattern.
     */
    private TopBlockView injectTopBlockViewMembers(TopBlockView instance) {
        TopBlockViewInjector.injectServiceManager(instance, this.provideServiceManager());
        TopBlockViewInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private FWVideoView injectFWVideoViewMembers(FWVideoView instance) {
        FWVideoViewInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private MyWatchlistDialogFragment injectMyWatchlistDialogFragmentMembers(MyWatchlistDialogFragment instance) {
        MyWatchlistDialogFragmentInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private CarouselView injectCarouselViewMembers(CarouselView instance) {
        CarouselViewInjector.injectServiceManager(instance, this.provideServiceManager());
        CarouselViewInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    /**
     * The settings fragment receives only the data source, no service manager.
     */
    private SettingsFragment injectSettingsFragmentMembers(SettingsFragment instance) {
        SettingsFragmentInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    /**
     * Uses a setter class instead of an injector class but follows the same
     * one-call-per-dependency pattern; one injection makes four module calls, in the order
     * database, data source, service manager, EPG manager.
     */
    private VideoPlayerView injectVideoPlayerViewMembers(VideoPlayerView instance) {
        VideoPlayerViewSetters.injectDatabase(instance, this.provideDatabase());
        VideoPlayerViewSetters.injectDataSource(instance, this.provideDataSource());
        VideoPlayerViewSetters.injectServiceManager(instance, this.provideServiceManager());
        VideoPlayerViewSetters.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    /**
     * Database and data source only; this fragment gets no service manager.
     */
    private OpenVideoFragment injectOpenVideoFragmentMembers(OpenVideoFragment instance) {
        OpenVideoFragmentInjector.injectDatabase(instance, this.provideDatabase());
        OpenVideoFragmentInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private MediaItemDetailsFragment injectMediaItemDetailsFragmentMembers(MediaItemDetailsFragment instance) {
        MediaItemDetailsFragmentInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    /**
     * Four dependencies through MainActivityFieldSetter, ending with Settings; if SettingsModule
     * throws, the first three fields are already set.
     */
    private MainActivity injectMainActivityMembers(MainActivity instance) {
        MainActivityFieldSetter.injectServiceManager(instance, this.provideServiceManager());
        MainActivityFieldSetter.injectDataSource(instance, this.provideDataSource());
        MainActivityFieldSetter.injectEpgManager(instance, this.provideEpgManager());
        MainActivityFieldSetter.injectSettings(instance, this.provideSettings());

        return instance;
    }

    private NewPasswordViewModel injectNewPasswordViewModelMembers(NewPasswordViewModel instance) {
        NewPasswordViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        NewPasswordViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private SearchViewModel injectSearchViewModelMembers(SearchViewModel instance) {
        SearchViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        SearchViewModelInjector.injectDatabase(instance, this.provideDatabase());
        SearchViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private ViewModelE0 injectViewModelE0Members(ViewModelE0 instance) {
        ViewModelE0Injector.injectServiceManager(instance, this.provideServiceManager());
        ViewModelE0Injector.injectDatabase(instance, this.provideDatabase());

        return instance;
    }

    private PasswordViewModel injectPasswordViewModelMembers(PasswordViewModel instance) {
        PasswordViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        PasswordViewModelInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    /**
     * Same three dependencies as VodViewModel, in the same order: service manager, data source,
     * settings.
     */
    private SplashViewModel injectSplashViewModelMembers(SplashViewModel instance) {
        SplashViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        SplashViewModelInjector.injectDataSource(instance, this.provideDataSource());
        SplashViewModelInjector.injectSettings(instance, this.provideSettings());
        return instance;
    }

    private TvShowEpisodesView injectTvShowEpisodesViewMembers(TvShowEpisodesView instance) {
        TvShowEpisodesViewInjector.injectServiceManager(instance, this.provideServiceManager());
        TvShowEpisodesViewInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private MovieListFragment injectMovieListFragmentMembers(MovieListFragment instance) {
        MovieListFragmentInjector.injectServiceManager(instance, this.provideServiceManager());
        MovieListFragmentInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private MyWatchlistGridFragment injectMyWatchlistGridFragmentMembers(MyWatchlistGridFragment instance) {
        MyWatchlistGridFragmentInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private ParentalLockViewModel injectParentalLockViewModelMembers(ParentalLockViewModel instance) {
        ParentalLockViewModelInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private AssetGridFragment injectAssetGridFragmentMembers(AssetGridFragment instance) {
        AssetGridFragmentInjector.injectServiceManager(instance, this.provideServiceManager());
        AssetGridFragmentInjector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private AccountViewModel injectAccountViewModelMembers(AccountViewModel instance) {
        AccountViewModelInjector.injectServiceManager(instance, this.provideServiceManager());
        AccountViewModelInjector.injectDataSource(instance, this.provideDataSource());
        return instance;
    }

    /**
     * Three module calls per injection, the same set and order as the watchlist and search
     * helpers.
     */
    private ViewModelO0 injectViewModelO0Members(ViewModelO0 instance) {
        ViewModelO0Injector.injectServiceManager(instance, this.provideServiceManager());
        ViewModelO0Injector.injectDatabase(instance, this.provideDatabase());
        ViewModelO0Injector.injectDataSource(instance, this.provideDataSource());

        return instance;
    }

    private ContinueWatchingFragment injectContinueWatchingFragmentMembers(ContinueWatchingFragment instance) {
        ContinueWatchingFragmentInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    private ChannelsFragment injectChannelsFragmentMembers(ChannelsFragment instance) {
        ChannelsFragmentInjector.injectServiceManager(instance, this.provideServiceManager());
        ChannelsFragmentInjector.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    /**
     * Fills a Settings object passed in from outside; the instances provideSettings creates never
     * come through here, so any service manager they hold does not come from this call.
     */
    private Settings injectSettingsMembers(Settings instance) {
        SettingsInjector.injectServiceManager(instance, this.provideServiceManager());

        return instance;
    }

    /**
     * The preview toast view receives only the EPG manager.
     */
    private ChannelChangePreviewToastView injectChannelChangePreviewToastViewMembers(ChannelChangePreviewToastView instance) {
        ChannelChangePreviewToastViewInjector.injectEpgManager(instance, this.provideEpgManager());

        return instance;
    }

    /**
     * The public entry points below only delegate to the matching helper and drop its return
     * value, so callers must keep their own reference.
     */
    public void injectMainViewModel(MainViewModel viewModel) {
        this.injectMainViewModelMembers(viewModel);
    }

    public void injectAccountViewModel(AccountViewModel viewModel) {
        this.injectAccountViewModelMembers(viewModel);
    }

    public void injectParentalLockViewModel(ParentalLockViewModel viewModel) {
        this.injectParentalLockViewModelMembers(viewModel);
    }

    public void injectVodViewModel(VodViewModel viewModel) {
        this.injectVodViewModelMembers(viewModel);
    }

    public void injectFWVideoView(FWVideoView view) {
        this.injectFWVideoViewMembers(view);
    }

    public void injectSplashViewModel(SplashViewModel viewModel) {
        this.injectSplashViewModelMembers(viewModel);
    }

    public void injectMyWatchlistDialogFragment(MyWatchlistDialogFragment fragment) {
        this.injectMyWatchlistDialogFragmentMembers(fragment);
    }

    public void injectVideoPlayerView(VideoPlayerView view) {
        this.injectVideoPlayerViewMembers(view);
    }

    public void injectOpenVideoFragment(OpenVideoFragment fragment) {
        this.injectOpenVideoFragmentMembers(fragment);
    }

    public void injectViewModelO0(ViewModelO0 viewModel) {
        this.injectViewModelO0Members(viewModel);
    }

    public void injectDashboardViewModel(DashboardViewModel viewModel) {
        this.injectDashboardViewModelMembers(viewModel);
    }

    public void injectWatchlistViewModel(WatchlistViewModel viewModel) {
        this.injectWatchlistViewModelMembers(viewModel);
    }

    public void injectNewPasswordViewModel(NewPasswordViewModel viewModel) {
        this.injectNewPasswordViewModelMembers(viewModel);
    }

    public void injectChannelsFragment(ChannelsFragment fragment) {
        this.injectChannelsFragmentMembers(fragment);
    }

    public void injectChannelChangePreviewToastView(ChannelChangePreviewToastView view) {
        this.injectChannelChangePreviewToastViewMembers(view);
    }

    public void injectContinueWatchingViewModel(ContinueWatchingViewModel viewModel) {
        this.injectContinueWatchingViewModelMembers(viewModel);
    }

    public void injectMediaItemDetailsViewModel(MediaItemDetailsViewModel viewModel) {
        this.injectMediaItemDetailsViewModelMembers(viewModel);
    }

    public void injectPremiumViewModel(PremiumViewModel viewModel) {
        this.injectPremiumViewModelMembers(viewModel);
    }

    /**
     * Delegates to injectSettingsMembers, so only the service manager is set on the given
     * Settings.
     */
    public void injectSettings(Settings settings) {
        this.injectSettingsMembers(settings);
    }

    public void injectTvShowEpisodesView(TvShowEpisodesView view) {
        this.injectTvShowEpisodesViewMembers(view);
    }

    public void injectTopBlockView(TopBlockView view) {
        this.injectTopBlockViewMembers(view);
    }

    public void injectFavoriteListViewModel(FavoriteListViewModel viewModel) {
        this.injectFavoriteListViewModelMembers(viewModel);
    }

    public void injectMovieListFragment(MovieListFragment fragment) {
        this.injectMovieListFragmentMembers(fragment);
    }

    public void injectMediaItemDetailsFragment(MediaItemDetailsFragment fragment) {
        this.injectMediaItemDetailsFragmentMembers(fragment);
    }

    public void injectSearchViewModel(SearchViewModel viewModel) {
        this.injectSearchViewModelMembers(viewModel);
    }

    public void injectRelatedVideosFragment(RelatedVideosFragment fragment) {
    }

    public void injectMyWatchlistGridFragment(MyWatchlistGridFragment fragment) {
        this.injectMyWatchlistGridFragmentMembers(fragment);
    }

    public void injectPasswordViewModel(PasswordViewModel viewModel) {
        this.injectPasswordViewModelMembers(viewModel);
    }

    public void injectAssetGridFragment(AssetGridFragment fragment) {
        this.injectAssetGridFragmentMembers(fragment);
    }

    public void injectFavoriteListsFragment(FavoriteListsFragment fragment) {
    }

    public void injectChannelListViewModel(ChannelListViewModel viewModel) {
        this.injectChannelListViewModelMembers(viewModel);
    }

    public void injectViewModelE0(ViewModelE0 viewModel) {
        this.injectViewModelE0Members(viewModel);
    }

    public void injectEPG(EPG epg) {
        this.injectEPGMembers(epg);
    }

    public void injectChannelViewModel(ChannelViewModel viewModel) {
        this.injectChannelViewModelMembers(viewModel);
    }

    public void injectContinueWatchingFragment(ContinueWatchingFragment fragment) {
        this.injectContinueWatchingFragmentMembers(fragment);
    }

    public void injectCarouselView(CarouselView view) {
        this.injectCarouselViewMembers(view);
    }

    public void injectChangePinFragment(ChangePinFragment fragment) {
    }

    public void injectAddUpdateChannelListFragment(AddUpdateChannelListFragment addUpdateChannelListFragment) {
    }

    public void injectChannelListEditFragment(ChannelListEditFragment fragment) {
        this.injectChannelListEditFragmentMembers(fragment);
    }

    public void injectSettingsFragment(SettingsFragment fragment) {
        this.injectSettingsFragmentMembers(fragment);
    }

    public void injectMainActivity(MainActivity activity) {
        this.injectMainActivityMembers(activity);
    }

    public void injectAddNewPasswordFragment(AddNewPasswordFragment fragment) {
    }

    public void injectSplashScreenActivity(SplashScreenActivity activity) {
    }

    public void injectWebActivity(WebActivity activity) {
    }

    /**
     * Holds the application until build; the field stays set after build, so calling build again
     * yields another component with a new AppModule.
     */
    private static final class DaggerAppComponentBuilder implements AppComponentBuilder {
        private TVPlayApplication application;

        public AppComponentBuilder application(TVPlayApplication application) {
            // checkNotNull throws NullPointerException for a null application, so the failure
            // happens here rather than at build.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException when application() was never called, before any
            // component is created.
            Preconditions.checkBuilderRequirement(this.application, TVPlayApplication.class);
            // A no-argument AppModule is made for each built component and shared by all its
            // provide methods.
            return new DaggerAppComponent(new AppModule(), this.application);
        }
    }

}
