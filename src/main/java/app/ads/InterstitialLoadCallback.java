package app.ads;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Writes each interstitial load result into AdFetcher's shared slot. A failure stores null, so the
 * next loadInterstitial call requests again.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void a(LoadAdError loadAdError) {
        super.a(loadAdError);
        Log.d("appdebug", "onAdLoaded: INTERSTITIAL FAILED TO LOAD");
        AdFetcher.companion.setInterstitialAd(null);
    }

    @Override
    public void b(InterstitialAd interstitial) {
        super.b(interstitial);
        Log.d("appdebug", "onAdLoaded: INTERSTITIAL LOADED");
        AdFetcher.companion.setInterstitialAd(interstitial);
    }

    InterstitialLoadCallback() {
    }
}
