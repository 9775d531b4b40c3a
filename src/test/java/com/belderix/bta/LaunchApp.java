/*
 * Runs as a one-off JUnit class, not an assertion suite. Its Runner settles
 * robolectric.graphicsMode before RobolectricTestRunner is built, and startCloud sets
 * belderix.baseUrl before the Application is created. launch then follows the chain of pages that
 * finish on start. It prints, through dump, the visible text tree of the last page and of any
 * dialog still showing, then renders both into one bitmap. The only failure it raises on its own
 * is an AssertionError when no launch intent exists; all else is reported on standard output lines
 * that begin with ==.
 */
package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.StandInCloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * "Starts the app" under Robolectric:  mvn -q test -Dtest=LaunchApp
 * Starts the stand-in cloud on 127.0.0.1 and points the app at it, boots the manifest's
 * Application, launches its MAIN/LAUNCHER activity, prints the texts visible on its screen (and on
 * a dialog it shows) and, where Robolectric's native graphics runtime exists for this OS/CPU, saves a PNG of
 * the window to target/screenshot.png. Options: -Dlaunch.qualifiers=w411dp-h891dp-xxhdpi
 * -Dlaunch.activity=<class> -Drobolectric.graphicsMode=LEGACY|NATIVE.
 * Surefire's default includes (*Test, Test*, *Tests, *TestCase) do not match it: plain `mvn test` skips it.
 */
@RunWith(LaunchApp.Runner.class)
public class LaunchApp {

    /** Uses NATIVE graphics when nativeruntime-dist-compat ships a library for this machine. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // chooseGraphicsMode runs inside the super call because nothing may run before it in a
            // constructor; it returns the class unchanged and only sets the property as a side
            // effect.
            super(chooseGraphicsMode(testClass));
        }

        private static Class<?> chooseGraphicsMode(Class<?> testClass) {
            // An explicit -Drobolectric.graphicsMode is left untouched.
            if (System.getProperty("robolectric.graphicsMode") == null) {
                String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
                // Any OS name without mac or win counts as linux, and any arch other than
                // aarch64/arm64 as x86_64, so a path is always formed, e.g.
                // native/linux/x86_64/librobolectric-nativeruntime.so on Linux.
                os = os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux";
                String arch = System.getProperty("os.arch").matches("aarch64|arm64") ? "aarch64" : "x86_64";
                String lib = "native/" + os + "/" + arch + "/" + System.mapLibraryName("robolectric-nativeruntime");
                // The library is only looked up as a classpath resource, not loaded; its presence
                // alone selects NATIVE.
                boolean available = Runner.class.getClassLoader().getResource(lib) != null;
                System.setProperty("robolectric.graphicsMode", available ? "NATIVE" : "LEGACY");
            }
            return testClass;
        }
    }

    private static StandInCloud cloud;

    @BeforeClass
    public static void startCloud() {
        cloud = new StandInCloud();
        String url = cloud.start(0);
        System.setProperty("belderix.baseUrl", url);
        System.out.println("== Stand-in cloud: " + url);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers");
        // Applied before any activity is built, so the first page lays out with these qualifiers.
        if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);

        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no MAIN/LAUNCHER activity; a
        // non-empty launch.activity replaces it either way.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activityName = System.getProperty("launch.activity");
        if (activityName != null && !activityName.isEmpty()) {
            intent = new Intent().setClassName(app, activityName);
        }
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== Application: " + app.getClass().getName());
        System.out.println("== Activity: " + cls.getName());

        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // what those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A page that hands over at once (e.g. the launcher opening the country picker): show the next one.
        Intent next;
        // Only pages already finishing are followed, and only while they started another. The
        // first page that stays, or that finishes without starting one, is the one dumped. The
        // assignment in the condition consumes each started intent.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== Opens: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The decor view spans the whole window, so the printed size is the window's.
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + root.getWidth() + "x" + root.getHeight() + " px, visible texts:");
        dump(root, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog already dismissed; such a dialog is left out of both
        // the dump and the screenshot.
        if (dialog != null && !dialog.isShowing()) dialog = null;
        if (dialog != null) {
            System.out.println("== Dialog, visible texts:");
            dump(dialog.getWindow().getDecorView(), 0);
        }

        GraphicsMode.Mode mode = ConfigurationRegistry.get(GraphicsMode.Mode.class);
        // Drawing into a Bitmap needs the native graphics runtime, so the PNG is written only in
        // NATIVE mode.
        if (mode == GraphicsMode.Mode.NATIVE) {
            // launch.screenshot overrides the path; FileOutputStream creates no directories, so
            // the default path needs target to exist.
            File png = new File(System.getProperty("launch.screenshot", "target/screenshot.png"));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null) {
                View top = dialog.getWindow().getDecorView();
                // A colour wash is painted over the page, and the dialog is then drawn centred on
                // top. E.g. a 1080x2400 window and a 900x600 dialog translate by (90, 900).
                canvas.drawColor(0x99000000);
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        } else {
            System.out.println("== No screenshot: graphics mode " + mode + " (NATIVE needs a native runtime for this OS/CPU)");
        }
    }

    private static void dump(View view, int depth) {
        // Hidden or off-screen views are skipped with their whole subtree, so only text a user
        // could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Resource ids carry their package in the top byte. A zero top byte means an id made at
        // runtime, which has no entry name, so no #name is printed for it.
        String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : "#" + resourceName(view);
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Indents two spaces per level, counted from the decor view.
                System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + id + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
        }
    }

    private static String resourceName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
