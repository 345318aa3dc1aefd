package app.menu;

import com.bestappsfree.musicringtonesfreedownload.R;

/**
 * The views of layout splash that Splash looks up.
 */
public final class ViewIds {
    public static final int continueButton = R.id.continueButton;
    public static final int lottieView = R.id.lottieView;
    public static final int progressBar = R.id.progressBar;

    private ViewIds() {
    }
}
