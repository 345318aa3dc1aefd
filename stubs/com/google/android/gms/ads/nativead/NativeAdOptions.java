/*
 * Stand-in for the mobile ads SDK (com.google.android.gms:play-services-ads), which no registry
 * here serves: ads are not rebuilt. Only the members the app calls; see MobileAds for how it
 * answers.
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
