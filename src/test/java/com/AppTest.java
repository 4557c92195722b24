package com;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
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

    @After
    public void resetStatics() throws Exception {
        set(AppComponentHolder.class, "component", null);
        set(AppDatabase.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);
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
