/*
 * Launches the app's launcher activity under Robolectric and reports what it shows. Runner sets
 * the graphics mode before Robolectric starts; start makes the activity visible through Host, runs
 * the clock for the seconds property, prints every visible non-empty text in the view tree and, in
 * native mode only, draws the decor view into a PNG.
 */
package com.quaradex.stefano.lapse2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric: the launcher activity from the manifest,
 * the clock run on a few seconds, then the texts on screen printed and the screen saved as
 * target/screen.png. Run by the README's start command; not a test.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /**
     * Draws with Robolectric's native graphics where its native runtime exists (x86_64 Linux and
     * Windows, macOS); elsewhere, as on Arm Linux, with its legacy graphics, which draw nothing.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(chooseGraphics(testClass));
        }

        private static Class<?> chooseGraphics(Class<?> testClass) {
            // Any macOS counts as native; elsewhere only the 64-bit x86 arch names amd64 and
            // x86_64 do.
            String os = System.getProperty("os.name").toLowerCase();
            String arch = System.getProperty("os.arch");
            boolean nativeRuntime = os.contains("mac") || arch.equals("amd64") || arch.equals("x86_64");
            // Runs as the argument to super, so the property is set before the runner is built;
            // start reads it again to decide whether to draw.
            System.setProperty("robolectric.graphicsMode", nativeRuntime ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so the activity is whatever the manifest
        // names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Host.show(Robolectric.buildActivity(launcher, launch).setup().get());
        // seconds is a Long system property; without it the clock runs 6000 ms.
        Host.run(Long.getLong("seconds", 6) * 1000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        printTexts(screen);
        if (!System.getProperty("robolectric.graphicsMode").equals("NATIVE")) {
            System.out.println("No screen image: Robolectric's native graphics are not available on this machine");
            return;
        }
        // Sized to the decor view's laid-out size; the target directory must exist for the file to
        // open.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so texts inside GONE or INVISIBLE parents are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
