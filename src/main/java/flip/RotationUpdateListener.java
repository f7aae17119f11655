/*
 * Per-row animator callback that copies the current animated value into that row's slot of the
 * view's rotations array and asks for a redraw.
 */
package flip;

import android.animation.ValueAnimator;

import me.wangyuwei.flipshare.FlipShareView;

/**
 * Stores the animated rotation of one row of the menu.
 */
public final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FlipShareView view;
    public final int index;

    public RotationUpdateListener(FlipShareView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Rows past the array's length are skipped, but the redraw still happens.
        if (index < view.rotations.length) {
            view.rotations[index] = (Float) animation.getAnimatedValue();
        }
        view.invalidate();
    }
}
