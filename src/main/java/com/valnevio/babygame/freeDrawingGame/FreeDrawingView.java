/*
 * Records finger strokes as two parallel lists, one of paths and one of paints, and replays them
 * all whenever the view is redrawn. A touch-down starts a new path with a paint built from the
 * current colour, later moves and the lift extend the newest path, and onDraw pairs each path with
 * the paint at the same index. Clearing empties both lists together, so their indices stay
 * matched.
 */
package com.valnevio.babygame.freeDrawingGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Canvas for finger drawing. Each stroke keeps the paint it was drawn with, so a new colour
 * applies only to the strokes that follow.
 */
public class FreeDrawingView extends View {

    /**
     * Stroke width in pixels, given to every new stroke's paint.
     */
    private static final float STROKE_WIDTH = 12f;

    /**
     * Always the same length as mPaints: the path at index i is drawn with the paint at index i.
     */
    private final ArrayList<Path> mPaths = new ArrayList<>();
    private final ArrayList<Paint> mPaints = new ArrayList<>();
    /**
     * Black, like the first swatch, which is highlighted at start.
     */
    private int mPaintColor = Color.BLACK;

    public FreeDrawingView(Context context) {
        super(context);
    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    public void clearCanvas() {
        mPaths.clear();
        mPaints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mPaths.size(); i++) {
            // Strokes are painted in the order they were started, so a later stroke covers an
            // earlier one where they cross.
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for each stroke fixes its colour at the touch-down. Round caps and
                // joins hide the corners between the straight segments.
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(mPaintColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(STROKE_WIDTH);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                final Path path = new Path();
                path.moveTo(x, y);
                mPaths.add(path);
                mPaints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each move adds a straight segment from the previous point, and the lift adds the
                // last one.
                mPaths.get(mPaths.size() - 1).lineTo(x, y);
                break;
            default:
                // Any other action leaves the drawing unchanged and is not consumed.
                return false;
        }
        // invalidate makes onDraw show the changed path. Returning true for the down keeps this
        // gesture's moves and lift coming to this view.
        invalidate();
        return true;
    }
}
