package app.menu;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The native-ad row of the ringtone list, and the listener AdFetcher reports its ad to: a loaded
 * ad fills the row and shows it, a failed load hides it.
 */
public final class NativeAdListener extends RecyclerView.ViewHolder {
    private final NativeAdView adView;
    private final TextView headlineView;

    public NativeAdListener(View itemView) {
        super(itemView);
        this.adView = itemView.findViewById(R.id.nativeAdView);
        this.headlineView = itemView.findViewById(R.id.adHeadline);
    }

    public void show() {
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the ad inside the row is hidden, so the row takes no height.
     */
    public void hide() {
        adView.setVisibility(View.GONE);
    }

    public void onAdLoaded(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
        show();
    }

    public void onAdFailed() {
        hide();
    }
}
