package d7;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sets a view's alpha to the animated value (a keyboard key fading back in).
 */
public class FadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public View view;

    public FadeInUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setAlpha((float) animation.getAnimatedValue());
    }
}
