package com;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.network.requests.TrackingRequest;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.services.settings.Settings;
import com.utils.AppConfig;
import com.view.activities.MainActivity;
import com.view.fragments.ChannelsFragment;
import com.viewmodel.ParentalLockViewModel;

import device.Device;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the tests that run the app: a Device (wired network, remote control), and the app's
 * static state put back after each test, as a new process would have it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class AppTest {
    protected Device device;

    @Before
    public void createDevice() {
        device = new Device();
    }

    /** Saved credentials, as after a sign-in in an earlier run: the start signs in with them. */
    protected Device startSignedIn(String user, String password) {
        AppConfig.setCredentials(1, user, password);
        return device.start();
    }

    /** The screen in MainActivity's content container. */
    protected Fragment screen() {
        return ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    protected Fragment fragment(String tag) {
        return ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens MainActivity's drawer (the red key) and moves the focus to the entry with this title. */
    protected void focusDrawerEntry(String title) {
        if (!device.top().findViewById(R.id.navigation_drawer).isShown()) device.keys("red");
        for (int i = 0; i < 12 && !drawerTitle().equals("Search"); i++) device.step("left");
        for (int i = 0; i < 12 && !drawerTitle().equals(title); i++) device.step("right");
        if (!drawerTitle().equals(title)) throw new AssertionError("no drawer entry " + title + "; focus " + device.focused() + " texts " + device.texts());
    }

    /** My watchlist, and the options of the item with this id. */
    protected void openInWatchlist(int id) {
        focusDrawerEntry("My watchlist");
        device.keys("enter");
        androidx.leanback.app.VerticalGridSupportFragment grid = (androidx.leanback.app.VerticalGridSupportFragment) screen();
        for (int i = 0; i < grid.getAdapter().size(); i++) {
            if (((com.model.AssetVod) grid.getAdapter().get(i)).getId() == id) grid.setSelectedPosition(i);
        }
        device.keys("enter");
    }

    /** My watchlist, then Play on the item with this id. */
    protected void playFromWatchlist(int id) {
        openInWatchlist(id);
        device.keys("enter");
    }

    /** The app's own API client, with the session the app has. */
    protected ApiService api() throws Exception {
        return ((ServiceManager) field(Settings.class, "serviceManager").get(new Settings())).createService(ApiService.class);
    }

    private String drawerTitle() {
        View focused = device.focused();
        TextView title = focused == null ? null : focused.findViewById(R.id.item_text_selected);
        return title == null ? "" : title.getText().toString();
    }

    @After
    public void resetStatics() throws Exception {
        device.shutDown();
        // The box is off, so its stream is over, as the server would find after its timeout; a
        // STOP lost while the player was buffering would otherwise hold a place for the next tests.
        try {
            api().sendTracking(new TrackingRequest(TrackingRequest.EventType.STOP, 0, 0, null)).execute();
        } catch (java.io.IOException e) {
            // a guest's box or a stopped server: nothing to end
        }
        Locale.setDefault(Locale.US);
        set(AppComponentHolder.class, "component", null);
        set(AppDatabase.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);
        set(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ((Map<?, ?>) get(ParentalLockViewModel.class, "unlockedUntil")).clear();
        MainActivity.currentFragmentTag = "";
        MainActivity.firstLaunch = true;
        MainActivity.resumeAfterBack = false;
        ChannelsFragment.eventDataVisible = true;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }
}
