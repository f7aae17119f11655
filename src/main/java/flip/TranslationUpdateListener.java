package flip;

import android.animation.ValueAnimator;

import me.wangyuwei.flipshare.FlipShareView;

/**
 * Moves the whole menu by the animated offset. index names the row whose animation drives it
 * (the app passes 0); the offset applies to all rows.
 */
public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FlipShareView view;
    public final int index;

    public TranslationUpdateListener(FlipShareView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.translation = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
