/*
 * Runs the launch screen that keeps the user from MainActivity until ads are handled and, for
 * first-run EU users, until a consent dialog is accepted. onCreate either shows the dialog or
 * calls initAds directly, and the dialog's OK button saves consent and then calls initAds. initAds
 * starts a timeout, the Lottie animation and MobileAds initialization, and initialization then
 * loads native ads and the open ad. The callbacks, the timeout and the animation listener share
 * the flags nativeAdLoaded, openAdFinished and continueShown. The continue button appears once
 * both ad flags are set and the animation has stopped, or when the timeout finds the ads
 * unfinished, and tapping it shows the open ad before moving on to MainActivity.
 */
package com.eldaza.apps;

import app.menu.ViewIds;
import app.menu.Timeouts;

import android.animation.Animator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.airbnb.lottie.LottieAnimationView;
import com.bestappsfree.musicringtonesfreedownload.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ads.EuChecker;
import app.ads.MediaUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Splash extends AppCompatActivity {

    /**
     * Used as the Context for the intent that starts MainActivity.
     */
    private final Context context = this;
    /**
     * Set to true in loadNextAd once the native ad counter reaches its threshold and never reset,
     * so this half of areAdsReady stays true afterwards.
     */
    private boolean nativeAdLoaded;
    /**
     * Guards showContinueButton so the button is revealed at most once, whether the timeout, the
     * animation end or an ad callback gets there first.
     */
    private boolean continueShown;
    /**
     * Set to true in the onStart callback passed to RootApplication.loadAd and never reset.
     */
    private boolean openAdFinished;
    private AdLoader adLoader;
    /**
     * Counts native ad results of both kinds, since loads and failures each go through loadNextAd.
     */
    private int nativeAdLoadCount;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Caches views by id so repeated lookups skip findViewById; a null result is not stored, so a
     * missing view is searched for again on the next call.
     */
    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RootApplication.Companion.releaseAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen runs before super.onCreate, as the androidx splash screen API
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Set immersive fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );

        // Hide continue button initially
        findViewCached(ViewIds.continueButton).setVisibility(View.GONE);

        // Handle continue button click
        findViewCached(ViewIds.continueButton).setOnClickListener(
                view -> onContinueClicked(this, view)
        );

        // Reset main activity return status
        MediaUtils.INSTANCE.resetMainActivityReturns(this);

        // Ask for consent before loading ads when required
        if (needsConsent()) {
            // Ads start only after the user accepts, because onConsentAccepted is what calls
            // initAds on this path.
            showConsentDialog();
        } else {
            initAds();
        }

    }
    /**
     * Finishing after starting MainActivity removes the splash screen from the back stack, so back
     * from MainActivity doesn't return here.
     */
    private void goToNextActivity() {
        Log.d("appdebug", "Go to next activity");
        Intent i = new Intent(context, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Hides the button first so it can't be tapped again while the ad shows, and moves on only
     * when RootApplication reports the ad is complete; if the application is not a
     * RootApplication, nothing further happens.
     */
    private void onContinueClicked(Splash splash, View view) {
        splash.findViewCached(ViewIds.continueButton).setVisibility(View.GONE);

        Application application = splash.getApplication();
        RootApplication rootApplication = application instanceof RootApplication ? (RootApplication) application : null;

        if (rootApplication != null) {
            rootApplication.showAd(splash, new RootApplication.OnShowAdCompleteListener() {
                @Override
                public void onComplete() {
                    proceedToMain(splash);
                }
            });
        }
    }

    private static final void proceedToMain(Splash splash) {
        splash.goToNextActivity();
    }
    /**
     * A missing isFirstRun preference counts as a first run, so consent is asked until
     * onConsentAccepted stores false, and then only if EuChecker reports an EU user.
     */
    private boolean needsConsent() {
        SharedPreferences prefs = getSharedPreferences("CookiesConsent", MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean("isFirstRun", true);
        return firstRun && EuChecker.instance.isEuUser(Splash.this);
    }

    /**
     * The dialog can't be cancelled, so its OK button is the only way on; its views are looked up
     * after show() because the dialog's content exists only once it is shown.
     */
    private void showConsentDialog() {
        AlertDialog roundedDialog = new MaterialAlertDialogBuilder(this, R.style.RoundedMaterialAlertDialog)
                .setView(R.layout.dialog_gdpr)
                .setCancelable(false)
                .show();

        TextView contentText = roundedDialog.findViewById(R.id.dialogText);
        if (contentText != null) {
            contentText.setText(R.string.dialogContent);
        }

        TextView linkText = roundedDialog.findViewById(R.id.dialogText);
        if (linkText != null) {
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        Button okButton = roundedDialog.findViewById(R.id.dialogButtonOk);
        if (okButton != null) {
            okButton.setOnClickListener(view -> onConsentAccepted(roundedDialog, this, view));
        }
    }

    private static final void onConsentAccepted(AlertDialog roundedDialog, Splash splash, View it) {
        roundedDialog.dismiss();

        // This must stay the same file and key that needsConsent reads.
        SharedPreferences prefs = splash.getSharedPreferences("CookiesConsent", MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later needsConsent in this process already reads false.
        prefs.edit()
                .putBoolean("isFirstRun", false)
                .apply();

        // Initialize ads after consent
        splash.initAds();
    }

    /**
     * Three independent paths then race to reveal the continue button: the timeout, the animation
     * end and the ad callbacks; continueShown lets only the first one take effect.
     */
    private void initAds() {
        // This Splash screen has a set time to load if we are still unable to show ad then
        // show the continue button to SKIP the ad
        new Handler(Looper.getMainLooper()).postDelayed(() -> onAdLoadTimeout(this), Timeouts.getTimeoutMs());

        // Show progress
        ((LottieAnimationView) findViewCached(ViewIds.lottieView)).addAnimatorListener(animatorListener);
        ((LottieAnimationView) findViewCached(ViewIds.lottieView)).playAnimation();
        // The progress bar stays visible until showContinueButton hides it.
        findViewCached(ViewIds.progressBar).setVisibility(View.VISIBLE);

        // Initialize Mobile Ads
        MobileAds.initialize(RootApplication.Companion.getApplicationInstance(), initializationStatus -> onAdsInitialized(this, initializationStatus));

    }

    /**
     * Example: if the open ad finished but native ads had not when the delay ran out, areAdsReady
     * is false and the button appears anyway; if both had finished but the animation is still
     * playing, nothing happens here and onAnimationEnd shows the button later.
     */
    private static final void onAdLoadTimeout(Splash splash) {
        if (!splash.isFinishing() && !splash.continueShown) {
            if (!splash.areAdsReady()) {
                Log.d("appdebug", "Ads did not finished loading in MAX_AD_LOADING_TIME");
                splash.showContinueButton();
            }
        }
    }

    /**
     * Native ads and the open ad are requested one after the other without waiting on each other;
     * the initialization status itself is not inspected.
     */
    private static final void onAdsInitialized(Splash splash, InitializationStatus it) {
        splash.loadNativeAds();
        // Load the open ad via RootApplication
        Application application = splash.getApplication();
        RootApplication rootApplication = application instanceof RootApplication ? (RootApplication) application : null;

        if (rootApplication != null) {
            rootApplication.loadAd(splash, new MediaUtils.ScanCallback() {
                @Override
                public void onStart() {
                    // A finishing activity ignores the callback, so a late result doesn't touch a
                    // closing screen.
                    if (splash.isFinishing()) return;

                    Log.d("appdebug", "openAdFinished: Callback called");
                    splash.openAdFinished = true;
                    Log.d("appdebug", "openAdFinished: isAllAdsDone = " + splash.areAdsReady());

                    // The button waits for the animation: while it is still playing, the animator
                    // listener's onAnimationEnd shows the button instead.
                    if (!((LottieAnimationView) splash.findViewCached(ViewIds.lottieView)).isAnimating() && splash.areAdsReady()) {
                        splash.showContinueButton();
                    }
                }
            });
        }
    }

    /**
     * Every result of the request, success or failure, is routed to loadNextAd, which decides when
     * native ads count as loaded.
     */
    private final void loadNativeAds() {
        Log.d("appdebug", "loadNativeAds: STARTED");
        // Clear the list from previous ads if any.
        RootApplication.Companion.getNativeAds().clear();

        // Set the ad loader AND ensure the new ads keep coming even if an ad fail to load.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_id))
                .forNativeAd(ad -> onNativeAdLoaded(this, ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("appdebug", "The previous native ad failed to load. Attempting to load another.");
                        loadNextAd();
                    }
                }) // <- CLOSES THE LISTENER
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()
                ); // <- CLOSES THE BUILDER CHAIN

        // Build the loader
        adLoader = builder.build();

        // Make the request
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Handle when native ad is loaded successfully.
     */
    private static final void onNativeAdLoaded(Splash splash, NativeAd nativeAd) {
        // Add ad to list.
        RootApplication.Companion.getNativeAds().add(nativeAd);
        // The ad is stored before loadNextAd, so the shared list already holds it when the ready
        // flag is set.
        splash.loadNextAd();
    }
    /**
     * Load the next ad.
     */
    public final void loadNextAd() {
        // Once the activity is finishing it stops counting and never shows the button from here.
        if (isFinishing()) {
            return;
        }

        // The counter starts at 0, so the first result raises it to 1, meets the threshold of 1
        // and marks native ads as loaded, even when that result was a failure.
        this.nativeAdLoadCount++;
        if (this.nativeAdLoadCount >= 1) {
            this.nativeAdLoaded = true;
            Log.d("appdebug", "loadNextAd: Native Ads are loaded");

            if (!((LottieAnimationView) findViewCached(ViewIds.lottieView)).isAnimating() && areAdsReady()) {
                showContinueButton();
            }
            return;
        }

        // Load the next ad from the adLoader.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Show the button to continue to the main screen.
     */
    public final void showContinueButton() {
        // The early return makes repeated calls from the timeout, animation and ad paths harmless,
        // showing the button only once.
        if (isFinishing() || continueShown) {
            return;
        }

        continueShown = true;
        Log.d("appdebug", "showContinueButton: Called");

        findViewCached(ViewIds.continueButton).setVisibility(View.VISIBLE);
        findViewCached(ViewIds.progressBar).setVisibility(View.GONE);

    }

    /**
     * Both flags are only ever set to true, so once this returns true it keeps returning true.
     */
    private boolean areAdsReady() {
        return openAdFinished && nativeAdLoaded;
    }

    /**
     * Built together with the activity, so it already exists when initAds attaches it; its end
     * callback reveals the button when the ads finish before the animation does.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.d("appdebug", "Animation start");
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d("appdebug", "onAnimationEnd: isAllAdsDone = "+ areAdsReady());
            if (areAdsReady()) {
                showContinueButton();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Log.d("appdebug", "Animation canceled");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Log.d("appdebug", "Animation repeat");
        }
    };
}
