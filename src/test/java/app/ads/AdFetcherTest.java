/*
 * Exercises ad loading through the shared AdFetcher.companion and through RootApplication's loadAd
 * and showAd, with MobileAds.setNoFill(true) making loads end without an ad. Each test starts from
 * AppState.reset(), and idle() runs the main-looper tasks that ad callbacks are posted to, so an
 * assert placed before idle() sees the state before any callback.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eldaza.apps.RootApplication;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppState;

@RunWith(RobolectricTestRunner.class)
public class AdFetcherTest {
    private final AdFetcher.AdFetcherCompanion fetcher = AdFetcher.companion;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Runs every task already due on Robolectric's main looper without advancing its clock; the
     * asserts below depend on whether they come before or after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedInterstitialLoadLeavesNone() {
        MobileAds.setNoFill(true);
        fetcher.loadInterstitial();
        idle();
        assertNull(fetcher.getInterstitialAd());
    }

    @Test
    public void appOpenAdAnswersOncePerLoadAndCompletesWhenDismissed() {
        RootApplication app = (RootApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        int[] answers = {0};
        MediaUtils.ScanCallback<Object> callback = new MediaUtils.ScanCallback<Object>() {
            @Override
            public void onStart() {
                answers[0]++;
            }
        };

        // Two loads made before the looper runs give one onStart between them; once idle() has let
        // an ad arrive, the third load answers at once without idling.
        app.loadAd(activity, callback);
        app.loadAd(activity, callback);
        idle();
        assertEquals(1, answers[0]);
        app.loadAd(activity, callback);
        assertEquals(2, answers[0]);

        boolean[] done = {false};
        // With an ad held, the listener is not run inside showAd; it runs only after the looper
        // does.
        app.showAd(activity, () -> done[0] = true);
        assertFalse(done[0]);
        idle();
        assertTrue(done[0]);
    }

    @Test
    public void withoutAnAppOpenAdTheListenerIsCalledAtOnce() {
        MobileAds.setNoFill(true);
        RootApplication app = (RootApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        int[] answers = {0};
        app.loadAd(activity, new MediaUtils.ScanCallback<Object>() {
            @Override
            public void onStart() {
                answers[0]++;
            }
        });
        idle();
        assertEquals(1, answers[0]);

        boolean[] done = {false};
        // With no ad loaded, the listener runs synchronously inside showAd, so no idle() is
        // needed.
        app.showAd(activity, () -> done[0] = true);
        assertTrue(done[0]);
    }
}
