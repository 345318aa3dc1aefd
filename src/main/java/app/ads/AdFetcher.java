/*
 * Loads native ads for one ad unit per instance and passes them to a listener. It also holds one
 * interstitial ad for the whole process in a static field. loadAd records the listener under a
 * lock, replays any cached native ad at once, builds the AdLoader lazily on the first request, and
 * asks for a new ad. The loader's callbacks store the ad and notify whichever listener is current
 * when the ad arrives. For the interstitial, loadInterstitial requests an ad only when none is
 * held, InterstitialLoadCallback writes the result through setInterstitialAd, and
 * showInterstitialIfNeeded decides when to show it.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.menu.NativeAdListener;
import com.eldaza.apps.RootApplication;
import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdFetcher {
    /**
     * Static, so all instances and the companion share it; only setInterstitialAd writes it.
     */
    private static InterstitialAd interstitialAd;

    public static final AdFetcher.AdFetcherCompanion companion = new AdFetcher.AdFetcherCompanion();

    private final NativeAdOptions adOptions;

    private final String adUnitId;

    private AdLoader adLoader;

    /**
     * Guards the listener swap and the loader creation and request in loadAd; the loader callbacks
     * read and write fields without taking it.
     */
    private final Object lock;

    /**
     * Holds the listener from the latest loadAd call, so a result for an earlier request reaches
     * the newer listener.
     */
    private NativeAdListener listener;

    /**
     * Holds the last delivered ad and is not cleared after delivery, so every later loadAd replays
     * it before asking for a new one.
     */
    private NativeAd nativeAd;

    public AdFetcher(String str) {
        this.lock = new Object();
        this.adUnitId = str;
        this.adOptions = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).setAdChoicesPlacement(3).build();
    }

    /**
     * Called from the forNativeAd lambda. It caches the ad before notifying, so a listener that
     * calls loadAd again gets this ad replayed.
     */
    private static final void onNativeAdLoaded(AdFetcher adFetcher, NativeAd ad) {
        adFetcher.nativeAd = ad;
        NativeAdListener currentListener = adFetcher.listener;
        if (currentListener != null)
            currentListener.onAdLoaded(ad);
        Log.d("AdFetcher", "App install ad added");
    }

    public final void loadAd(Context context, NativeAdListener nativeAdListener) {
        AdLoader newLoader;
        // A null context or listener returns with no state change and no callback.
        if (context == null || nativeAdListener == null)
            return;
        synchronized (this.lock) {
            this.listener = nativeAdListener;
            AdLoader currentLoader = this.adLoader;
            // When isLoading() on the existing loader returns true, the call only records the new listener
            // and returns without a new request.
            if (!(currentLoader != null && currentLoader.isLoading())) {
                // Hand out an already loaded ad right away, then load a fresh one
                NativeAd cachedAd = this.nativeAd;
                // For example, on a second call after the first ad has arrived, the new listener
                // gets the cached ad now and gets onAdLoaded again when the fresh ad loads.
                if (cachedAd != null) {
                    NativeAdListener currentListener = this.listener;
                    if (currentListener != null)
                        currentListener.onAdLoaded(cachedAd);
                }
                // The loader is built once, with the context and callbacks of the first call; the
                // context passed to later calls is ignored.
                if (this.adLoader == null) {
                    newLoader = new AdLoader.Builder(context, this.adUnitId).withNativeAdOptions(this.adOptions).forNativeAd(ad -> AdFetcher.onNativeAdLoaded(this, ad)).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("AdFetcher", AdErrorMessages.companion.getErrorMessage(loadAdError.getCode()));
                            NativeAdListener currentListener = AdFetcher.this.listener;
                            if (currentListener != null)
                                currentListener.onAdFailed();
                        }
                    }).build();
                    this.adLoader = newLoader;
                }
                AdLoader loader = this.adLoader;
                if (loader != null)
                    loader.loadAd(new AdRequest.Builder().build());
                return;
            }
            Log.d("AdFetcher", "AdFetcher is already loading an ad");
            return;
        }
    }

    public static final class AdFetcherCompanion {
        private AdFetcherCompanion() {
        }

        public final InterstitialAd getInterstitialAd() {
            return AdFetcher.interstitialAd;
        }

        public final void loadInterstitial() {
            RootApplication.RootApplicationCompanion rootApplication = RootApplication.Companion;
            // The field is only set when the load callback runs, so a second call made before the
            // first load finishes starts another request.
            if (getInterstitialAd() != null) {
                Log.d("appdebug", "onAdLoaded: INTERSTITIAL is ALREADY LOADED != null");
                return;
            }
            // Uses the application instance rather than an activity, and reads the ad unit ID from
            // string resources.
            InterstitialAd.load(rootApplication.getApplicationInstance(), rootApplication.getApplicationInstance().getString(R.string.interstitial_ad_id), new AdRequest.Builder().build(), new InterstitialLoadCallback());
        }

        public final void setInterstitialAd(InterstitialAd ad) {
            AdFetcher.interstitialAd = ad;
        }

        /**
         * Shows only when an ad is held and the return count is even. For example, counts 0, 2 and
         * 4 show it, while 1 and 3 do not. Returns true exactly when show(context) was called.
         */
        public final boolean showInterstitialIfNeeded(Activity context) {
            int noOfGetBackToMainActivity = MediaUtils.INSTANCE.getMainActivityReturns(context);
            Log.d("appdebug", "showInterstitialIfNeeded: noOfGetBackToMainActivity = " + noOfGetBackToMainActivity);
            // Only every second return to the main activity shows the interstitial
            if (getInterstitialAd() != null && (noOfGetBackToMainActivity % 2) == 0) {
                InterstitialAd heldAd = getInterstitialAd();
                if (heldAd != null) {
                    heldAd.show(context);
                }
                Log.d("appdebug", "showInterstitialIfNeeded: INTERSTITIAL NEEDS TO BE SHOWN");
                return true;
            }
            Log.d("appdebug", "showInterstitialIfNeeded: INTERSTITIAL WILL NOT BE SHOWN");
            return false;
        }
    }

}
