package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set-top box around the app under Robolectric: a wired network, a remote control (keys go to
 * the window on top through its input queue), and the system's part in starting and finishing
 * activities, which it keeps on a stack. Time passes in settle(): the main thread runs while the
 * network answers.
 */
public class Device {
    public static final Map<String, Integer> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("enter", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("red", KeyEvent.KEYCODE_PROG_RED);
        KEYS.put("green", KeyEvent.KEYCODE_PROG_GREEN);
        KEYS.put("search", KeyEvent.KEYCODE_SEARCH);
        KEYS.put("chup", KeyEvent.KEYCODE_CHANNEL_UP);
        KEYS.put("chdown", KeyEvent.KEYCODE_CHANNEL_DOWN);
        KEYS.put("yellow", KeyEvent.KEYCODE_PROG_YELLOW);
        KEYS.put("playpause", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        KEYS.put("play", KeyEvent.KEYCODE_MEDIA_PLAY);
        for (int digit = 0; digit <= 9; digit++) KEYS.put(String.valueOf(digit), KeyEvent.KEYCODE_0 + digit);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private View focusedWindow;

    public Device() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wired = ShadowNetworkCapabilities.newInstance();
        shadowOf(wired).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(wired).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wired);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // A remote control, not a touch screen: windows give focus to their first focusable view.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /** Starts the manifest's launcher activity and waits until the screen is still. */
    public Device start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app.getPackageName(), main.activityInfo.name);
        launch(launcher);
        settle(1500);
        return this;
    }

    /** Keys by name ("up down enter", digits ...), each followed by a short pause, then a longer one. */
    public Device keys(String names) {
        for (String key : names.trim().split("\\s+")) {
            Integer code = KEYS.get(key);
            if (code == null) throw new IllegalArgumentException("unknown key " + key + "; keys: " + KEYS.keySet());
            press(code);
            settle(150);
        }
        settle(1200);
        return this;
    }

    /** One key and a short pause, for runs of moves. */
    public Device step(String key) {
        press(KEYS.get(key));
        settle(200);
        return this;
    }

    /** A key goes to the window on top through its input queue, as the system delivers it. */
    public void press(int code) {
        View window = window();
        if (window == null) return;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), action, code, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD));
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
        }
    }

    /** Moves the focus straight to a view of the window on top, as a run of arrow keys would. */
    public Device focus(int id) {
        for (int wait = 0; wait < 20; wait++) {
            View window = window();
            View view = window == null ? null : window.findViewById(id);
            if (view != null && view.requestFocus()) return settle(150);
            settle(200);
        }
        throw new IllegalStateException("can't focus " + app.getResources().getResourceEntryName(id));
    }

    /** Types into the focused field, else the one the on-screen keyboard marks, else the first one. */
    public Device type(String words) {
        EditText field = field();
        if (field == null) throw new IllegalStateException("no text field on the screen");
        int at = field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd();
        field.getText().insert(at, words);
        field.setSelection(at + words.length());
        settle(500);
        return this;
    }

    /** Lets time pass on the device: the main thread runs while the network answers. */
    public Device settle(long millis) {
        for (long done = 0; done <= millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followActivities();
            window();
        }
        return this;
    }

    /** The window on top (a dialog over the activity); it alone has the window focus. */
    private View window() {
        Dialog dialog = dialog();
        View window = dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
        if (window != focusedWindow) {
            if (focusedWindow != null && focusedWindow.getViewRootImpl() != null) {
                ((ShadowViewRootImpl) Shadow.extract(focusedWindow.getViewRootImpl())).callWindowFocusChanged(false);
            }
            if (window != null && window.getViewRootImpl() != null) {
                ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
            }
            focusedWindow = window;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return window;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activities the app asked for and closes those that finished. */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                    outside.add(next);
                    System.out.println("> outside the app: " + next);
                    continue;
                }
                next.setClassName(app.getPackageName(), info.activityInfo.name);
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) close(stack.size() - 1);
            }
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                close(i);
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    /** Intents the app sent to other apps (a browser, a share target). */
    public final List<Intent> outside = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public void launch(Intent intent) {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
            stack.add(controller);
            System.out.println("> started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every activity, top first, as turning the box off would. */
    public void shutDown() {
        while (!stack.isEmpty()) close(stack.size() - 1);
        settle(300);
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        controller.pause().stop().destroy();
        System.out.println("> closed " + controller.get().getClass().getSimpleName());
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    public View focused() {
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getCurrentFocus();
        return top() == null ? null : top().getWindow().getDecorView().findFocus();
    }

    private EditText field() {
        if (focused() instanceof EditText) return (EditText) focused();
        EditText first = null;
        for (View view : views()) {
            if (!(view instanceof EditText) || !view.isShown()) continue;
            if (view.isSelected() || ((View) view.getParent()).isSelected()) return (EditText) view;
            if (first == null) first = (EditText) view;
        }
        return first;
    }

    /** The windows on the screen, bottom first. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** Every view of every window on the screen. */
    public List<View> views() {
        List<View> all = new ArrayList<>();
        for (View root : roots()) collect(root, all);
        return all;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The texts shown, in drawing order; the keys of on-screen keyboards left out. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : views()) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0
                    && !view.getClass().getName().endsWith("KeyButton")) {
                texts.add(((TextView) view).getText().toString().replace('\n', ' '));
            }
            // a page can't be drawn here: its address stands for it
            if (view instanceof android.webkit.WebView && view.isShown()) texts.add("page " + ((android.webkit.WebView) view).getUrl());
        }
        return texts;
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /** Lets time pass until the text shows, for at most ten seconds. */
    public Device waitFor(String text) {
        for (int wait = 0; wait < 50 && !shows(text); wait++) settle(200);
        return this;
    }
}
