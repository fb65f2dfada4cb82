/*
 * A Robolectric test of FreeDrawingActivity that draws with real pixels: it strokes the canvas
 * view, picks a swatch in the colour list, renders the view into a bitmap and reads single pixels.
 * The test checks that a stroke keeps the colour chosen when it was drawn, and that the clear menu
 * item wipes the canvas.
 */
package com.valnevio.babygame.freeDrawingGame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes drawing produce real pixels, so getPixel reads colours that were
 * actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeDrawingActivityTest {

    /**
     * A horizontal stroke at height y from x 20 through 100 to 180, so every stroke crosses the
     * pixel at x 100 that the test reads.
     */
    private static void stroke(View canvas, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 180, y, 0));
    }

    private static Bitmap picture(View canvas) {
        // The bitmap is the size of the view, and drawing the view into it captures what is on
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void strokesTakeTheChosenSwatchColourUntilCleared() {
        TestSupport.freshInstall();
        FreeDrawingActivity activity = Robolectric.buildActivity(FreeDrawingActivity.class).setup().get();
        View canvas = ((ViewGroup) activity.findViewById(R.id.drawing_FrameLayout)).getChildAt(0);
        RecyclerView swatches = activity.findViewById(R.id.color_picker_recyclerView);
        // The first swatch is selected from the start.
        assertTrue(swatches.getChildAt(0).findViewById(R.id.color_selector_view).isSelected());

        stroke(canvas, 50);
        swatches.getChildAt(2).performClick();
        // Runs the main thread's queued work so that the selection change is applied before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swatches.getChildAt(0).findViewById(R.id.color_selector_view).isSelected());
        assertTrue(swatches.getChildAt(2).findViewById(R.id.color_selector_view).isSelected());
        stroke(canvas, 100);
        Bitmap drawn = picture(canvas);
        // The first stroke was drawn before the swatch change and stays black. The second, at y
        // 100, is red. Nothing was drawn at y 150.
        assertEquals(Color.BLACK, drawn.getPixel(100, 50));
        assertEquals(Color.RED, drawn.getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(100, 150));

        shadowOf(activity).clickMenuItem(R.id.clear_canvas_menuItem);
        assertEquals(Color.TRANSPARENT, picture(canvas).getPixel(100, 50));
    }
}
