/*
 * Starts the app from its launcher activity and follows each activity it starts, one at a time,
 * until none comes. run() first copies the saved device files into the app's data directory and
 * reloads the preferences from them, then denies the permissions so the app must ask. Each pass
 * builds the next activity, grants any permission it requested, uses settle() to wait for the
 * intent of the following activity, and uses show() to print and draw the screen. When no intent
 * comes, the app's data directory is copied back for the next run.
 */
package com.calrenor.gold.genhosting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.gold.genhosting.apps.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would (README: the start command): MyApp, then the launcher activity of
 * the manifest, the permission request granted as a user would, and each activity that the app
 * starts created in its turn. Prints every screen's texts and saves it as target/screens/N-Name.png.
 * With -Duser and -Dpass it types them into the login screen, ticks "remember me" and presses login.
 * The app's files are kept in target/device between runs, as a device keeps them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp extends PanelTest {
    /**
     * Relative paths, so both resolve against the working directory that the tests run in.
     */
    private final Path device = Paths.get("target", "device");
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        Path data = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        // Runs before load() so the preferences see the files that an earlier run left.
        copy(device, data);
        File[] old = screens.listFiles();
        // listFiles gives null when the directory does not exist yet, which the loop condition
        // allows for.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        MyApp.instance.getPreference().load();
        // Permissions start denied, as on a fresh device; the loop grants whatever an activity
        // then requests.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity in the manifest that answers MAIN with the LAUNCHER category is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        ActivityController<? extends Activity> previous = null;
        for (int screen = 1; intent != null; screen++) {
            if (previous != null) {
                previous.pause().stop();
                // The previous screen is paused and stopped before the next is created, and
                // destroyed only if it finished, as an activity left on the back stack is kept.
                if (previous.get().isFinishing()) previous.destroy();
            }
            previous = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = previous.get();
            ShadowActivity shadow = shadowOf(activity);
            if (shadow.getLastRequestedPermission() != null) {
                String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                // A new int array holds only zeros, and 0 is PERMISSION_GRANTED, so every
                // requested permission is reported as granted.
                int[] granted = new int[asked.length];
                activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, granted);
            }
            intent = settle();
            show(screen, activity);
            // Login is typed only when the login screen starts nothing by itself and a user
            // property is set; the result gets the next number, so a login on screen 2 is saved
            // again as screen 3.
            if (intent == null && activity.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("user") != null) {
                ((EditText) activity.findViewById(R.id.login_name)).setText(System.getProperty("user"));
                ((EditText) activity.findViewById(R.id.login_pass)).setText(System.getProperty("pass", ""));
                activity.findViewById(R.id.checkbox).performClick();
                activity.findViewById(R.id.login_btn).performClick();
                intent = settle();
                show(++screen, activity);
            }
        }
        // Copied back so the next run starts with the files this run wrote.
        copy(data, device);
    }

    /** Runs the looper until the app starts another activity or is quiet for five seconds. */
    private Intent settle() throws InterruptedException {
        // Each pass moves the looper clock 20 ms and sleeps 20 ms of real time, giving up after
        // five real seconds.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are taken off the queue and skipped; polling goes on.
            if (next != null && next.getComponent() != null) return next;
        }
        return null;
    }

    private void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read, and only while it shows.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) System.out.println("   " + text);
        File file = new File(screens, screen + "-" + name + ".png");
        file.getParentFile().mkdirs();
        // Both sides are at least 1, since a bitmap cannot have a zero size and the root is 0 by 0
        // when it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view, List<String> texts) {
        // A view that is not visible is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void copy(Path from, Path to) throws Exception {
        // Nothing to copy on a first run, when the source directory does not exist yet.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative part is resolved as a string, and walk lists each directory before
                // its contents, so target directories exist before files are copied into them.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
