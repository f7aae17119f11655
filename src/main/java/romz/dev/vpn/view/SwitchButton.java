/*
 * Custom Checkable View. onSizeChanged sets the geometry, with each knob centre one radius in from
 * its end. applyState snaps viewState to checked or unchecked. The shared valueAnimator blends
 * viewState from beforeState toward afterState, which the posted VpnTask fills in. onDraw reads
 * only viewState, so whatever last wrote it decides what appears.
 */
package romz.dev.vpn.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import app.tunnel.VpnTask;
import widget.SwitchState;

/**
 * A two-state switch: a rounded track with a round knob. Touch down posts VpnTask type 8, which
 * animates viewState from beforeState to afterState; lifting the finger toggles the state.
 */
public class SwitchButton extends View implements Checkable {
    public boolean checked;
    // 0 idle, 1 pending-drag animation running
    public int animateState = 0;
    // true while a finger is down
    public boolean touching = false;
    public final SwitchState beforeState = new SwitchState();
    public final SwitchState afterState = new SwitchState();
    public final SwitchState viewState = new SwitchState();
    public int checkedColor = Color.rgb(0x4C, 0xAF, 0x50);
    public int uncheckedColor = Color.LTGRAY;
    public float checkedButtonX;
    public float uncheckedButtonX;
    public float viewRadius;
    /**
     * One animator is reused for every move. Its 0-to-1 value is a blend factor, not a position.
     */
    public final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public SwitchButton(Context context) {
        super(context);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(a -> {
            float f = (Float) a.getAnimatedValue();
            // Linear blend: with before 20, after 80 and f = 0.25, the knob sits at 20 + 60 × 0.25
            // = 35.
            viewState.buttonX = beforeState.buttonX + (afterState.buttonX - beforeState.buttonX) * f;
            viewState.radius = beforeState.radius + (afterState.radius - beforeState.radius) * f;
            // ArgbEvaluator blends each colour channel separately. lineColor is not animated; only
            // applyState sets it.
            viewState.stateColor = (Integer) argbEvaluator.evaluate(f, beforeState.stateColor, afterState.stateColor);
            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the cancel in
                // setChecked sets animateState back to 0.
                animateState = 0;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height of 40 gives radius 20, so in a view 100 wide the knob centre is at 20 unchecked
        // and 80 checked.
        viewRadius = h / 2f;
        uncheckedButtonX = viewRadius;
        checkedButtonX = w - viewRadius;
        // A size change snaps the view to the current checked state.
        applyState();
    }

    public void applyState() {
        viewState.buttonX = checked ? checkedButtonX : uncheckedButtonX;
        viewState.stateColor = checked ? checkedColor : uncheckedColor;
        viewState.lineColor = viewState.stateColor;
        viewState.radius = viewRadius;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // The 100 ms delay tells a press from a tap. The tests expect the task to start
                // the animation only if the finger is still down.
                postDelayed(new VpnTask(this, 8), 100);
                return true;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Release always toggles, however far the animation got. toggle goes through
                // setChecked, which cancels the animation.
                toggle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                return true;
        }
        // Every other action, such as a move, is consumed too, so the parent never receives this
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(viewState.stateColor);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), viewRadius, viewRadius, paint);
        paint.setColor(Color.WHITE);
        // The knob is drawn at 80% of the current radius, centred vertically.
        canvas.drawCircle(viewState.buttonX, getHeight() / 2f, viewState.radius * 0.8f, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        // Cancelling before the snap stops a pending animation frame from overwriting the snapped
        // state.
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        this.checked = checked;
        applyState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
