/*
 * Receives the result of InterstitialAd.load started by AdFetcher's companion. On success it
 * stores the ad in the shared static field. On failure it sets that field to null, so the next
 * loadInterstitial call requests again.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d("appdebug", "onAdLoaded: INTERSTITIAL FAILED TO LOAD");
        AdFetcher.companion.setInterstitialAd(null);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitial) {
        super.onAdLoaded(interstitial);
        Log.d("appdebug", "onAdLoaded: INTERSTITIAL LOADED");
        AdFetcher.companion.setInterstitialAd(interstitial);
    }

    InterstitialLoadCallback() {
    }
}
