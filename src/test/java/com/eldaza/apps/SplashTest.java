/*
 * Launches the Splash screen under Robolectric and checks four behaviours: an immersive,
 * action-bar-free screen with a one-time consent dialog in a European zone, a continue button that
 * appears once ads answer or a timeout passes, the main screen starting only after the looper runs
 * once continue is clicked, and back releasing the preloaded native ads. Each test starts from
 * reset app state and a New York default zone, and the JVM's own zone is put back afterwards.
 */
package com.eldaza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.ads.MediaUtils;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppState;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp changes the default, so restoreZone can
     * put back the JVM's zone; without it the Berlin or New York zone would carry into later test
     * classes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // A non-European default; only the consent test switches to Berlin, before it launches the
        // activity.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs everything due by then, which is how ad
        // answers posted to the main looper and the splash timers get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int visibility(Splash splash, int id) {
        return splash.findViewById(id).getVisibility();
    }

    @Test
    public void splashIsImmersiveAndAsksForConsentOnceInEurope() {
        // Raised before launch so that the later assertion of 0 shows the launch itself resets the
        // counter.
        MediaUtils.INSTANCE.incrementMainActivityReturns(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Splash splash = Robolectric.setupActivity(Splash.class);

        assertEquals(0, MediaUtils.INSTANCE.getMainActivityReturns(app));
        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertFalse(splash.getSupportActionBar().isShowing());
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(shadowOf(consent).isCancelable());
        // Nine seconds is past the roughly eight-second timeout measured in the timeout test, yet
        // continue stays hidden while consent is pending.
        idleFor(9000);
        assertEquals(View.GONE, visibility(splash, R.id.continueButton));

        consent.findViewById(R.id.dialogButtonOk).performClick();
        // Accepting stores isFirstRun=false in the CookiesConsent preferences, and that flag is
        // what the second launch below relies on.
        assertFalse(app.getSharedPreferences("CookiesConsent", 0).getBoolean("isFirstRun", true));
        idleFor(3000);
        assertEquals(View.VISIBLE, visibility(splash, R.id.continueButton));

        Robolectric.setupActivity(Splash.class);
        // The second launch shows no new dialog, so the latest dialog is still the first one.
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void continueAppearsOnceTheAdsAnsweredAndOpensTheMainScreenAfterTheOpenAppAd() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Ads answer on the main looper with no delay, so continue is already shown when setup
        // returns, with no idling.
        assertEquals(View.VISIBLE, visibility(splash, R.id.continueButton));
        assertEquals(View.GONE, visibility(splash, R.id.progressBar));

        splash.findViewById(R.id.continueButton).performClick();
        assertEquals(View.GONE, visibility(splash, R.id.continueButton));
        // Clicking alone starts nothing; MainActivity is started only once the looper has run,
        // after the open-app ad's callbacks.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAdAnswersContinueAppearsAfterTheTimeout() {
        // From here on, no ad load is ever answered, so only the timeout can reveal continue.
        MobileAds.setUnanswered(true);
        long start = SystemClock.uptimeMillis();
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Idles to 7900 ms after launch, measured from before setup. At that point continue is
        // still hidden. The next 200 ms brings the clock to 8100 ms, and continue is shown by
        // then, which puts the timeout between the two.
        idleFor(start + 7900 - SystemClock.uptimeMillis());
        assertEquals(View.GONE, visibility(splash, R.id.continueButton));
        idleFor(200);
        assertEquals(View.VISIBLE, visibility(splash, R.id.continueButton));
    }

    @Test
    public void backReleasesThePreloadedNativeAds() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Lets the posted native-ad answer arrive so that RootApplication's list holds a preloaded
        // ad.
        idleFor(100);
        NativeAd preloaded = RootApplication.Companion.getNativeAds().get(0);

        splash.onBackPressed();
        assertTrue(RootApplication.Companion.getNativeAds().isEmpty());
        // Back must both empty the shared list and leave the held ad with no headline.
        assertNull(preloaded.getHeadline());
    }
}
