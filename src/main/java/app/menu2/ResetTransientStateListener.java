/*
 * Clears the transient-state flag that RingtoneListAdapter sets on a selected row's play/stop
 * button once that button's animation reports its end, then detaches itself. The other callbacks
 * only check their argument for null.
 */
package app.menu2;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class ResetTransientStateListener implements Animator.AnimatorListener {
    /**
     * The row whose play/stop button had transient state set in bindRingtone.
     */
    final RingtoneListAdapter.RingtoneViewHolder holder;

    @Override
    public void onAnimationCancel(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    ResetTransientStateListener(RingtoneListAdapter.RingtoneViewHolder ringtoneViewHolder) {
        this.holder = ringtoneViewHolder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // Without this reset the button keeps reporting transient state after its animation stops.
        this.holder.getPlayStopButton().setHasTransientState(false);
        // Each bind adds a listener, so each one ends with its animation.
        animation.removeListener(this);
    }
}
