package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.ads.AdFetcher;

import com.airbnb.lottie.LottieTask;
import com.eldaza.apps.MediaPlayerReceiver;
import com.eldaza.apps.RootApplication;
import com.eldaza.apps.data.RingtonesDB;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Robolectric keeps the app's static state from one test to the next: this clears it, and waits
 * for values that background threads deliver to the main looper.
 */
public final class AppState {
    private AppState() {
    }

    public static void reset() throws Exception {
        Field instance = RingtonesDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RingtonesDB db = (RingtonesDB) instance.get(null);
        if (db != null) {
            db.close();
        }
        instance.set(null, null);
        Field player = MediaPlayerReceiver.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(null, null);
        AdFetcher.companion.setInterstitialAd(null);
        RootApplication.setAdShowing(false);
        MobileAds.setNoFill(false);
        MobileAds.setUnanswered(false);
        // Lottie loads its animations on a thread pool; loading in place keeps the order fixed
        LottieTask.EXECUTOR = Runnable::run;
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            fail("the condition was never met");
        }
    }

    public static <T> T await(LiveData<T> liveData, Predicate<T> until) throws InterruptedException {
        liveData.observeForever(value -> { });
        until(() -> liveData.getValue() != null && until.test(liveData.getValue()));
        return liveData.getValue();
    }
}
