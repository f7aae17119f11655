package callbacks;

import me.wangyuwei.flipshare.FlipShareView;

/**
 * The share-menu click listener AppUpdateListener is given to FlipShareView as; the items have
 * no action of their own, so the listener keeps the interface's default no-op methods.
 */
public interface UpdateFlowCallback extends FlipShareView.OnFlipClickListener {
}
