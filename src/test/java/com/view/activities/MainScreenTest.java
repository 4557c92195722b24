/*
 * Checks MainActivity's navigation drawer, the screens and previews its entries open, and the Home
 * dashboard's rows. It also covers Back and Exit, and how a lost session is renewed or, after
 * repeated failures, ends at the login. Tests act only through key presses and the inherited
 * helpers startSignedIn, focusDrawerEntry, screen and device. They then read the texts shown, the
 * fragment on top, dialogs and the intents sent outside the app. drawerTitles reads the drawer's
 * data rather than its views, so the checked order covers every entry. Titles, rows and texts are
 * the data the server returns for anna and for carl, a user without an active subscription.
 */
package com.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.AppTest;
import com.google.gson.Gson;
import com.model.NavigationDrawerItem;
import com.model.PublicDashboard;
import com.olatv.tv.R;
import com.utils.AppConfig;
import com.view.fragments.AssetGridFragment;
import com.view.fragments.ChannelsFragment;
import com.view.fragments.ContinueWatchingFragment;
import com.view.fragments.LeanbackDashboardFragment;
import com.view.fragments.MediaItemDetailsFragment;
import com.view.fragments.MyWatchlistGridFragment;
import com.view.fragments.OpenVideoFragment;
import com.view.fragments.SearchFragment;
import com.view.fragments.SettingsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: drawer, dashboards, back and exit, the session keep-alive. */
public class MainScreenTest extends AppTest {

