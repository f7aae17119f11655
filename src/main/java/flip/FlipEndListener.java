/*
 * Chains row animations: each row's listener holds its own index and, when its animation ends,
 * starts the set at the next index in the view's animatorSets.
 */
package flip;

import android.animation.Animator;

import me.wangyuwei.flipshare.FlipShareView;

/**
 * When one row's animation ends, starts the next row's, so the rows open one after another.
 */
public final class FlipEndListener implements Animator.AnimatorListener {
    public final FlipShareView view;
    public final int index;

    public FlipEndListener(FlipShareView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The last row has no successor, so the chain stops there; a cancelled animation does not
        // advance it.
        if (index + 1 < view.animatorSets.size()) {
            view.animatorSets.get(index + 1).start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
