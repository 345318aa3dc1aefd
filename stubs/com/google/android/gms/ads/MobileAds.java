/*
 * Stand-in for the mobile ads SDK (com.google.android.gms:play-services-ads), which no registry
 * here serves: ads are not rebuilt. Only the members the app calls; see MobileAds for how it
 * answers.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

/**
 * No network is used: every load answers on the main looper, with a placeholder ad, or with
 * "no fill" (code 3) once a test has called setNoFill(true), or never once it has called
 * setUnanswered(true). A full-screen ad reports that it is shown, then that it is dismissed.
 */
public class MobileAds {
    private static boolean noFill;
    private static boolean unanswered;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in only: a test's own call switches every later load to "no fill". */
    public static void setNoFill(boolean noFill) {
        MobileAds.noFill = noFill;
    }

    /** Stand-in only: a test's own call leaves every later load unanswered, as a lost request. */
    public static void setUnanswered(boolean unanswered) {
        MobileAds.unanswered = unanswered;
    }

    /** Stand-in only: answers a load with its ad, or with the no-fill error. */
    public static void answer(Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        if (unanswered) {
            return;
        }
        boolean fail = noFill;
        post(() -> {
            if (fail) {
                onFailed.accept(new LoadAdError(3, "No fill"));
            } else {
                onLoaded.run();
            }
        });
    }

    /** Stand-in only: a full-screen ad is shown, then dismissed on the next turn of the looper. */
    public static void present(FullScreenContentCallback callback) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            post(callback::onAdDismissedFullScreenContent);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