    /**
     * Reads ItemBridgeAdapter's mAdapter field by reflection to reach the ObjectAdapter behind the
     * menu; each item is cast to NavigationDrawerItem and the titles come back in adapter order.
     */
    private List<String> drawerTitles() throws Exception {
        RecyclerView menu = device.top().findViewById(R.id.menu_recycler_view);
        java.lang.reflect.Field adapter = ItemBridgeAdapter.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        ObjectAdapter items = (ObjectAdapter) adapter.get(menu.getAdapter());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) titles.add(((NavigationDrawerItem) items.get(i)).getTitle());
        return titles;
    }

    @Test
    public void mainScreenOpensWithTheDrawerOfTheServersDashboards() throws Exception {
        startSignedIn("anna", "secret1");
        // Eight entries in this order; the screen shown first after sign-in is Live TV.
        assertEquals(Arrays.asList("Search", "Home", "Live TV", "Movies", "My watchlist", "Continue watching", "Settings", "Exit"),
                drawerTitles());
        assertTrue(screen() instanceof ChannelsFragment);
    }

    @Test
    public void aGuestLosesLiveTv() throws Exception {
        // Only a Home and a Live TV dashboard, passed as extras straight to MainActivity with no
        // dashboard elements and no sign-in.
        PublicDashboard[] dashboards = new Gson().fromJson("[{\"id\":\"1\",\"name\":\"Home\",\"type\":\"HOME\"},"
                + "{\"id\":\"3\",\"name\":\"Live TV\",\"type\":\"LIVE_TV\"}]", PublicDashboard[].class);
        device.launch(new Intent(device.app, MainActivity.class)
                .putExtra("public_dashboard_list_extra", new ArrayList<>(Arrays.asList(dashboards)))
                .putExtra("dashboard_elements_list_extra", new ArrayList<>()));
        device.settle(1000);
        // Live TV is dropped for this guest, and Movies, My watchlist and Continue watching do not
        // appear.
        assertEquals(Arrays.asList("Search", "Home", "Settings", "Exit"), drawerTitles());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        startSignedIn("anna", "secret1");
        // Pairs of drawer title and expected fragment class; Home and Movies share
        // LeanbackDashboardFragment.
        Object[][] entries = {{"Home", LeanbackDashboardFragment.class}, {"Movies", LeanbackDashboardFragment.class},
                {"My watchlist", MyWatchlistGridFragment.class}, {"Continue watching", ContinueWatchingFragment.class},
                {"Settings", SettingsFragment.class}, {"Live TV", ChannelsFragment.class}, {"Search", SearchFragment.class}};
        for (Object[] entry : entries) {
            focusDrawerEntry((String) entry[0]);
            device.keys("enter");
            // The entry title is the failure message, naming which entry opened the wrong screen.
            assertEquals(entry[0].toString(), entry[1], screen().getClass());
        }
    }

    @Test
    public void downOnAnEntryOpensItsPreview() {
        startSignedIn("anna", "secret1");
        // Each title with the tag of the preview fragment that Down opens; Back closes that
        // preview before the next entry is tried.
        String[][] previews = {{"Home", "menu_dashboard_fragment"}, {"Live TV", "menu_channels_fragment"},
                {"Continue watching", "menu_continue_watching_fragment"}};
        for (String[] preview : previews) {
            focusDrawerEntry(preview[0]);
            device.keys("down");
            assertNotNull(preview[0], fragment(preview[1]));
            device.keys("back");
        }
        focusDrawerEntry("Home");
        device.keys("down");
        // The Home preview already lists the dashboard's rows, such as Popular movies.
        assertTrue(device.shows("Popular movies"));
    }

    @Test
    public void dashboardRowsAndWhatTheirItemsOpen() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        assertTrue(device.shows("Summer festival"));
        assertTrue(device.shows("Popular movies"));
        // From the first row, three downs reach the fourth row, whose item opens an asset grid.
        device.keys("down down down enter");
        assertTrue(screen() instanceof AssetGridFragment);
        assertTrue(device.shows("Red Winter"));
        device.keys("back");
        device.keys("up up up enter");
        // Three ups return to the first row, whose item leaves the app: the first intent recorded
        // in outside points to the summer page.
        assertTrue(device.outside.get(0).getData().toString().endsWith("/web/summer.html"));
        // The second row's item plays a video; after Back, the third row's item opens an asset's
        // details.
        device.keys("down enter");
        assertTrue(screen() instanceof OpenVideoFragment);
        device.keys("back");
        device.keys("down enter");
        assertTrue(screen() instanceof MediaItemDetailsFragment);
        assertTrue(device.shows("Life in a small fishing town."));
    }

    @Test
    public void seeAllOpensTheRowsGridAndBackStepsOutOfIt() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Movies");
        device.keys("enter");
        // the row shows its first 20 movies, then "see all"
        for (int i = 0; i < 20; i++) device.step("right");
        device.keys("enter");
        assertTrue(screen() instanceof AssetGridFragment);
        assertTrue(device.shows("Blue Note"));
        device.keys("back");
        assertTrue(screen() instanceof LeanbackDashboardFragment);
        // Back from the grid returns to the dashboard with the drawer hidden; the next two Backs
        // show the drawer and then hide it again.
        assertFalse(device.top().findViewById(R.id.navigation_drawer).isShown());
        // on a top screen Back toggles the drawer
        device.keys("back");
        assertTrue(device.top().findViewById(R.id.navigation_drawer).isShown());
        device.keys("back");
        assertFalse(device.top().findViewById(R.id.navigation_drawer).isShown());
    }

    @Test
    public void exitAsksFirst() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Exit");
        device.keys("enter");
        assertTrue(device.shows("Do you want to leave the app?"));
        // button2 is the dialog's negative button; choosing it closes the dialog and MainActivity
        // stays on top.
        device.focus(android.R.id.button2).keys("enter");
        assertEquals(null, device.dialog());
        assertEquals(MainActivity.class, device.top().getClass());
    }

    @Test
    public void keepAliveRenewsAnEndedSession() throws Exception {
        startSignedIn("anna", "secret1");
        // logout ends the session on the server; validateSession is called directly instead of
        // waiting for the keep-alive to run.
        api().logout().execute();
        ((MainActivity) device.top()).validateSession();
        device.settle(1000);
        // A 200 from keepSessionAlive shows that validateSession signed in again.
        assertEquals(200, api().keepSessionAlive().execute().code());
    }

    @Test
    public void repeatedFailedSignInsLeadThroughTheConnectionErrorToLogin() throws Exception {
        startSignedIn("anna", "secret1");
        // Stored credentials the server refuses, so every renewal attempt fails.
        AppConfig.setCredentials(1, "anna", "not-her-password");
        api().logout().execute();
        for (int attempt = 1; attempt <= 4; attempt++) {
            // The error must stay hidden before each of the four attempts and appear only after
            // the fourth.
            assertFalse(device.shows("No connection to the server."));
            ((MainActivity) device.top()).validateSession();
            device.settle(800);
        }
        assertTrue(device.shows("No connection to the server."));
        // button1, the positive button, leads to the login.
        device.focus(android.R.id.button1).keys("enter");
        assertEquals(LoginActivity.class, device.top().getClass());
    }

    @Test
    public void withoutAnActiveSubscriptionLiveTvOffersTheSubscriptionPage() {
        // Live TV is the screen shown after sign-in, so Home is opened first and Live TV is then
        // opened again from the drawer.
        startSignedIn("carl", "nopay1");
        focusDrawerEntry("Home");
        device.keys("enter");
        focusDrawerEntry("Live TV");
        device.keys("enter");
        assertTrue(device.shows("Your subscription does not include this content."));
        device.focus(android.R.id.button1).keys("enter");
        // Waits up to 25 × 200 ms = 5 s for the subscription page's intent, then checks the latest
        // one recorded.
        for (int wait = 0; wait < 25 && device.outside.isEmpty(); wait++) device.settle(200);
        assertTrue(device.outside.get(device.outside.size() - 1).getData().toString().endsWith("/web/subscribe.html"));
    }

    @Test
    public void aDashboardOpenedAfterReturningFromAGridLoadsItsRows() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        // The fourth row's item opens an asset grid; after Back, the Movies dashboard must still
        // load its rows.
        device.keys("down down down enter");
        assertTrue(screen() instanceof AssetGridFragment);
        device.keys("back");
        focusDrawerEntry("Movies");
        device.keys("enter");
        assertTrue(device.shows("All movies"));
    }

    @Test
    public void aDrawerEntryOpenedAfterThePlayerWasLeftToSearchLoadsItsRows() {
        startSignedIn("anna", "secret1");
        // The search key opens search; the 1.5 s wait lets results for "road" arrive before the
        // focus moves into the grid.
        device.keys("search");
        device.type("road").settle(1500);
        device.focus(R.id.resultsGrid).keys("right");
        device.keys("down enter");
        assertTrue(screen() instanceof OpenVideoFragment);
        // Back is pressed at most three times and stops as soon as the player is gone.
        for (int i = 0; i < 3 && screen() instanceof OpenVideoFragment; i++) device.keys("back");
        assertTrue(screen() instanceof SearchFragment);
        focusDrawerEntry("Movies");
        device.keys("enter");
        assertTrue(device.shows("All movies"));
    }
}
