/*
 * Application entry point that keeps a static handle to itself, the shared list of preloaded
 * native ads and a global ad-showing flag. It also runs a single app-open ad through loading,
 * expiry and display. onCreate must run first: it fills the singleton, the native ad list and the
 * AppOpenAdManager that the lifecycle callback, loadAd and showAd all dereference. loadAd and
 * showAd forward to that manager, which keeps at most one ad, treats it as stale after four hours,
 * and starts a new load after each ad is dismissed or fails to show. The companion exposes the
 * static state, plus app exit and native ad cleanup.
 */
package com.eldaza.apps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import app.ads.AdFetcher;
import app.ads.MediaUtils.ScanCallback;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RootApplication extends Application implements Application.ActivityLifecycleCallbacks {
	
    /**
     * Set in onCreate and null before it, which getApplicationInstance turns into an exception.
     */
    private static RootApplication instance;
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    /**
     * Static flag, separate from AppOpenAdManager's isShowingAd; it is written through
     * setAdShowing and cleared by exitApp.
     */
    private static boolean isAdShowing;
	
	public static final RootApplication.RootApplicationCompanion Companion = new RootApplication.RootApplicationCompanion(null);

	/**
	 * Null until onCreate installs an empty list; getNativeAds throws while it is null.
	 */
	public static ArrayList<NativeAd> nativeAds;
	
	public static RootApplication getInstance() {
        return instance;
    }
	
	public static boolean isAdShowing() {
		return isAdShowing;
	}

	public static void setAdShowing(boolean adShowing) {
		isAdShowing = adShowing;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}
	
	@Override
	public void onActivityPaused(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}
	
	@Override
	public void onActivityResumed(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(bundle, "outState");
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		AppOpenAdManager appOpenAdManager = this.appOpenAdManager;
		if (appOpenAdManager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
		}
		// While an app-open ad is on screen, the previously recorded activity is kept.
		if (!appOpenAdManager.isShowingAd()) {
			this.currentActivity = activity;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The ad list and manager are created before lifecycle callbacks are registered, since
		// onActivityStarted dereferences the manager.
		Companion.setNativeAds(new ArrayList<NativeAd>());
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		this.appOpenAdManager = new AppOpenAdManager();

		registerActivityLifecycleCallbacks(this);
	}
	
	public final void loadAd(Activity activity, ScanCallback scanCallback) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		AppOpenAdManager appOpenAdManager = this.appOpenAdManager;
		if (appOpenAdManager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
		}
		appOpenAdManager.loadOpenAppAd(activity, scanCallback);
	}
	
	public final void showAd(Activity activity, RootApplication.OnShowAdCompleteListener onShowAdCompleteListener) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(onShowAdCompleteListener, "onShowAdCompleteListener");
		AppOpenAdManager appOpenAdManager = this.appOpenAdManager;
		if (appOpenAdManager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("appOpenAdManager");
		}
		appOpenAdManager.showAd(activity, onShowAdCompleteListener);
	}
	
	private final class AppOpenAdManager {
		
		/**
		 * Holds at most one loaded ad. It is cleared after being dismissed or failing to show, so
		 * each ad is shown once.
		 */
		private AppOpenAd appOpenAd;
		/**
		 * Guards against overlapping load requests; both load callbacks clear it.
		 */
		private boolean isLoadingAd;
		private boolean isShowingAd;
		/**
		 * Wall-clock milliseconds of the last successful load.
		 */
		private long loadTime;
		
		/**
		 * False when nothing is loaded or the ad is four hours old or more.
		 */
		private boolean isAdAvailable() {
			return this.appOpenAd != null && this.wasLoadTimeLessThanNHoursAgo(4L);
		}
		
		/**
		 * Example: numHours 4 allows 14,400,000 ms. An ad loaded 3 h 59 min ago (14,340,000 ms)
		 * still counts; one loaded exactly 4 h ago does not.
		 */
		private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
			long dateDifference = new Date().getTime() - this.loadTime;
			return dateDifference < (3600000L * numHours);
		}
		
		public final boolean isShowingAd() {
			return isShowingAd;
		}
		
		public final void setShowingAd(boolean showingAd) {
			isShowingAd = showingAd;
		}
		
		/**
		 * The callback's onStart runs at once if an ad is already available, or after a new load
		 * succeeds or fails, so the caller continues either way. A call made while a load is in
		 * flight returns without calling it.
		 */
		public final void loadOpenAppAd(Context context, ScanCallback scanCallback) {
			Intrinsics.checkNotNullParameter(context, "context");
			Log.d("appdebug", "loadOpenAppAd: STARTED");
			if (isLoadingAd || isAdAvailable()) {
				if (!isLoadingAd && isAdAvailable()) {
					if (scanCallback != null) {
						scanCallback.onStart();
					}
				}
				Log.d("appdebug", "loadAd: isLoadingAd || isAdAvailable() = " + (isLoadingAd || isAdAvailable()) + " RETURN");
				return;
			}
			isLoadingAd = true;
			AdRequest request = new AdRequest.Builder().build();
			Intrinsics.checkNotNullExpressionValue(request, "Builder().build()");
			// The ad unit ID comes from a string resource. Both callbacks clear isLoadingAd before
			// notifying, so a follow-up call can load again.
			AppOpenAd.load(context, context.getString(R.string.open_app_ad_id), request, 1, new AppOpenAd.AppOpenAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
					Log.d("appdebug", "onOpenAppFailedToLoad: " + loadAdError.getMessage());
					isLoadingAd = false;
					if (scanCallback != null) {
						scanCallback.onStart();
					}
				}
				@Override
				public void onAdLoaded(AppOpenAd appOpenAd) {
					Intrinsics.checkNotNullParameter(appOpenAd, "ad");
					Log.d("appdebug", "onOpenAppAdLoaded.");
					AppOpenAdManager.this.appOpenAd = appOpenAd;
					isLoadingAd = false;
					loadTime = new Date().getTime();
					if (scanCallback != null) {
						scanCallback.onStart();
					}
				}
			});
		}
		
		/**
		 * The listener fires once for each call that gets past the first check: immediately when
		 * no fresh ad exists, or when the shown ad closes or fails. If an ad is already showing,
		 * nothing is called.
		 */
		public final void showAd(Activity activity, final RootApplication.OnShowAdCompleteListener onShowAdCompleteListener) {
			Intrinsics.checkNotNullParameter(activity, "activity");
			Intrinsics.checkNotNullParameter(onShowAdCompleteListener, "onShowAdCompleteListener");
			if (isShowingAd) {
				Log.d("AppOpenAdManager", "The app open ad is already showing.");
				return;
			}
			if (!isAdAvailable()) {
				Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
				onShowAdCompleteListener.onComplete();
				// Starts a fresh load for next time, with no callback.
				loadOpenAppAd(activity, null);
				return;
			}
			Log.d("AppOpenAdManager", "Will show ad.");
			Intrinsics.checkNotNull(appOpenAd);
			appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Dropping the used ad makes isAdAvailable false, so the reload below is not
					// skipped.
					appOpenAd = null;
					setShowingAd(false);
					Log.d("AppOpenAdManager", "on APPOpenAd DismissedFullScreenContent.");
					onShowAdCompleteListener.onComplete();
					loadOpenAppAd(activity, null);
				}
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Intrinsics.checkNotNullParameter(adError, "adError");
					appOpenAd = null;
					setShowingAd(false);
					Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
					onShowAdCompleteListener.onComplete();
					loadOpenAppAd(activity, null);
				}
				@Override
				public void onAdShowedFullScreenContent() {
					Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
				}
			});
			// Marked before show() so a second showAd during display returns early.
			isShowingAd = true;
			Intrinsics.checkNotNull(appOpenAd);
			appOpenAd.show(activity);
		}
	}

	public static final class RootApplicationCompanion {
		
		/**
		 * Throws if onCreate has not yet stored the instance.
		 */
		public RootApplication getApplicationInstance() {
			RootApplication rootApplication = RootApplication.getInstance();
			if (rootApplication == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mContext");
			}
			return rootApplication;
		}
		
		public ArrayList<NativeAd> getNativeAds() {
			ArrayList<NativeAd> ads = RootApplication.nativeAds;
			if (ads != null) {
				return ads;
			}
			Intrinsics.throwUninitializedPropertyAccessException("nativeAdsList");
			return null;
		}

		public void setNativeAds(ArrayList<NativeAd> arrayList) {
			Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
			RootApplication.nativeAds = arrayList;
		}

		public boolean isAdShowing() {
			return RootApplication.isAdShowing();
		}

		public void setAdShowing(boolean adShowing) {
			RootApplication.setAdShowing(adShowing);
		}
		
		/**
		 * Clears the shared ad state, then ends the process. The throw after System.exit runs only
		 * if exit ever returns.
		 */
		public final void exitApp() {
			setAdShowing(false);
			AdFetcher.companion.setInterstitialAd(null);
			System.exit(0);
			throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
		}

		/**
		 * Destroys the native ads preloaded by the splash and empties their list.
		 */
		public final void releaseAds() {
			ArrayList<NativeAd> ads = getNativeAds();
			for (NativeAd ad : ads) {
				ad.destroy();
			}
			// The same list object is emptied rather than replaced, so anyone holding it sees no
			// destroyed ads.
			ads.clear();
		}

		private RootApplicationCompanion() {
		}
		
		public RootApplicationCompanion(DefaultConstructorMarker marker) {
			this();
		}

	}
	
	/**
	 * Called back once the app-open ad step is over, whether the ad was shown or skipped.
	 */
	public interface OnShowAdCompleteListener {
		void onComplete();
	}

}
