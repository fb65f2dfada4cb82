/*
 * Draws edge glows over its children as overscroll feedback on any of its four sides. A caller
 * reports a drag past an edge through pullGlows, which releases every glow, pulls the one for the
 * given side and posts a redraw. draw then paints each unfinished glow over the children after
 * turning the canvas onto that glow's edge, and keeps requesting frames while any glow is still
 * animating. The four glows are created in the constructor and shared by both methods.
 */
package com.valnevio.babygame.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnevio.babygame.base.GamesActivity;
import com.valnevio.babygame.util.Util;

public class OverScrollFrameLayout extends FrameLayout {
    /**
     * Side codes accepted by pullGlows; any other value pulls no glow.
     */
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private Context mContext;
    private EdgeEffectCompat mTopGlow, mLeftGlow, mRightGlow, mBottomGlow;

    public OverScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mTopGlow = new EdgeEffectCompat(context);
        mLeftGlow = new EdgeEffectCompat(context);
        mRightGlow = new EdgeEffectCompat(context);
        mBottomGlow = new EdgeEffectCompat(context);

        // The view has no size yet while it is being built, so the glows are sized to the display.
        // The cast requires this layout to be inflated inside a GamesActivity.
        final int width = Util.getDisplayMetrics((GamesActivity) mContext).widthPixels;
        final int height = Util.getDisplayMetrics((GamesActivity) mContext).heightPixels;
        mTopGlow.setSize(width, height);
        mBottomGlow.setSize(width, height);
        // Left and right glows are drawn on a rotated canvas, so their width runs along the view's
        // height.
        mLeftGlow.setSize(height, width);
        mRightGlow.setSize(height, width);
    }

    /**
     * Converts pixel distances to the fractions EdgeEffect expects. For LEFT, overscrollX 100 on a
     * 1000 px wide view and y 300 on a 600 px tall view give a pull of 0.1 at displacement 0.5.
     * RIGHT and BOTTOM negate the overscroll, so a negative overscroll pulls them.
     */
    public void pullGlows(float x, float overscrollX, float y, float overscrollY, int side) {
        // Every glow is released before the new pull, so a glow stays held only while pullGlows
        // keeps being called for its side.
        releaseGlows();

        boolean invalidate = false;
        switch (side) {
            case LEFT:
                ensureLeftGlow();
                float deltaDistance = overscrollX / getWidth();
                float displacement = y / getHeight();
                if (mLeftGlow.onPull(deltaDistance, displacement))
                    invalidate = true;
                break;
            case TOP:
                ensureTopGlow();
                // The displacement is mirrored here: x at a quarter of the width gives 0.75.
                if (mTopGlow.onPull(overscrollY / getHeight(), 1.f - x / getWidth()))
                    invalidate = true;
                break;
            case RIGHT:
                ensureRightGlow();
                if (mRightGlow.onPull(-overscrollX / getWidth(), 1.f - y / getHeight()))
                    invalidate = true;
                break;
            case BOTTOM:
                ensureBottomGlow();
                if (mBottomGlow.onPull(-overscrollY / getHeight(), x / getWidth()))
                    invalidate = true;
                break;
        }

        // A redraw is posted whenever there is any overscroll, even if onPull asked for none or
        // side matched no case.
        if (invalidate || overscrollX != 0 || overscrollY != 0)
            ViewCompat.postInvalidateOnAnimation(OverScrollFrameLayout.this);
    }

    private void releaseGlows() {
        boolean needsInvalidate = false;
        if (mLeftGlow != null) needsInvalidate = mLeftGlow.onRelease();
        if (mTopGlow != null) needsInvalidate |= mTopGlow.onRelease();
        if (mRightGlow != null) needsInvalidate |= mRightGlow.onRelease();
        if (mBottomGlow != null) needsInvalidate |= mBottomGlow.onRelease();
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Glows are painted after super.draw so they appear on top of the children.
        super.draw(canvas);

        boolean needsInvalidate = false;

        if (mLeftGlow != null && !mLeftGlow.isFinished()) {
            // Each glow draws along the top of its canvas, so the canvas is saved, turned onto the
            // glow's edge and then restored, letting the next glow start from the normal
            // orientation.
            final int restoreLeftCount = canvas.save();
            canvas.rotate(270);
            canvas.translate(-getHeight(), 0);

            if (mLeftGlow != null && mLeftGlow.draw(canvas))
                needsInvalidate = true;

            canvas.restoreToCount(restoreLeftCount);
        }

        if (mTopGlow != null && !mTopGlow.isFinished()) {
            final int restoreTopCount = canvas.save();

            if (mTopGlow != null && mTopGlow.draw(canvas)) {
                needsInvalidate = true;
            }

            canvas.restoreToCount(restoreTopCount);
        }

        if (mRightGlow != null && !mRightGlow.isFinished()) {
            final int restoreRightCount = canvas.save();
            final int width = getWidth();

            canvas.rotate(90);
            canvas.translate(0, -width);

            if (mRightGlow != null && mRightGlow.draw(canvas)) {
                needsInvalidate = true;
            }

            canvas.restoreToCount(restoreRightCount);
        }

        if (mBottomGlow != null && !mBottomGlow.isFinished()) {
            final int restoreBottomCount = canvas.save();

            canvas.rotate(180);
            canvas.translate(-getWidth(), -getHeight());

            if (mBottomGlow != null && mBottomGlow.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreBottomCount);
        }

        // A glow whose draw returns true is still animating, so another frame is requested to keep
        // it moving.
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Like the other ensure methods, this creates a glow only when its field is null, sizing it
     * from the measured size rather than the display.
     */
    void ensureLeftGlow() {
        if (mLeftGlow == null) {
            mLeftGlow = new EdgeEffectCompat(getContext());
            mLeftGlow.setSize(getMeasuredHeight(), getMeasuredWidth());
        }
    }

    void ensureRightGlow() {
        if (mRightGlow == null) {
            mRightGlow = new EdgeEffectCompat(getContext());
            mRightGlow.setSize(getMeasuredHeight(), getMeasuredWidth());
        }
    }

    void ensureTopGlow() {
        if (mTopGlow == null) {
            mTopGlow = new EdgeEffectCompat(getContext());
            mTopGlow.setSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    void ensureBottomGlow() {
        if (mBottomGlow == null) {
            mBottomGlow = new EdgeEffectCompat(getContext());
            mBottomGlow.setSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
