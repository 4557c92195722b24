package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The device: runs the app from the manifest's launcher activity and reads remote-control keys
 * from standard input (see Start). Started activities are put on a stack as Android would; after
 * each line the screen is printed. The app's data (preferences, databases) is kept in
 * target/device-data between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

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
        for (int digit = 0; digit <= 9; digit++) KEYS.put(String.valueOf(digit), KeyEvent.KEYCODE_0 + digit);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Path saved = Path.of("target", "device-data");
    private Application app;
    private int toasts;
    private View focusedWindow;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restoreData();
        // A set-top box on a wired network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wired = ShadowNetworkCapabilities.newInstance();
        shadowOf(wired).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(wired).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wired);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // A remote control, not a touch screen: windows give focus to their first focusable view.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app.getPackageName(), main.activityInfo.name);
        launch(launcher);
        settle(1500);
        print("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                    e.printStackTrace(System.out);
                }
                print(line);
            }
        } finally {
            saveData();
        }
    }

    private void command(String line) throws IOException {
        if (line.startsWith("text ")) {
            EditText field = field();
            if (field == null) throw new IllegalStateException("no text field on the screen");
            String words = line.substring(5);
            int at = field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd();
            field.getText().insert(at, words);
            field.setSelection(at + words.length());
            settle(500);
        } else if (line.startsWith("shot ")) {
            shot(new File(line.substring(5).trim()));
        } else if (line.startsWith("wait ")) {
            settle((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
        } else {
            for (String key : line.split("\\s+")) {
                Integer code = KEYS.get(key);
                if (code == null) throw new IllegalArgumentException("unknown key " + key + "; keys: " + KEYS.keySet());
                press(code);
                settle(150);
            }
            settle(1200);
        }
    }

    /** A key goes to the window on top through its input queue, as the system delivers it. */
    private void press(int code) {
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

    /** The window on top (a dialog over the activity); it alone has the window focus. */
    private View window() {
        Dialog dialog = dialog();
        View window = dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
        if (window != focusedWindow) {
            if (focusedWindow != null && focusedWindow.getViewRootImpl() != null) {
                ((ShadowViewRootImpl) Shadow.extract(focusedWindow.getViewRootImpl())).callWindowFocusChanged(false);
            }
            if (window != null && window.getViewRootImpl() != null) ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
            focusedWindow = window;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return window;
    }

    /** Lets time pass on the device: the main thread runs while the network answers. */
    private void settle(long millis) {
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
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activities the app asked for and closes those that finished. */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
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

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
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

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        controller.pause().stop().destroy();
        System.out.println("> closed " + controller.get().getClass().getSimpleName());
    }

    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private View focused() {
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getCurrentFocus();
        return top() == null ? null : top().getWindow().getDecorView().findFocus();
    }

    /** The field typed into: the focused one, else the one the on-screen keyboard marks, else the first. */
    private EditText field() {
        if (focused() instanceof EditText) return (EditText) focused();
        List<View> all = new ArrayList<>();
        for (View root : roots()) collect(root, all);
        EditText first = null;
        for (View view : all) {
            if (!(view instanceof EditText) || !view.isShown()) continue;
            if (view.isSelected() || ((View) view.getParent()).isSelected()) return (EditText) view;
            if (first == null) first = (EditText) view;
        }
        return first;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private void print(String after) {
        StringBuilder out = new StringBuilder("== after '").append(after).append("'\n");
        Activity top = top();
        out.append("activity: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
        if (top instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), names);
            out.append("fragments: ").append(names).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        out.append("focus: ").append(describe(focused())).append('\n');
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View view : all) {
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    String text = ((TextView) view).getText().toString().replace('\n', ' ');
                    if (!(view.getParent() instanceof ViewGroup && view.getClass().getName().endsWith("KeyButton"))) texts.add(text);
                }
            }
        }
        out.append("texts: ").append(String.join(" | ", texts)).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    private static void fragments(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (!fragment.isAdded() || fragment.isHidden()) continue;
            List<String> children = new ArrayList<>();
            fragments(fragment.getChildFragmentManager().getFragments(), children);
            names.add(fragment.getClass().getSimpleName() + (children.isEmpty() ? "" : children.toString()));
        }
    }

    private String describe(View view) {
        if (view == null) return "none";
        String id = view.getId() == View.NO_ID ? "" : "#" + safeName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    private String safeName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    /** A picture of the screen: the activity, with any dialog drawn over it in the middle. */
    private void shot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("> saved " + file);
    }

    /** Puts back the preferences and databases of the last run before the launcher starts. */
    private void restoreData() throws Exception {
        if (!Files.isDirectory(saved)) return;
        copyTree(saved, app.getDataDir().toPath());
        Object context = app.getBaseContext();
        java.lang.reflect.Method reload = context.getClass().getDeclaredMethod("reloadSharedPreferences");
        reload.setAccessible(true);
        reload.invoke(context);
    }

    private void saveData() throws Exception {
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        if (Files.isDirectory(saved)) {
            try (Stream<Path> old = Files.walk(saved)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        for (String part : new String[]{"shared_prefs", "databases"}) {
            Path from = app.getDataDir().toPath().resolve(part);
            if (Files.isDirectory(from)) copyTree(from, saved.resolve(part));
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
