/*
 * Draws one filled shape, a circle, a regular polygon or a star, chosen by a shape id string and
 * centered in a square area. The presenter sets the view's layout size from getPaintHeight. It
 * changes the fill through the Paint returned by getPaint, then invalidates the view so onDraw
 * repaints with the new color. The paint carries a gray shadow, and the view draws in a software
 * layer.
 */
package com.valnevio.babygame.colorFillGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Util;

public class CustomShapeView extends View {

    private Paint mPaint;
    private String mShapeId;
    private int mWidth;
    private int mHeight;
    /**
     * Vertices for polygons and points for stars; unused for circles.
     */
    private int mNumberOfSides;
    private static final String CIRCLE_SHAPE = "circle";
    private static final String POLYGON_SHAPE = "polygon";
    private static final String STAR_SHAPE = "star";

    public CustomShapeView(Context context) {
        super(context);
    }

    public CustomShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width also sets height, so every shape is square.
     */
    public CustomShapeView(Context context, String shapeId, int width, int numberOfSides) {
        super(context);
        mNumberOfSides = numberOfSides;
        mShapeId = shapeId;
        mWidth = width;
        mHeight = width;
        setUpPaint();
    }

    private void setUpPaint() {

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Util.getColor(getContext(), R.color.backgroundColor));
        // Shadow blur 15 px, offset 2 px right and down.
        mPaint.setShadowLayer(15, 2f, 2f, Color.GRAY);
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mShapeId) {
            case CIRCLE_SHAPE:
                // Radius is width minus 20, halved, leaving 10 px on each side; a 200 px view
                // draws a circle of radius 90 centered at (100, 100).
                canvas.drawCircle(mWidth / 2, mHeight / 2, (mWidth - 20) / 2, mPaint);
                break;
            case POLYGON_SHAPE:
                canvas.drawPath(getPolygonPath(mWidth / 2, mHeight / 2, (mWidth - 20) / 2, mNumberOfSides), mPaint);
                break;
            case STAR_SHAPE:
                // The star's inner radius is a fifth of the height: 40 px for a 200 px view,
                // against an outer radius of 90.
                canvas.drawPath(getStarShapePath(mWidth / 2, mHeight / 2, (mWidth - 20) / 2, mHeight / 5, mNumberOfSides), mPaint);
                break;
        }

    }

    protected Path getPolygonPath(float cx, float cy, float radius, int sides) {
        Path path = new Path();
        // Vertices sit every 2π/sides radians from angle 0, the point right of center; canvas y
        // grows downward, so they run clockwise. Four sides give points right, below, left and
        // above, a diamond.
        double section = 2.0 * Math.PI / sides;
        path.moveTo((float) (cx + radius * Math.cos(0)), (float) (cy + radius * Math.sin(0)));
        for (int i = 1; i < sides; i++) {
            path.lineTo((float) (cx + radius * Math.cos(section * i)), (float) (cy + radius * Math.sin(section * i)));
        }
        path.close();
        return path;
    }

    protected Path getStarShapePath(float cx, float cy, float radius, float innerRadius, int sides) {
        Path path = new Path();
        // Outer points at the polygon's angles alternate with inner points half a step later, so a
        // 5-sided star has 10 vertices.
        double section = 2.0 * Math.PI / sides;
        path.moveTo((float) (cx + radius * Math.cos(0)), (float) (cy + radius * Math.sin(0)));
        path.lineTo((float) (cx + innerRadius * Math.cos(0 + section / 2.0)), (float) (cy + innerRadius * Math.sin(0 + section / 2.0)));
        for (int i = 1; i < sides; i++) {
            path.lineTo((float) (cx + radius * Math.cos(section * i)), (float) (cy + radius * Math.sin(section * i)));
            path.lineTo((float) (cx + innerRadius * Math.cos(section * i + section / 2.0)), (float) (cy + innerRadius * Math.sin(section * i + section / 2.0)));
        }

        return path;
    }


    /**
     * Returns the paint this view draws with, so a color set through it shows after invalidate.
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * The side length set at construction, which the presenter uses as layout width and height.
     */
    public int getPaintHeight() {
        return mHeight;
    }
}
