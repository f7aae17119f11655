/*
 * Writes each animated value to the view's single shared translation and redraws; the index
 * argument is accepted but not stored.
 */
package flip;

import android.animation.ValueAnimator;

import me.wangyuwei.flipshare.FlipShareView;

/**
 * Moves the whole menu by the animated offset; it applies to all rows, whatever the index.
 */
public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FlipShareView view;

    public TranslationUpdateListener(FlipShareView view, int index) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        view.translation = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
