package app.menu2;

import android.animation.Animator;

import app.runtime.Checks;

/**
 * Clears the play button's transient state when its animation ends, letting RecyclerView recycle
 * the row again; the other callbacks only check their argument.
 */
public final class ResetTransientStateListener implements Animator.AnimatorListener {
    final RingtoneListAdapter.RingtoneViewHolder holder;

    @Override
    public void onAnimationCancel(Animator animation) {
        Checks.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Checks.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Checks.checkNotNullParameter(animation, "animation");
    }

    ResetTransientStateListener(RingtoneListAdapter.RingtoneViewHolder ringtoneViewHolder) {
        this.holder = ringtoneViewHolder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Checks.checkNotNullParameter(animation, "animation");
        this.holder.getPlayStopButton().setHasTransientState(false);
    }
}
