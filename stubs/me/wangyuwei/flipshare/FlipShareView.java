/*
 * Stand-in for me.wangyuwei.flipshare.FlipShareView (the FlipShare library, served by no registry),
 * with the fields the app reads: animType, itemDuration (ms), items, animatorSets (one AnimatorSet
 * per item). Plain: it lies over the window's decor view and draws the items as text
 * rows next to the anchor; each row opens as its rotation (set by the app's animators) goes from
 * -90 to 0 degrees. A tap on row n calls onItemClick(n); any tap then removes the view and calls
 * dismiss().
 */
package me.wangyuwei.flipshare;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flip.ShareItem;

public class FlipShareView extends View {

    public interface OnFlipClickListener {
        default void onItemClick(int position) {
        }

        default void dismiss() {
        }
    }

    public int animType = 1;
    public int itemDuration = 300;
    public ArrayList<ShareItem> items = new ArrayList<>();
    public ArrayList<AnimatorSet> animatorSets = new ArrayList<>();
    // offset of the whole menu in dp, set by flip.TranslationUpdateListener
    public float translation;
    // rotation of each row in degrees (-90 closed, 0 open), set by flip.RotationUpdateListener
    public float[] rotations = new float[0];

    final View anchor;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int separateLineColor = 0x00000000;
    OnFlipClickListener listener;

    public FlipShareView(Context context, Window window, View anchor) {
        super(context);
        this.anchor = anchor;
        ((FrameLayout) window.getDecorView()).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShareItemList(List<ShareItem> items) {
        this.items.clear();
        this.items.addAll(items);
        rotations = new float[this.items.size()];
        Arrays.fill(rotations, -90f);
        invalidate();
    }

    public void setItemDuration(int duration) {
        this.itemDuration = duration;
    }

    public void setAnimType(int type) {
        this.animType = type;
    }

    public void setSeparateLineColor(int color) {
        this.separateLineColor = color;
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        this.listener = listener;
    }

    // the rows' places in this view: below the anchor, or above it when they do not fit below
    RectF[] rows() {
        float density = getResources().getDisplayMetrics().density;
        float rowHeight = 48 * density;
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        anchor.getLocationInWindow(at);
        float left = at[0] - own[0];
        float width = Math.max(anchor.getWidth(), 160 * density);
        if (left + width > getWidth()) {
            left = Math.max(0, getWidth() - width);
        }
        float top = at[1] - own[1] + anchor.getHeight();
        if (top + rowHeight * items.size() > getHeight()) {
            top = at[1] - own[1] - rowHeight * items.size();
        }
        top += translation * density;
        RectF[] rects = new RectF[items.size()];
        for (int n = 0; n < rects.length; n++) {
            rects[n] = new RectF(left, top + n * rowHeight, left + width, top + (n + 1) * rowHeight);
        }
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF[] rects = rows();
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        for (int n = 0; n < rects.length; n++) {
            RectF r = rects[n];
            float open = n < rotations.length ? (float) Math.cos(Math.toRadians(rotations[n])) : 1f;
            canvas.save();
            canvas.scale(1f, open, r.centerX(), r.centerY());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(items.get(n).color);
            canvas.drawRect(r, paint);
            paint.setColor(0xFFFFFFFF);
            String title = items.get(n).title == null ? "" : items.get(n).title;
            canvas.drawText(title, r.left + 16 * density, r.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            paint.setColor(separateLineColor);
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        RectF[] rects = rows();
        OnFlipClickListener l = listener;
        for (int n = 0; n < rects.length; n++) {
            if (rects[n].contains(event.getX(), event.getY())) {
                if (l != null) {
                    l.onItemClick(n);
                }
                break;
            }
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (l != null) {
            l.dismiss();
        }
        return true;
    }
}
