/*
 * Drives the real start-up path instead of building a known activity. launch() turns an intent
 * into its activity class, sets it up and lets both main-looper and background work run; capture()
 * renders a screen to a file after print() dumps its visible texts. A consent dialog, when
 * showing, is answered before the splash is examined.
 */
package com.eldaza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestappsfree.musicringtonesfreedownload.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, under Robolectric (the Android host here): the launcher
 * activity that the manifest names, with the manifest's application class. It waits for the
 * splash's Continue button, taps it and reaches MainActivity, printing what each screen shows and
 * saving a PNG of it under target/screens. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog consent = ShadowDialog.getLatestDialog();
        // getLatestDialog returns null when no dialog was shown, so both checks come before
        // tapping OK.
        if (consent != null && consent.isShowing()) {
            print("consent", consent.getWindow().getDecorView());
            consent.findViewById(R.id.dialogButtonOk).performClick();
        }
        View next = splash.findViewById(R.id.continueButton);
        // Polls in 100 ms steps of looper time, at most 100 times, giving the button up to 10
        // seconds of simulated time to appear.
        for (int i = 0; i < 100 && next.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Capturing before the assert keeps a screenshot of the splash even when the button never
        // appeared.
        capture("splash", splash);
        assertEquals("the splash's Continue button never appeared", View.VISIBLE, next.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull("tapping Continue opened no next screen", main);
        capture("main", launch(main));
    }

    private static Activity launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component named by the intent is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds advance the looper clock by 2 seconds in total, while the real sleeps give
        // background threads about a second to post their results back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return activity;
    }

    private static void capture(String name, Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        print(name + " (" + activity.getClass().getSimpleName() + ")", screen);
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory; mkdirs just returns false when the
        // directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(String name, View root) {
        System.out.println("== " + name);
        printTexts(root);
    }

    /**
     * Stops at any view that is not VISIBLE, so nothing inside a hidden or gone container prints;
     * button labels print too, since Button extends TextView.
     */
    private static void printTexts(View view) {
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
