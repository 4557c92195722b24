/*
 * Runs the main TV screen: a horizontal drawer menu built from the dashboards passed in the
 * launching intent, above one content container whose fragment replaceFragment and showFragment
 * swap. The static currentFragmentTag names the screen on show and steers back handling, key
 * handling, focus and the heading above the content. Keys arrive in onKeyDown; while the drawer is
 * open they go through handleMenuKey and selectMenuItem, otherwise they are posted on EventBus as
 * RemoteKeyEvent. Dashboards load one at a time through DashboardViewModel, each result starting
 * the next. While the activity is started, a timer pings the session every five minutes.
 */
package com.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.service.ServiceManager;
import com.service.api.ApiService;
import com.services.settings.Settings;
import com.di.AppComponentHolder;
import com.events.ChannelChangeEvent;
import com.events.HideEpgEvent;
import com.events.LoginEvent;
import com.events.OpenAssetEvent;
import com.events.RemoteKeyEvent;
import com.events.ShouldChangePasswordEvent;
import com.events.ShowChangeScreenEvent;
import com.events.ShowControlsEvent;
import com.events.ShowEpgEvent;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.installations.FirebaseInstallations;
import com.managers.epg.EpgManager;
import com.managers.epg.drm.EpgProviderBuilder;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.DashboardElement;
import com.model.NavigationDrawerItem;
import com.model.PublicDashboard;
import com.model.content.DashboardContent;
import com.model.epg.ChannelSchedule;
import com.model.epg.OnChannelItemInteraction;
import com.model.epg.PlayableItem;
import com.network.requests.TrackingRequest;
import com.olatv.tv.R;
import com.zenvofen.NavigationDrawerPresenter;
import com.receivers.ConnectivityReceiver;
import com.utils.AppConfig;
import com.utils.AppLog;
import com.utils.DataSource;
import com.utils.DialogHelper;
import com.utils.ErrorDialogs;
import com.utils.FragmentHelper;
import com.utils.LocaleHelper;
import com.utils.SessionHelper;
import com.utils.ThemeHelper;
import com.utils.ToastHelper;
import com.view.fragments.BaseFragment;
import com.view.fragments.ChannelListEditFragment;
import com.view.fragments.ChannelsDialogFragment;
import com.view.fragments.ChannelsFragment;
import com.view.fragments.ContinueWatchingFragment;
import com.view.fragments.DashboardFragment;
import com.view.fragments.FavoriteListsFragment;
import com.view.fragments.LeanbackDashboardFragment;
import com.view.fragments.MenuContinueWatchingDialogFragment;
import com.view.fragments.MenuDashboardDialogFragment;
import com.view.fragments.MyWatchlistGridFragment;
import com.view.fragments.OpenVideoFragment;
import com.view.fragments.SearchFragment;
import com.view.fragments.SettingsFragment;
import com.view.fragments.UpdateProtectedChannelsFragment;
import com.viewmodel.DashboardViewModel;
import com.viewmodel.GridDrawerLayout;
import com.viewmodel.MainViewModel;
import com.obrora.ChannelChangePreviewToastView;
import com.obrora.CustomHorizontalGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends FocusAwareActivity implements OnChannelItemInteraction<PlayableItem> {

    /**
     * Tag of the screen in the content container. replaceFragment and onFragmentChanged set it,
     * and back handling, key handling and focus restoring read it to pick their branch. Being
     * static, it is shared by every instance of this activity.
     */
    public static String currentFragmentTag = "";
    public static boolean firstLaunch = true;
    public static boolean resumeAfterBack;
    /**
     * Taken from the "search_type" intent extra in onCreate and left unchanged when the extra is
     * absent.
     */
    public static String searchType;
    /**
     * Reset to false on each onResume; this class sets it nowhere else.
     */
    public static boolean menuSelectionPending;

    @BindView(R.id.back_button_menu)
    TextView backButtonMenu;
    @BindView(R.id.back_button_menu_icon)
    ImageView backButtonMenuIcon;
    @BindView(R.id.content_layout)
    FrameLayout contentLayout;
    @BindView(R.id.navigation_drawer)
    public RelativeLayout navigationDrawer;
    @BindView(R.id.menu_dashboard_title)
    TextView menuDashboardTitle;
    @BindView(R.id.menu_black_line)
    RelativeLayout menuBlackLine;
    @BindView(R.id.menu_dashboard_logo)
    ImageView menuDashboardLogo;
    @BindView(R.id.menuRecyclerView)
    CustomHorizontalGridView menuRecyclerView;
    /**
     * Visibility status 0 means the drawer is open and content focus is blocked; 1 means the
     * drawer is hidden and the content holds focus, as showToolbar and updateBackButtonVisibility
     * set them.
     */
    @BindView(R.id.main_drawer_layout)
    public GridDrawerLayout drawerLayout;
    /**
     * Not assigned in this class; onCreate reads it, like apiClient, epgManager and
     * sessionRefresher, only after the injection call.
     */
    public DataSource session;
    /**
     * Filled in the same order as dashboards, so a drawer position indexes both lists;
     * selectMenuItem takes the heading title from here by that position.
     */
    ArrayList<NavigationDrawerItem> drawerItems;
    ServiceManager apiClient;
    EpgManager epgManager;
    private ConnectivityReceiver connectivityReceiver;
    Settings sessionRefresher;
    private List<DashboardElement> dashboardElements = new ArrayList<>();
    private NavigationDrawerPresenter menuAdapter;
    /**
     * Search at position 0, then the dashboards from the intent, then Settings and Exit as the
     * last two entries; the drawer position of each entry equals its index here.
     */
    private List<PublicDashboard> dashboards = new ArrayList<>();
    /**
     * The list exactly as read from the intent, before guest filtering removes Live TV entries.
     */
    private List<PublicDashboard> publicDashboards = new ArrayList<>();
    /**
     * Title of the last drawer entry that showed a heading; onBackPressed uses it to restore the
     * heading or the logo after a video closes.
     */
    private String currentMenuTitle;
    private AppBarLayout.ScrollingViewBehavior scrollBehavior;
    /**
     * The drawer position last passed to selectMenuItem, later cast to int and used as a list
     * index.
     */
    private long selectedItemId;
    private ChannelsDialogFragment channelsDialogFragment;
    private MenuContinueWatchingDialogFragment menuContinueWatchingDialog;
    private MenuDashboardDialogFragment menuDashboardDialog;
    private AssetVod pendingAsset;
    /**
     * Exists only between onStart and onStop; startRefreshTimer cancels any earlier timer first,
     * so one is running at most.
     */
    private Timer refreshTimer;
    public long lastChannelSwitchTime;
    private CarouselElement pendingCarouselElement;
    /**
     * Held from onResume to onPause.
     */
    private PowerManager.WakeLock wakeLock;
    protected MainViewModel mainViewModel;
    /**
     * Drawer position treated as already open: choosing the entry at this position only gives
     * focus back to the content instead of reopening it.
     */
    private int liveTvIndex = 0;
    /**
     * When true, leaving the video with back does not set EXTRA_BACK_BUTTON; the flag is cleared
     * again once the video screen is left by back.
     */
    private boolean keepVideoOpen = false;
    private Dictionary<View, Drawable> drawableCache = new Hashtable<>();
    /**
     * Set while a drawer entry is being opened and cleared by replaceFragment and showFragment
     * when the next screen is committed.
     */
    public boolean selectionInProgress = false;
    public DefaultDrmSessionManager drmSessionManager = null;

    /**
     * onCreate replaces this receiver with a fresh one before registering it, so the field holds
     * the registered one when onDestroy unregisters it.
     */
    public MainActivity() {
        connectivityReceiver = new ConnectivityReceiver();
    }



    /**
     * Builds the drawer entry for one dashboard. The title is the translation for the current
     * language, falling back to the dashboard name when there is no translation map or the entry
     * is null or empty. The icon is matched on the title first (home, TV shows) and only then on
     * the type, so a dashboard titled like the home string gets the home icon whatever its type;
     * an unknown or null type gets the TV shows icon.
     */
    private NavigationDrawerItem createDrawerItem(PublicDashboard dashboard) {

        NavigationDrawerItem drawerItem = new NavigationDrawerItem();
        String title = "";
        // The translation map is keyed by language code and its value is cast to String.
        if(dashboard.getTranslations() != null) title = (String) (dashboard.getTranslations().get(LocaleHelper.getCurrentLanguage()));
        if(title == null || title.isEmpty()) title = dashboard.getName();
        drawerItem.setTitle(title);

        String type = dashboard.getType();
        // The drawer item carries the dashboard id, while selection works by position in the list.
        drawerItem.setId(dashboard.getId());

        if (
                title.equalsIgnoreCase(getString(R.string.navigation_drawer_home))
        ) {
            drawerItem.setIcon(R.drawable.ic_home);
        } else if (
                title.equalsIgnoreCase(getString(R.string.navigation_drawer_tv_shows))
        ) {
            drawerItem.setIcon(R.drawable.ic_tv_shows);
        } else if (type != null && type.equalsIgnoreCase("MOVIES")) {
            drawerItem.setIcon(R.drawable.ic_movies);
        } else if (type != null && type.equalsIgnoreCase("SPORT")) {
            drawerItem.setIcon(R.drawable.ic_sports);
        } else if (type != null && type.equalsIgnoreCase("LIVE_TV")) {
            drawerItem.setIcon(R.drawable.ic_live_tv);
        } else if (type != null && type.equalsIgnoreCase("MY_WATCHLIST")) {
            drawerItem.setIcon(R.drawable.ic_favorite_white);
        } else if (type != null && type.equalsIgnoreCase("CONTINUE_WATCHING")) {
            drawerItem.setIcon(R.drawable.ic_watching);
        } else if (type != null && type.equalsIgnoreCase("EXIT")) {
            drawerItem.setIcon(R.drawable.ic_power_settings);
        } else if (type != null && type.equalsIgnoreCase("SETTINGS")) {
            drawerItem.setIcon(R.drawable.ic_settings);
        } else if (type != null && type.equalsIgnoreCase("SEARCH")) {
            drawerItem.setIcon(R.drawable.ic_search);
        } else {
            drawerItem.setIcon(R.drawable.ic_tv_shows);
        }
        return drawerItem;
    }

    private void showEpgDate(long timeInMillis) {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeInMillis);

        String format;
        if (currentCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            format = getString(R.string.channel_fragment_date_picker_current);
        } else {
            format = getString(R.string.format_calendar_epg_date);
            format = new SimpleDateFormat(format, Locale.getDefault()).format(timeInMillis);
        }

    }


    /**
     * Returns true when it has shown a dialog in place of playback, and the caller must stop. The
     * visibility comes from the asset itself, else from its carousel element; the video type from
     * the asset's enum name, else the element's string. The preview check runs first, so a preview
     * that also lacks a subscription shows the preview dialog.
     */
    private boolean handleRestrictedVod(AssetVod asset) {
        CarouselElement.VisibilityDetails visibilityDetails = null;
        if (asset.getVisibilityDetails() != null)
            visibilityDetails = asset.getVisibilityDetails();
        else
            visibilityDetails = asset.getCarouselElement().getVisibilityDetails();
        String videoType = "";
        if (asset.getVideoType() != null) {
            videoType = asset.getVideoType().name();
        } else if (asset.getCarouselElement() != null) {
            videoType = asset.getCarouselElement().getVideoType();
        }

        if (videoType != null && videoType.equalsIgnoreCase("preview")) {
            DialogHelper.showPreviewDialog(MainActivity.this, asset);
            return true;
        } else if (visibilityDetails != null &&
                (visibilityDetails == CarouselElement.VisibilityDetails.MISSING_SUBSCRIPTION ||
                        visibilityDetails == CarouselElement.VisibilityDetails.SUSPENDED_NONPAYMENT)) {
            showPremiumDialog(R.string.dialog_premium_content_button_ok, (dialog, which) -> {
                dialog.dismiss();
            });
            return true;
        }
        return false;
    }


    /**
     * Three outcomes: null when the key is not D-pad down, letting onKeyDown go on; TRUE when the
     * key is consumed. Moving down on Settings, Search, Exit or the watchlist does nothing
     * further; on the other entries it opens a dialog fragment previewing that entry, kept in a
     * field so dismissAllMenus can close it.
     */
    private Boolean handleMenuKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            final int index = menuAdapter.getSelectedPosition();
            final String type;
            // A switch on a null String throws NullPointerException, so a missing type becomes the
            // empty string and falls to the default dashboard dialog.
            if (dashboards.get(index).getType() != null) {
                type = dashboards.get(index).getType();
            } else {
                type = "";
            }
            switch (type) {
                case "SETTINGS":
                case "SEARCH":
                case "EXIT":
                case "MY_WATCHLIST":
                    return true;

                case "CONTINUE_WATCHING":
                    menuContinueWatchingDialog = MenuContinueWatchingDialogFragment.newInstance();
                    menuContinueWatchingDialog.show(getSupportFragmentManager(), "menu_continue_watching_fragment");
                    return true;
                case "LIVE_TV":
                    channelsDialogFragment = ChannelsDialogFragment.newInstance(epgManager);
                    channelsDialogFragment.show(getSupportFragmentManager(), "menu_channels_fragment");
                    return true;
                default:
                    menuDashboardDialog = MenuDashboardDialogFragment.newInstance(dashboards.get(index));
                    menuDashboardDialog.show(getSupportFragmentManager(), "menu_dashboard_fragment");
                    return true;
            }
        }
        return null;
    }

    /**
     * Example: an intent list of Home, Movies and Live TV becomes Search, Home, Movies, Live TV,
     * Settings, Exit, and the Live TV position recorded is 3. The list passed in gains these
     * entries itself, since dashboards refers to it.
     */
    private void setupDashboards(List<PublicDashboard> dashboardsList) {
        drawerItems = new ArrayList<>();
        dashboards = dashboardsList;
        // Loading starts before Search is inserted at index 0, so the first request uses the
        // original first entry. Later steps of the chain read the same list after the inserts.
        // They go on from index 2, past that entry, up to Settings.
        showFirstDashboard();

        PublicDashboard searchDashboard = new PublicDashboard();
        searchDashboard.setType("SEARCH");
        searchDashboard.setName(getString(R.string.dialog_search_title));
        dashboards.add(0, searchDashboard);

        PublicDashboard settingsDashboard = new PublicDashboard();
        settingsDashboard.setType("SETTINGS");
        settingsDashboard.setName(getString(R.string.navigation_drawer_settings));
        // Adding at size appends, so Settings is second to last once Exit follows.
        dashboards.add(dashboards.size(), settingsDashboard);

        PublicDashboard exitDashboard = new PublicDashboard();
        exitDashboard.setType("EXIT");
        exitDashboard.setName(getString(R.string.dialog_exit_title));
        dashboards.add(dashboards.size(), exitDashboard);

        menuRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        menuAdapter = new NavigationDrawerPresenter(this,drawerItems);
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(menuAdapter);
        for (PublicDashboard dashboard : dashboards) {
            // setLiveTvIndex ignores position 0 and the last position, which here hold Search and
            // Exit.
            if (dashboard.getType() != null && dashboard.getType().equalsIgnoreCase("LIVE_TV")) {
                setLiveTvIndex(dashboards.indexOf(dashboard));
            }
            NavigationDrawerItem dashboardItem = createDrawerItem(dashboard);
            drawerItems.add(dashboardItem);
            rowsAdapter.add(dashboardItem);
        }

        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(rowsAdapter);
        menuRecyclerView.setAdapter(bridgeAdapter);


        // The grid view is given the screen's display metrics once the adapter is set.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        menuRecyclerView.setDisplayMetrics(displayMetrics);
    }

    /**
     * Only the text view is null-checked; the icon is assumed bound whenever the text is.
     */
    private void showBackButton() {
        if (backButtonMenu != null) {
            this.backButtonMenu.setVisibility(View.VISIBLE);
            this.backButtonMenuIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The preview toast is created once and stored on epgManager for reuse. Nothing is shown
     * while event data is visible.
     */
    private void showChannelPreview(ChannelsFragment channelsFragment, boolean show) {
        if (!channelsFragment.isEventDataVisible()) {
            ChannelChangePreviewToastView toastView;
            toastView = epgManager.getChannelChangePreviewToastView();
            if (toastView == null) {
                toastView = new ChannelChangePreviewToastView(getApplicationContext());
                epgManager.setChannelChangePreviewToastView(toastView);
            }
            // The flag passed here is the player's fullscreen state handed in by showSmallEpg.
            toastView.attachTo(contentLayout, show);
            toastView.show();
        }
    }

    /**
     * Wraps the caller's listener so the dialog is dismissed before that listener runs.
     */
    private void showPremiumDialog(int subscriptionButton, DialogInterface.OnClickListener okListener) {
        DialogHelper.showDialog(this, false, R.string.dialog_premium_content_title, R.string.dialog_premium_content_subtitle,
                subscriptionButton, (dialog, which) -> {
                    dialog.dismiss();
                    okListener.onClick(dialog, which);
                });
    }

    /**
     * The first ping comes one period after start and then once per period, 300000 ms apart:
     * started at 0 s, pings run at 300 s, 600 s and so on until onStop cancels the timer. With no
     * account the timer is created but nothing is scheduled.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        int period = 300000; // 5 mins
        if (session.getAccount() != null)
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own background thread; validateSession only enqueues an
                    // asynchronous call.
                    MainActivity.this.validateSession();
                }
            }, period, period);
    }

    /**
     * A null dialog is skipped; otherwise focus goes back to the content after the dialog closes.
     */
    private void dismissDialog(DialogFragment dialog) {
        if (dialog != null) {
            dialog.dismiss();
            restoreContentFocus();
        }
    }

    /**
     * Each dashboard that finishes loading starts the next one by index. The chain stops when
     * order reaches Settings, which comes before Exit at the end of the list.
     */
    private void onDashboardLoaded(int order, DashboardContent result) {
        // Trace with Search, Home, Movies, Live TV, Settings, Exit (size 6, limit 4): Home loads
        // with order 2, its result loads index 2 (Movies) with order 3, then index 3 (Live TV)
        // with order 4, and 4 is not below 4, so the chain stops.
        if (order < dashboards.size() - 2) {
            loadDashboard(dashboards.get(order), order + 1);
        }
    }

    /**
     * Advances the same chain as onDashboardLoaded, but only when the view model reports that the
     * dashboard has data.
     */
    private void onDashboardReady(int order, Boolean haveData) {
        if (haveData && order < dashboards.size() - 2) {
            loadDashboard(dashboards.get(order), order + 1);
        }
    }


    /**
     * The dialog arguments are unused; the signature matches DialogInterface.OnClickListener so
     * the method can be called from a dialog button.
     */
    private void openChannelLists(DialogInterface dialog, int which) {
        replaceFragment(FavoriteListsFragment.newInstance(), "ChannelListsFragment");
    }

    /**
     * Settings shows no heading, so the black line turns transparent and the title is removed from
     * the layout.
     */
    private void openSettings(DialogInterface dialog, int which) {

        replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
        menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        menuDashboardTitle.setVisibility(View.GONE);
    }

    /**
     * Finishing after starting the login screen means back cannot return here.
     */
    private void goToLogin(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    /**
     * Receives the refresh counter observed in onCreate. A null count is ignored and the dialog
     * appears only above 3: a count of 3 shows nothing, 4 shows the connection error, whose button
     * goes to login.
     */
    private void onConnectionError(Integer attempts) {
        if (attempts == null) return;
        if (attempts > 3) {
            DialogHelper.showDialog(this, R.string.connection_error, R.string.ok, (dialog, which) -> {
                goToLogin(dialog, which);
            });
        }
    }


    /**
     * A non-empty message becomes a toast; a null or empty one shows the generic error dialog.
     */
    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message))
            ToastHelper.show(this, message);
        else
            ErrorDialogs.showGenericError(this);
    }



    /**
     * Cancelling the exit dialog gives focus back to the content; on the channel screen the
     * heading stays hidden.
     */
    private void onExitCancelled(DialogInterface dialog, int which) {
        restoreContentFocus();

        if (currentFragmentTag == "ChannelsFragment") {
            hideMenuTitle();
        }
    }

    private void openSearch() {
        openSearchFragment(null);
    }

    /**
     * The tag is set here because showFragment only sets it for the password screens, and the
     * search screen shows neither heading nor back button.
     */
    private void openSearchFragment(String query) {
        currentFragmentTag = "SearchTVFragment";
        showFragment(SearchFragment.createWithSearchType(""), "SearchTVFragment");
        hideMenuTitle();
        hideBackButton();

    }

    /**
     * The id is a drawer position and indexes both the dashboards argument and drawerItems, which
     * share one order.
     */
    private void selectMenuItem(long id, List<PublicDashboard> dashboards) {
        // A screen opened from the drawer is new: it loads its content whatever screen was left.
        getIntent().removeExtra("EXTRA_BACK_BUTTON");
        selectedItemId = id;
        // Records the chosen position, so choosing the same entry again from onKeyDown or
        // openSelectedMenuItem only restores content focus. Example: after opening Movies at
        // position 2, liveTvIndex is 2; Search (0) and Exit (last) are never recorded and can be
        // chosen again.
        setLiveTvIndex(menuAdapter.getSelectedPosition());
        final int selectedIndex = (int) selectedItemId;
        final String type;
        if (dashboards.get(selectedIndex).getType() != null) {
            type = dashboards.get(selectedIndex).getType();
        } else {
            type = "";
        }

        if (!type.equalsIgnoreCase("LIVE_TV") && !type.equalsIgnoreCase("SETTINGS")) {  // This is done to handle the hidding of the menu dashboard title when LIVE_TV is selected
            if (!type.equalsIgnoreCase("EXIT") && !type.equalsIgnoreCase("SEARCH")) {
                // Ordinary dashboards show their drawer title as the heading; Exit and Search
                // leave the heading as it was.
                currentMenuTitle = drawerItems.get(selectedIndex).getTitle();
                menuBlackLine.setBackgroundColor(getResources().getColor(R.color.black_1));
                menuDashboardTitle.setVisibility(View.VISIBLE);
                menuDashboardTitle.setText(currentMenuTitle);
            }
        } else {
            hideMenuTitle();
        }

        if (type.equalsIgnoreCase("MY_WATCHLIST")) {
            replaceFragment(MyWatchlistGridFragment.newInstance(), "MyWatchlistVerticalGridFragment");
        } else if (type.equalsIgnoreCase("SEARCH")) {
            restoreContentFocus();
            openSearch();
        } else if (type.equalsIgnoreCase("EXIT")) {
            // Confirming ends the process; cancelling runs onExitCancelled.
            DialogHelper.showDialog(MainActivity.this, false, R.string.dialog_exit_title, R.string.dialog_exit_message, R.string.dialog_exit_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                    finish();
                }
            }, R.string.dialog_exit_button_cancel, (dialog, which) -> {
                onExitCancelled(dialog, which);
            });
        } else if (type.equalsIgnoreCase("SETTINGS")) {
            replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
        } else if (type.equalsIgnoreCase("CONTINUE_WATCHING")) {
            replaceFragment(ContinueWatchingFragment.newInstance(), "ContinueWatchingVerticalGridFragment");
        } else if (type.equalsIgnoreCase("LIVE_TV")) {
            // When the channel screen is already on show, its EPG is refreshed instead of creating
            // a new screen.
            if (currentFragmentTag == "ChannelsFragment") {
                ((ChannelsFragment) getCurrentFragment()).refreshEpg();
            } else {
                // The static flag is set before the channel screen is created.
                ChannelsFragment.eventDataVisible = true;
                // Only the status string "ACTIVE" opens live TV; any other status shows the
                // premium dialog, whose button opens the payment page through the view model.
                if (session.getSubscriptionStatus().equals("ACTIVE")) {
                    showFragment(ChannelsFragment.newInstance(), "ChannelsFragment");
                } else {
                    showPremiumDialog(R.string.dialog_premium_content_button_open_web, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainViewModel.openWebPage(session.getPaymentInfo().getUrl());
                        }
                    });
                }
            }
        } else {
            // Any other type, including the empty string, opens the leanback dashboard for that
            // entry.
            openLeanbackDashboard(dashboards.get(selectedIndex));
        }

    }

    /** The position of the Live TV entry in the drawer, or -1 without one (a guest's drawer). */
    private int getLiveTvEntryIndex() {
        for (int index = 0; index < dashboards.size(); index++) {
            if ("LIVE_TV".equalsIgnoreCase(dashboards.get(index).getType())) return index;
        }
        return -1;
    }

    /** Opens Live TV as its drawer entry does, from a screen that the drawer did not open. */
    public void openLiveTv() {
        int index = getLiveTvEntryIndex();
        if (index >= 0) {
            // The selection moves first because selectMenuItem reads the adapter's selected
            // position when it records liveTvIndex.
            menuAdapter.setSelectedPosition(index);
            selectMenuItem(index, dashboards);
        }
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike GONE.
     */
    private void hideBackButton() {
        if (backButtonMenu != null) {
            this.backButtonMenu.setVisibility(View.INVISIBLE);
            this.backButtonMenuIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void hideMenuTitle() {
        menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        menuDashboardTitle.setVisibility(View.GONE);
    }

    /**
     * Sends a keep-alive request; any reply other than 200 triggers a session refresh with the
     * user type and the VMS server from config. A successful refresh is ignored, a refresh error
     * with a message is logged, and a failed keep-alive request is ignored.
     */
    public void validateSession() {
        ApiService api = apiClient.createService(ApiService.class);
        api.keepSessionAlive().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() != 200) {
                    int userType = LocaleHelper.getUserType(getApplication());
                    String vmsServer = AppConfig.getVmsServer();
                    sessionRefresher.refreshSession(userType, vmsServer, new Consumer<Response>() {
                                @Override
                                public void accept(Response result) {
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    if (e != null && e.getMessage() != null) {
                                        AppLog.error("MainActivity", e.getMessage());
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    public void setKeepVideoOpen(boolean keepVideoOpen) {
        this.keepVideoOpen = keepVideoOpen;
    }


    /**
     * Position 0 (Search) and the last position (Exit) are ignored. Any other value is stored,
     * including -1 from getLiveTvEntryIndex when there is no Live TV entry; no drawer position
     * matches -1, so every entry can then be opened.
     */
    public void setLiveTvIndex(int liveTvIndex) {
        if (liveTvIndex != 0 && liveTvIndex != dashboards.size() - 1) {
            this.liveTvIndex = liveTvIndex;
        }
    }


    /**
     * Besides the back button, this hides the drawer: the content regains focus, the drawer status
     * becomes 1 and the menu drops focus. The back button is hidden on the video screen and on the
     * channel screen when it has a carousel element or shows event data; in any other
     * channel-screen state it is left as it was; on every other screen it is shown.
     */
    public void updateBackButtonVisibility() {
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        drawerLayout.setVisibilityStatus(1);
        navigationDrawer.setVisibility(View.INVISIBLE);
        menuAdapter.clearFocus();
        ChannelsFragment fragment;
        if (currentFragmentTag == "OpenVideoFragment") {
            backButtonMenu.setVisibility(View.INVISIBLE);
            backButtonMenuIcon.setVisibility(View.INVISIBLE);
        } else if (currentFragmentTag == "ChannelsFragment") {
            fragment = (ChannelsFragment) getCurrentFragment();
            if (fragment.isEventDataVisible() && !fragment.hasCarouselElement()) {
                backButtonMenu.setVisibility(View.INVISIBLE);
                backButtonMenuIcon.setVisibility(View.INVISIBLE);
            }
            if (fragment.hasCarouselElement()) {
                backButtonMenu.setVisibility(View.INVISIBLE);
                backButtonMenuIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            backButtonMenu.setVisibility(View.VISIBLE);
            backButtonMenuIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the drawer: content focus is blocked, the status becomes 0, the menu gets its focus
     * back and the back button is hidden.
     */
    public void showToolbar() {
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        drawerLayout.setVisibilityStatus(0);
        navigationDrawer.setVisibility(RelativeLayout.VISIBLE);
        menuAdapter.restoreFocus();
        backButtonMenu.setVisibility(View.INVISIBLE);
        backButtonMenuIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the three menu preview dialogs; each one that is not null also restores content
     * focus.
     */
    public void dismissAllMenus() {
        dismissDialog(channelsDialogFragment);
        dismissDialog(menuContinueWatchingDialog);
        dismissDialog(menuDashboardDialog);
    }

    /**
     * The DRM session manager is built from the launching intent, the application context and the
     * session.
     */
    public void initDrm() {
        EpgProviderBuilder drmBuilder = new EpgProviderBuilder(getIntent(), getApplicationContext());
        drmBuilder.setSession(session);
        drmSessionManager = drmBuilder.build();

    }

    /**
     * A null or empty list starts no loading. The first load is given order 2: setupDashboards
     * then puts Search before this entry, so the chain continues with the next one at index 2.
     */
    public void showFirstDashboard() {
        if (dashboards == null || dashboards.size() == 0) return;
        loadDashboard(dashboards.get(0), 2);
    }

    /**
     * Each call creates its own view model, outside ViewModelProviders, and observes it with this
     * activity as lifecycle owner, so results arrive only while the activity is started and the
     * observers are removed when it is destroyed. The order value is captured by both callbacks
     * for the chain.
     */
    public void loadDashboard(PublicDashboard dashboard, int order) {
        DashboardViewModel viewModel =new DashboardViewModel(this.getApplication());
        viewModel.getDashboardContent().observe(this, (dashboardLoaded) -> {
            onDashboardLoaded(order, dashboardLoaded);
        });

        viewModel.getDashboardReady().observe(this, (dashboardReady) -> {
            onDashboardReady(order, dashboardReady);
        });
        viewModel.loadDashboard(dashboard);
    }

    @Override
    public void onDateSet(long when) {
        showEpgDate((when));
    }

    @Override
    public void onChannelItemSelected(PlayableItem item, int position) {
        final AssetVod asset = new AssetVod(item);
        AbstractInstant now = new DateTime();
        ChannelSchedule channelItem = (ChannelSchedule) item;
        if (!channelItem.isLive() && !now.isBefore(asset.getStartTime())) {
            if (!channelItem.getCatchupUrl().isEmpty()) {
                asset.setVideoType(TrackingRequest.VideoType.CATCHUP);
                asset.getPlaybackDetails().setCatchupUrl(((ChannelSchedule) item).getCatchupUrl());
                showFragment(OpenVideoFragment.newInstance(asset, true), "OpenVideoFragment");
            } else {

                DialogHelper.showDialog(this, R.string.channel_fragment_old_event_message, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On closing the message, the event data is marked hidden while the
                        // preview toast is on show and visible otherwise.
                        if (epgManager.getChannelChangePreviewToastView() != null && epgManager.getChannelChangePreviewToastView().isShown()) {
                            ChannelsFragment.eventDataVisible = false;
                        } else {
                            ChannelsFragment.eventDataVisible = true;
                        }
                    }
                });
            }
        } else {

            asset.setVideoType(TrackingRequest.VideoType.CHANNEL);
            asset.setChannelId(item.getChannelId());
            showFragment(OpenVideoFragment.newInstance(asset, true), "OpenVideoFragment");
        }
    }


    /**
     * Same selection path as the center key in onKeyDown, except that the last entry (Exit) is
     * chosen straight away without dismissing the preview toast or pausing the player.
     */
    public void openSelectedMenuItem() {
        selectionInProgress = true;
        updateBackButtonVisibility();
        final int index = menuAdapter.getSelectedPosition();
        if (getLiveTvIndex() == index) {
            restoreContentFocus();
        } else {
            final int lastIndex = dashboards.size() - 1;
            if (menuAdapter.getSelectedPosition() == lastIndex) {
                selectMenuItem(index, dashboards);
            } else {
                if (epgManager.getChannelChangePreviewToastView() != null && epgManager.getChannelChangePreviewToastView().isShown()) {
                    epgManager.getChannelChangePreviewToastView().dismiss();
                }
                // Leaving the channel screen for any entry but Search (position 0) hides the
                // player controls and pauses with tracking.
                if (index > 0 && currentFragmentTag == "ChannelsFragment") {
                    if (getCurrentFragment() != null &&
                            ((ChannelsFragment) getCurrentFragment()).getPlayerView() != null) {
                        ((ChannelsFragment) getCurrentFragment()).getPlayerView().hideControls();
                        ((ChannelsFragment) getCurrentFragment()).getPlayerView().pauseWithTracking();
                    }
                }
                selectMenuItem(index, dashboards);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back toggles the drawer only outside the channel and video screens.
        final boolean notOnChannels = currentFragmentTag != "ChannelsFragment";
        final boolean notOnVideo = (currentFragmentTag != "OpenVideoFragment");
        // Status 1 means hidden, so back opens the drawer; status 0 means open, so back closes it.
        final boolean shouldShowDrawer = notOnChannels && notOnVideo && drawerLayout.getVisibilityStatus() == 1;
        final boolean shouldHideDrawer = notOnChannels && notOnVideo && drawerLayout.getVisibilityStatus() == 0;
        // From the see-more grid or the search screen, back sets EXTRA_BACK_BUTTON on the intent,
        // which selectMenuItem clears, and pops the back stack.
        if (
                currentFragmentTag == "VerticalGridFragment" ||
                        currentFragmentTag == "SearchTVFragment"
        ) {
            getIntent().putExtra("EXTRA_BACK_BUTTON", true);
            super.onBackPressed();
        } else {
            if (currentFragmentTag == "LeanbackDashboardFragment" ||
                    currentFragmentTag == "ContinueWatchingVerticalGridFragment" ||
                    currentFragmentTag == "SettingsFragment" || currentFragmentTag == "MyWatchlistVerticalGridFragment" ||
                    currentFragmentTag == "ChannelsFragment") {
                getIntent().removeExtra("EXTRA_BACK_BUTTON");
            }
            // Password and channel list screens go back to Settings rather than popping.
            if (currentFragmentTag.equalsIgnoreCase("AddNewPasswordFragment") ||
                    currentFragmentTag.equalsIgnoreCase("ChannelListsFragment")) {

                replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
                menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                menuDashboardTitle.setVisibility(View.GONE);
            } else if (currentFragmentTag.equalsIgnoreCase("ChangePinFragment")) {
                replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
                menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                menuDashboardTitle.setVisibility(View.GONE);

            } else if (currentFragmentTag.equalsIgnoreCase(ChannelListEditFragment.FRAGMENT_TAG)) {
                // Leaving the list editor asks first; confirming opens the channel lists and
                // cancelling just closes the dialog.
                DialogHelper.showDialog(this, true, R.string.dialog_favorite_list_exit,
                        R.string.dialog_favorite_list_exit_subtitle, R.string.yes, (dialog, which) -> {
                            openChannelLists(dialog, which);
                        }, R.string.dialog_premium_content_button_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });


            } else if (currentFragmentTag.equalsIgnoreCase(UpdateProtectedChannelsFragment.FRAGMENT_TAG)) {
                // Leaving the protected channels editor asks first; confirming opens Settings.
                DialogHelper.showDialog(this, true, R.string.dialog_favorite_list_exit,
                        R.string.dialog_favorite_list_exit_subtitle, R.string.yes, (dialog, which) -> {
                            openSettings(dialog, which);
                        }, R.string.dialog_premium_content_button_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });

            } else {
                if (shouldShowDrawer) {
                    openDrawer();
                } else if (shouldHideDrawer) {
                    restoreContentFocus();
                } else {
                    if (currentFragmentTag == "OpenVideoFragment") {
                        if (!keepVideoOpen) {
                            getIntent().putExtra("EXTRA_BACK_BUTTON", true);
                        }

                        // While the controls' bottom bar is on show, back posts ShowControlsEvent
                        // and stays on the video; otherwise the video is popped.
                        if (getCurrentFragment() != null &&
                                ((OpenVideoFragment) getCurrentFragment()).getControlsView().getBottomLayout().getVisibility() == View.VISIBLE) {
                            EventBus.getDefault().post(new ShowControlsEvent());
                        } else {
                            keepVideoOpen = false;
                            super.onBackPressed();
                            // Returning to home shows the logo instead of a heading; other saved
                            // titles show again unless they match the exit or search title.
                            if (currentMenuTitle != null && currentMenuTitle.equalsIgnoreCase(getResources().getString(R.string.navigation_drawer_home))) {
                                menuDashboardTitle.setVisibility(View.GONE);
                                menuDashboardLogo.setVisibility(View.VISIBLE);
                            } else {
                                if (currentMenuTitle != null
                                        && !currentMenuTitle.equalsIgnoreCase(getResources().getString(R.string.navigation_drawer_exit))
                                        && !currentMenuTitle.equalsIgnoreCase(getResources().getString(R.string.dialog_search_title))) {
                                    menuDashboardTitle.setVisibility(View.VISIBLE);
                                    menuDashboardTitle.setText(currentMenuTitle);
                                    menuDashboardLogo.setVisibility(View.GONE);

                                }
                            }
                            showBackButton();
                        }
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHelper.prepare(this);
        FirebaseInstallations.getInstance().getId();
        ThemeHelper.apply(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String language = AppConfig.getLanguage();
        // The configured language wins; without one the device language is used.
        Locale locale = new Locale((language == null) ? LocaleHelper.getDeviceLanguage(this) : language);
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        AppComponentHolder.getComponent().injectMainActivity(this);
        scrollBehavior = new AppBarLayout.ScrollingViewBehavior();
        apiClient.getRefreshCounter().observe(this, (attempts) -> {
            onConnectionError(attempts);
        });

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Guests, sessions with no account, lose the Live TV entries; a null type is kept.
            publicDashboards = (List<PublicDashboard>) bundle.getSerializable("public_dashboard_list_extra");
            final List<PublicDashboard> dashboardList = new ArrayList<>();
            if (session.getAccount() == null) {
                for (PublicDashboard publicDashboard : publicDashboards) {
                    if (publicDashboard.getType() == null || !publicDashboard.getType().equals("LIVE_TV")) {
                        dashboardList.add(publicDashboard);
                    }
                }
            } else {
                dashboardList.addAll(publicDashboards);
            }

            setupDashboards(dashboardList);

            // The drawer starts hidden, with no heading.
            getDrawerLayout().setVisibilityStatus(1);
            hideMenuTitle();
            dashboardElements = (List<DashboardElement>) bundle.getSerializable("dashboard_elements_list_extra");
            ChannelsFragment channelsFragment = ChannelsFragment.newInstance();
            // The language extra, set by restartWithLanguage, reopens Settings; otherwise the
            // channel screen is the first screen.
            if (bundle.getBoolean("change_language_extra")) {
                replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
            } else {
                showFragment(channelsFragment, "ChannelsFragment");
            }
            // A pending asset is opened after the first screen is shown, so its screen replaces
            // that one.
            if (bundle.containsKey("asset_title_extra")) {
                pendingAsset = (AssetVod) bundle.getSerializable("asset_title_extra");
                pendingCarouselElement = (CarouselElement) bundle.getSerializable("carousel_element_extra");
                openAsset(pendingAsset, pendingCarouselElement);
            }
            if (bundle.containsKey("search_type")) {
                searchType = bundle.getString("search_type");

            }
        }


        // Listens for connectivity changes until onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);

        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        // View model errors go through showMessage: a toast when there is text, the generic error
        // dialog when not.
        mainViewModel.getErrorMessage().observe(this, (error) -> {
            showMessage(error);
        });
        initDrm();
        SessionHelper.reset();
        // Any channel left pending from before is dropped when this activity is created.
        if(epgManager.getPendingChannel() != null) {
            epgManager.setPendingChannel(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideToolbarEvent(ChannelChangeEvent message) {
        restoreContentFocus();
        navigationDrawer.setVisibility(RelativeLayout.INVISIBLE);
        drawerLayout.setVisibilityStatus(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        epgManager.setLastKeyPressTime(System.currentTimeMillis());
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            openSearch();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
            if (drawerLayout.getVisibilityStatus() == 1) {
                openDrawer();
            } else {
                restoreContentFocus();
            }
            return true;
        }
        if (drawerLayout.getVisibilityStatus() == 0) {
            final Boolean response = handleMenuKey(keyCode);
            // A non-null answer means handleMenuKey consumed the key.
            if (response != null) return response;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                selectionInProgress = true;
                updateBackButtonVisibility();
                final int index = menuAdapter.getSelectedPosition();
                // Choosing the entry already recorded as open only closes the drawer.
                if (getLiveTvIndex() == index) {
                    restoreContentFocus();
                    return true;
                }

                if (epgManager.getChannelChangePreviewToastView() != null && epgManager.getChannelChangePreviewToastView().isShown()) {
                    epgManager.getChannelChangePreviewToastView().dismiss();
                }
                if (index > 0 && currentFragmentTag == "ChannelsFragment") {
                    if (getCurrentFragment() != null &&
                            ((ChannelsFragment) getCurrentFragment()).getPlayerView() != null) {
                        ((ChannelsFragment) getCurrentFragment()).getPlayerView().hideControls();
                        ((ChannelsFragment) getCurrentFragment()).getPlayerView().pauseWithTracking();
                    }
                }
                selectMenuItem(index, dashboards);
            } else {
                EventBus.getDefault().post(new RemoteKeyEvent(keyCode));
            }
        } else {
            EventBus.getDefault().post(new RemoteKeyEvent(keyCode));
        }
        // KEYCODE_0 to KEYCODE_9 are consecutive, so digits are consumed here after being posted,
        // while other keys, center included, go on to the framework. Example: KEYCODE_5 returns
        // true; KEYCODE_BACK reaches super.
        if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9)
            return super.onKeyDown(keyCode, event);
        else
            return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent message) {
        // A login event restarts the app from the splash screen in a new task.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenAssetEvent(OpenAssetEvent event) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("asset_title_extra", event.getAsset());
        intent.putExtra("carousel_element_extra", event.getCarouselElement());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        FragmentHelper.prepare(this);
        super.onResume();
        // A partial wake lock keeps the CPU running without keeping the screen on; it has no
        // timeout and is released in onPause.
        menuSelectionPending = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StreamApp::MainActivity");
        wakeLock.acquire();
    }

    @Override
    public boolean onSearchRequested() {
        if (currentFragmentTag.equalsIgnoreCase("SearchTVFragment")) {
            if (((SearchFragment) getCurrentFragment()).hasSearchResults()) {
                showFragment(SearchFragment.createWithSearchType(""), "SearchTVFragment");
            } else {
                ((SearchFragment) getCurrentFragment()).onSearchDismissed();
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShouldChangePasswordEvent(ShouldChangePasswordEvent message) {
        Intent intent = new Intent(this, ShouldChangePasswordActivity.class);
        startActivity(intent);
        finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowChangeScreenEvent(ShowChangeScreenEvent message) {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSmallEpgEvent(ShowEpgEvent message) {
        showSmallEpg((ChannelsFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToolbarEvent(HideEpgEvent message) {
        showToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLiveTvIndex(getLiveTvEntryIndex());
        startRefreshTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();


    }

    /**
     * Shared reset for every screen change: back label, content focus, menu dialogs closed and the
     * logo hidden. The keep-screen-on flag set in onCreate is cleared, and nothing in this class
     * sets it again. Tags with no case here leave currentFragmentTag unchanged.
     */
    public void onFragmentChanged(String tag) {
        backButtonMenu.setText(R.string.back_button_menu);
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        restoreContentFocus();
        menuDashboardLogo.setVisibility(View.GONE);
        dismissAllMenus();
        switch (tag) {
            case "OpenVideoFragment":
                currentFragmentTag = "OpenVideoFragment";
                menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                menuDashboardTitle.setVisibility(View.GONE);
                break;
            case "EpisodesFragment":
                currentFragmentTag = "EpisodesFragment";
                break;
            case "LeanbackDashboardFragment":
                restoreContentFocus();
                menuDashboardTitle.setVisibility(View.VISIBLE);
                menuDashboardTitle.setText(currentMenuTitle);
                currentFragmentTag = "LeanbackDashboardFragment";
                break;
            case "SearchTVFragment":
                restoreContentFocus();
                currentFragmentTag = "SearchTVFragment";
                hideMenuTitle();
                hideBackButton();
                break;
            case "VerticalGridFragment":
                // The see-more grid labels the back button as back and uses the see-more text as
                // heading.
                backButtonMenu.setText(R.string.back_button_text);
                menuDashboardTitle.setVisibility(View.VISIBLE);
                menuDashboardTitle.setText(R.string.carousel_view_see_more_text);
                currentFragmentTag = "VerticalGridFragment";
                break;
            case "ContinueWatchingVerticalGridFragment":
                restoreContentFocus();
                currentFragmentTag = "ContinueWatchingVerticalGridFragment";
                break;
            case "ChannelsFragment":
                // Showing the channel screen over itself restarts and resumes playback. Coming
                // from another screen refreshes the EPG and resumes the player when a player view
                // exists.
                String previousTag = currentFragmentTag;
                currentFragmentTag = "ChannelsFragment";
                if (previousTag == "ChannelsFragment") {
                    SessionHelper.reset();
                    epgManager.restartPlayback();
                } else {
                    ((ChannelsFragment) getCurrentFragment()).refreshEpg();
                }
                restoreContentFocus();
                // Records when the channel screen was last shown.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                lastChannelSwitchTime = calendar.getTimeInMillis();
                if (previousTag == currentFragmentTag) {
                    ((ChannelsFragment) getCurrentFragment()).getPlayerView().resumePlayback();
                    ((ChannelsFragment) getCurrentFragment()).getPlayerView().hideControls();

                } else if (epgManager.getPlayerView() != null || epgManager.getPreviewPlayerView() != null) {
                    epgManager.getPlayer().play();
                }
                menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                menuDashboardTitle.setVisibility(View.GONE);
                break;
            case "SettingsFragment":
                currentFragmentTag = "SettingsFragment";
                menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                menuDashboardTitle.setVisibility(View.GONE);
                break;
            case "MyWatchlistVerticalGridFragment":
                currentFragmentTag = "MyWatchlistVerticalGridFragment";
                break;
            case "DashboardFragment":
                currentFragmentTag = "DashboardFragment";
                // The dashboard screen is looked up by tag; the home dashboard shows the logo
                // instead of the heading.
                String dashboardTitle = ((DashboardFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag)).getTitle();
                if (dashboardTitle.equalsIgnoreCase(getResources().getString(R.string.navigation_drawer_home))) {
                    menuDashboardTitle.setVisibility(View.GONE);
                    menuDashboardLogo.setVisibility(View.VISIBLE);
                }
                break;
            case "FaqFragment":
                currentFragmentTag = "FaqFragment";
                break;
            case "TvShowFragment":
                currentFragmentTag = "TvShowFragment";
                break;
            case "TermsAndConditionsFragment":
                currentFragmentTag = "TermsAndConditionsFragment";
                break;
            case "ContinueWatchingFragment":
                currentFragmentTag = "ContinueWatchingFragment";
                break;

        }
    }

    public void openLeanbackDashboard(PublicDashboard publicDashboard) {
        replaceFragment(LeanbackDashboardFragment.newInstance(publicDashboard), "LeanbackDashboardFragment");
    }


    /**
     * Restricted assets stop here: the asset is checked first and, when it is not restricted, the
     * carousel element too. With no live, catchup or VOD data the plain video screen opens with
     * its catchup URL cleared. Otherwise the channel screen opens with a carousel element.
     * Example: a MOVIES asset with channel id 0, no channel reference and program id 0, and no
     * element, opens the video screen.
     */
    public void openAsset(AssetVod asset, CarouselElement element) {
        if ((asset != null && handleRestrictedVod(asset))) {
            return;
        } else if ((element != null && handleRestrictedVod(new AssetVod(element)))) {
            return;
        }

        boolean hasLiveTVData = false;
        boolean hasCatchupData = false;
        boolean hasVodData = false;
        // Any asset type other than MOVIES counts as live data.
        if (asset != null && asset.getAppVideoType() != AssetVod.AppVideoType.MOVIES) {
            hasLiveTVData = true;
        }
        if (asset != null) {
            if (asset.getChannelId() != 0 || (asset.getChannelReference() != null && !asset.getChannelReference().isEmpty()) || asset.getProgramId() != 0) {
                hasCatchupData = true;
            }
        }

        if (element != null) {
            if (element.getChannelId() != 0 || (element.getChannelReference() != null && !element.getChannelReference().isEmpty()) || element.getProgramId() != 0) {
                hasVodData = true;
            }
        }

        if (!(hasCatchupData || hasVodData || hasLiveTVData)) {
            if (asset != null) {
                asset.getPlaybackDetails().setCatchupUrl(null);
            }
            showFragment(OpenVideoFragment.newInstance(asset, element, false), "OpenVideoFragment");
        } else {
            ChannelsFragment channelsFragment = ChannelsFragment.newInstance();
            // The asset's carousel element is used when live or catchup data came from the asset,
            // the element itself when only it held channel data.
            channelsFragment.setCarouselElement(hasLiveTVData || hasCatchupData ? asset.getCarouselElement() : element);
            // liveTvIndex is set to the Live TV position so the drawer treats Live TV as open.
            setLiveTvIndex(getLiveTvEntryIndex());
            showFragment(channelsFragment, "ChannelsFragment");
        }

    }


    /**
     * Every replaced screen goes on the back stack. The channel list, list editor and protected
     * channel screens hide the heading. The tag is assigned before commit, which is asynchronous,
     * so findFragmentByTag finds the new fragment only once the transaction runs.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        if (tag.equalsIgnoreCase("ChannelListsFragment")) {
            currentFragmentTag = "ChannelListsFragment";
            menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            menuDashboardTitle.setVisibility(View.GONE);

        }
        if (tag.equalsIgnoreCase(ChannelListEditFragment.FRAGMENT_TAG)) {
            currentFragmentTag = ChannelListEditFragment.FRAGMENT_TAG;
            menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            menuDashboardTitle.setVisibility(View.GONE);

        }
        if (tag.equalsIgnoreCase(UpdateProtectedChannelsFragment.FRAGMENT_TAG)) {
            currentFragmentTag = UpdateProtectedChannelsFragment.FRAGMENT_TAG;
            menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            menuDashboardTitle.setVisibility(View.GONE);

        }
        selectionInProgress = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        currentFragmentTag = tag;
        fragmentTransaction.commit();
    }

    public void showFragment(BaseFragment fragment, String tag) {
        // Both password screens record the tag AddNewPasswordFragment and hide the heading; other
        // tags are recorded later by onFragmentChanged.
        if (tag.equalsIgnoreCase("AddNewPasswordFragment") || tag.equalsIgnoreCase("ChangePinFragment")) {
            currentFragmentTag = "AddNewPasswordFragment";
            menuBlackLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            menuDashboardTitle.setVisibility(View.GONE);
        }
        selectionInProgress = false;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment, tag);
        // Added to the back stack when the fragment consumes back or the stack does not hold
        // exactly one entry. Example: the first screen at count 0 is added, making 1; a later
        // screen at count 1 replaces it without being added unless it consumes back.
        if (fragment.consumesBackPress() || getSupportFragmentManager().getBackStackEntryCount() != 1) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    /**
     * Relaunches the same intent without animation and with the language extra, so onCreate
     * applies the new locale and opens Settings.
     */
    public void restartWithLanguage() {
        final Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("change_language_extra", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    public TextView getBackButtonMenu() {
        return backButtonMenu;
    }

    public void showSmallEpg(ChannelsFragment channelsFragment) {

        // The player's fullscreen state decides how the preview toast is attached.
        boolean fullscreen = channelsFragment.getPlayerView().isFullscreen();
        showChannelPreview(channelsFragment, fullscreen);
    }

    public ImageView getBackButtonMenuIcon() {
        return backButtonMenuIcon;
    }

    /**
     * Null when no fragment carries the current tag.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
    }

    public int getLiveTvIndex() {
        return liveTvIndex;
    }

    /**
     * showToolbar already sets status 0; the drawer is then allowed to take focus before its
     * children.
     */
    public void openDrawer() {
        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        showToolbar();
        drawerLayout.setVisibilityStatus(0);
        drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

    }

    public GridDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void showSnackbar(int message) {
        Snackbar snackbar = Snackbar.make(contentLayout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.red_1));
        snackbar.setActionTextColor(Color.WHITE);
        // Only the mobile-data-disabled message gets an action, and it allows mobile data in
        // AppConfig.
        if (message == R.string.fragment_open_video_disabled_mobile_data) {
            snackbar.setAction(R.string.fragment_open_video_disabled_mobile_data_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.setMobileDataAllowed(true);
                }
            });
        }
        snackbar.show();
    }

    public NavigationDrawerPresenter getMenuAdapter() {
        return menuAdapter;
    }


    /**
     * Hides the drawer through updateBackButtonVisibility and lets the content take focus. On the
     * channel screen with event data visible, the player view gets focus and shows its controller
     * when epgManager has one.
     */
    public void restoreContentFocus() {

        contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        updateBackButtonVisibility();
        drawerLayout.setVisibilityStatus(1);
        if (currentFragmentTag == "ChannelsFragment" && ((ChannelsFragment) getCurrentFragment()).isEventDataVisible()) {
            if (epgManager.getPlayerView() != null) {
                epgManager.getPlayerView().setFocusable(true);
                epgManager.getPlayerView().requestFocus();
                epgManager.getPlayerView().showController();
            }
        }
    }
}
