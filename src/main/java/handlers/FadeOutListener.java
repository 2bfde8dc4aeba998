package handlers;

import android.animation.Animator;
import android.widget.TextView;

/**
 * Ends a fade-out: puts the new text in and fades the view back in over the given time.
 */
public final class FadeOutListener implements Animator.AnimatorListener {
    public final TextView textView;
    public final String value;
    public final int duration;

    public FadeOutListener(TextView textView, String value, int duration) {
        this.textView = textView;
        this.value = value;
        this.duration = duration;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.textView.setText(this.value);
        this.textView.animate().setDuration(this.duration).setListener(null).alpha(1f);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
