/*
 * Custom View that draws a ring. onDraw turns progress (0 to 100) into a sweep angle each time it
 * draws. setProgressWithAnimation moves progress through a ValueAnimator that calls invalidate on
 * every frame, so each frame redraws.
 */
package romz.dev.vpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress 0..100 as an arc drawn clockwise from the top over a grey track.
 */
public class CircleProgressBar extends View {
    public float progress = 0;
    /**
     * The constructor copies this value into both paints. Changing it later alters only the inset
     * in onDraw, not the stroke width.
     */
    public float strokeWidth = 12;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public ValueAnimator animator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    /**
     * Moves the arc from the current progress to the new one over one second.
     */
    public void setProgressWithAnimation(float value) {
        if (animator != null) {
            // Cancelling first stops two animators from writing progress at once. The new
            // animation starts from wherever the old one stopped.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, value);
        animator.setDuration(1000);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the thick line stays inside the view and is not cut off at
        // the edges.
        float half = strokeWidth / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is twelve o'clock, and the sweep is 360 × progress / 100: progress 25 gives
        // 90 degrees, a quarter turn clockwise. In a view that is not square, the ring becomes an
        // oval.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
    }
}
