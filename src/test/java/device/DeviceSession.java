/*
 * Runs the app under Robolectric as one JUnit test that reads standard input until end of stream
 * or "quit", passes each command to the Device, and prints a text snapshot of the screen after it.
 * restoreData copies saved files into the app's data directory before device.start, and saveData
 * copies them back out in a finally block, so data is kept even when reading stops early or fails.
 * A RuntimeException from one command is reported, and the loop goes on to the next line.
 */
package device;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command's session (see Start): the app on the Device, driven by lines of standard
 * input; after each line the screen is printed. The app's data (preferences, databases) is kept
 * in target/device-data between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {
    /**
     * Relative path, so it is resolved against the working directory the command is started from.
     */
    private final Path saved = Path.of("target", "device-data");
    private Device device;
    /**
     * How many toasts print has already reported; each new snapshot shows a toast only when the
     * shown count has grown past this.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        device = new Device();
        restoreData();
        device.start();
        print("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // The line is trimmed first, so an indented "#" line is also skipped.
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                // A failing command prints "! " and its stack trace, and the snapshot is still
                // printed below it; an IOException from shot is not caught here and ends the loop.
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

    /**
     * The prefixes include the trailing space, so a bare "text" or "wait" falls through to keys.
     * For "text " only the first five characters are cut, and inner spaces are typed as given.
     */
    private void command(String line) throws IOException {
        if (line.startsWith("text ")) {
            device.type(line.substring(5));
        } else if (line.startsWith("shot ")) {
            shot(new File(line.substring(5).trim()));
        } else if (line.startsWith("wait ")) {
            // Seconds become milliseconds: "wait 1.5" settles for 1500 ms. A malformed number
            // throws NumberFormatException, which run reports.
            device.settle((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
        } else {
            device.keys(line);
        }
    }

    private void print(String after) {
        StringBuilder out = new StringBuilder("== after '").append(after).append("'\n");
        Activity top = device.top();
        out.append("activity: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
        if (top instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) top).getSupportFragmentManager().getFragments(), names);
            out.append("fragments: ").append(names).append('\n');
        }
        Dialog dialog = device.dialog();
        if (dialog != null) out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
        out.append("focus: ").append(describe(device.focused())).append('\n');
        // Only the latest toast text is shown, even if several appeared since the last snapshot.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("texts: ").append(String.join(" | ", device.texts())).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    /**
     * Walks the fragment tree depth first and skips fragments that are not added or are hidden,
     * together with their children. A parent with visible children is written as "Parent[Child]".
     */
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
        String id = "";
        // An entry name that cannot be resolved throws a RuntimeException, and the raw numeric id
        // is used instead.
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + device.app.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    /** A picture of the screen: the activity, with any dialog drawn over it in the middle. */
    private void shot(File file) throws IOException {
        View decor = device.top().getWindow().getDecorView();
        // Each side is at least 1, because createBitmap refuses a zero width or height, as with a
        // decor view that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            // save and restore keep each dialog's translation from adding to the next one's.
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
        // On the first run there is no saved directory, and the app starts with empty data.
        if (!Files.isDirectory(saved)) return;
        copyTree(saved, device.app.getDataDir().toPath());
        Object context = device.app.getBaseContext();
        // Private method reached by reflection: the base context reloads its shared preferences,
        // so it reads the files just copied in.
        java.lang.reflect.Method reload = context.getClass().getDeclaredMethod("reloadSharedPreferences");
        reload.setAccessible(true);
        reload.invoke(context);
    }

    private void saveData() throws Exception {
        // Waits for queued SharedPreferences writes to finish before the files are copied, so
        // recent changes are on disk.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        if (Files.isDirectory(saved)) {
            try (Stream<Path> old = Files.walk(saved)) {
                // Reverse order deletes children before their directories, so each directory is
                // empty when it is deleted.
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Only these two folders are saved; anything else in the data directory is lost between
        // runs.
        for (String part : new String[]{"shared_prefs", "databases"}) {
            Path from = device.app.getDataDir().toPath().resolve(part);
            if (Files.isDirectory(from)) copyTree(from, saved.resolve(part));
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so the target directory exists
            // before its files are copied in.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
