/*
 * Runs the rounds of the color-fill game. addShapesToView splits the layout into a grid of
 * mColumnCount by mRowCount cells and puts one uncolored shape, taken at random from a fresh pool,
 * at a random spot in each cell. Tapping an uncolored shape paints it a random opaque color,
 * tapping an already colored one plays a different sound, and tapping empty space vibrates. When
 * every shape of the round is filled, a delayed check grows the grid and builds the next round,
 * but only while isRunning is set by onResume and not cleared by onPause.
 */
package com.valnevio.babygame.colorFillGame;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.valnevio.babygame.R;
import com.valnevio.babygame.base.GamesActivity;
import com.valnevio.babygame.base.IPresenter;
import com.valnevio.babygame.settings.SoundManager;
import com.valnevio.babygame.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

class ColorFillPresenter implements IPresenter, View.OnClickListener {

    private static final String CIRCLE_SHAPE = "circle";
    private static final String POLYGON_SHAPE = "polygon";
    private static final String STAR_SHAPE = "star";
    private static final int MIN_DIVIDER_VALUE = 4;
    private static final int MAX_DIVIDER_VALUE = 6;
    private static final int DELAY_MILLIS = 4000;
    /**
     * First side count used for stars and polygons, and the start of the drawShapes loop.
     */
    private static final int ADDITIONAL_SHAPES = 3;
    private static final int VIBRATE_MILLIS = 200;

    private Context mContext;
    private ArrayList<CustomShapeView> mShapesArrayList;
    private Random mRandom = new Random();
    /**
     * Shapes filled this round; compared with mLayoutChildCount, the number of cells, to detect
     * the end of a round.
     */
    private int mClickCounter = 0;
    private int mLayoutChildCount;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mMinShapeSizeInPixels;
    private int mMaxShapeSizeInPixels;
    private int mMaxRowCount = 0;
    private int mMaxColumnCount = 0;
    /**
     * Current grid size: both start at 1, a single shape, and grow by the steps in onShapeClick.
     */
    private int mRowCount = 1;
    private int mColumnCount = 1;
    private FrameLayout mMainLayout;
    private boolean isRunning;
    /**
     * Posts the next-round check on the main thread, where the views are changed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    ColorFillPresenter(Context context, int viewHeight) {
        mContext = context;
        mScreenHeight = viewHeight;
        initVariables();
    }

    private void initVariables() {
        DisplayMetrics displayMetrics = Util.getDisplayMetrics((GamesActivity) mContext);
        mScreenWidth = displayMetrics.widthPixels;
        // For a 1080 px wide screen, shapes range from 180 px (1080/6) up to 270 px (1080/4).
        mMinShapeSizeInPixels = mScreenWidth / MAX_DIVIDER_VALUE;
        mMaxShapeSizeInPixels = mScreenWidth / MIN_DIVIDER_VALUE;
        // For a 1080 px width, 1080/270 - 1 = 3 columns. For a 1920 px height, 1920/270 - 2 = 5
        // rows. A view too short for that still has the one row every round starts with, and the
        // shape pool in drawShapes is sized for it.
        mMaxColumnCount = (mScreenWidth / mMaxShapeSizeInPixels) - 1;
        mMaxRowCount = Math.max((mScreenHeight / mMaxShapeSizeInPixels) - 2, 1);
    }

    private void onShapeClick(View view) {
        // A shape still painted the background color counts as unfilled; any other color means it
        // was filled earlier.
        if (((CustomShapeView) view).getPaint().getColor() == Util.getColor(mContext, R.color.backgroundColor)) {
            // pick color for the Shape
            int randomColor = Color.argb(255, mRandom.nextInt(256), mRandom.nextInt(256), mRandom.nextInt(256));
            ((CustomShapeView) view).getPaint().setColor(randomColor);
            view.invalidate();

            // Only first fills are counted, so the counter reaches the cell count exactly when
            // every shape is colored.
            mClickCounter++;
            if (mClickCounter == mLayoutChildCount) {
                // The last fill plays the ding and then, when it ends, applause.
                SoundManager.playSound(mContext, R.raw.ding, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        SoundManager.playSound(mContext, R.raw.applause);
                    }
                });
            } else {
                //ding sound
                SoundManager.playSound(mContext, R.raw.ding);
            }
        } else {
            //dong sound
            SoundManager.playSound(mContext, R.raw.dong);
        }

        // delay for building shapes for the next round
        Runnable r = new Runnable() {
            public void run() {
                if (isRunning) {
                    // Taps that leave shapes unfilled post a check that does nothing. If the game
                    // is paused when the check fires, nothing is built until a later tap posts
                    // another check.
                    if (mClickCounter == mLayoutChildCount) {

                        // INCREASE ROW & COLUMN NUMBER ACCORDING TO SCREEN SIZE ALLOWANCE; a second
                        // row comes only where the view has room for it, as later rows do.
                        if (mRowCount < 2 && mRowCount < mMaxRowCount) {
                            mRowCount++;
                        } else if (mColumnCount < 2) {
                            mColumnCount++;
                        } else if (mRowCount < mMaxRowCount && mColumnCount < mMaxColumnCount) {
                            mRowCount++;
                            mColumnCount++;
                        } else if (mColumnCount < mMaxColumnCount) {
                            mColumnCount++;
                        } else if (mRowCount < mMaxRowCount) {
                            mRowCount++;
                        }
                        addShapesToView(mMainLayout);
                    }
                }
            }
        };

        // Only the last tap's check is kept, so the next round comes DELAY_MILLIS after it and an
        // earlier tap's check cannot cut that delay short.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(r, DELAY_MILLIS);
    }

    private void onOuterShapeClick() {
        SoundManager.vibrate(mContext, VIBRATE_MILLIS);
    }

    private void drawShapes() {
        mShapesArrayList = new ArrayList<>();
        // nextInt's bound is max minus min, so sizes fall in [min, max): 180 to 269 px in the 1080
        // px example.
        int size = mRandom.nextInt(mMaxShapeSizeInPixels - mMinShapeSizeInPixels) + mMinShapeSizeInPixels;
        // The circle ignores its side count.
        CustomShapeView customShapeView = new CustomShapeView(mContext, CIRCLE_SHAPE, size, 0);
        mShapesArrayList.add(customShapeView);
        // For 3 columns by 5 rows this is 3 + 15/2 = 10, so the loop adds a star and a polygon for
        // each side count 3 to 9, 15 shapes in all with the circle; each star and polygon pair
        // shares size and side count.
        int count = ADDITIONAL_SHAPES + (mMaxColumnCount * mMaxRowCount) / 2;
        for (int i = ADDITIONAL_SHAPES; i < count; i++) {
            size = mRandom.nextInt(mMaxShapeSizeInPixels - mMinShapeSizeInPixels) + mMinShapeSizeInPixels;
            customShapeView = new CustomShapeView(mContext, STAR_SHAPE, size, i);
            CustomShapeView polygonShapeView = new CustomShapeView(mContext, POLYGON_SHAPE, size, i);
            mShapesArrayList.add(customShapeView);
            mShapesArrayList.add(polygonShapeView);
        }
    }

    void addShapesToView(FrameLayout layout) {
        mMainLayout = layout;
        // Clearing the views and the counter starts a fresh round, and mLayoutChildCount becomes
        // the number of cells, one shape each.
        mMainLayout.removeAllViews();
        mMainLayout.invalidate();
        mClickCounter = 0;
        mLayoutChildCount = mColumnCount * mRowCount;
        drawShapes();
        for (int i = 0; i < mColumnCount; i++) {
            for (int j = 0; j < mRowCount; j++) {
                // Shuffling and taking the first entry picks a random shape; removing it after
                // placement keeps any view from being added twice.
                Collections.shuffle(mShapesArrayList);

                CustomShapeView customShapeView = null;
                if (mShapesArrayList.size() > 0) {
                    customShapeView = mShapesArrayList.get(0);
                }

                // Cell bounds: for 1080 px and 2 columns a cell is 540 px wide.
                int layoutWidth = mScreenWidth / mColumnCount;
                int layoutHeight = mScreenHeight / mRowCount;


                if (customShapeView != null) {
                    int size = customShapeView.getPaintHeight();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mMaxShapeSizeInPixels, mMaxShapeSizeInPixels);

                    layoutParams.height = size;
                    layoutParams.width = size;
                    customShapeView.setLayoutParams(layoutParams);
                    // Each placed shape is reset to the background color, which onShapeClick reads
                    // as unfilled.
                    customShapeView.getPaint().setColor(Util.getColor(mContext, R.color.backgroundColor));

                    int left = i * layoutWidth;
                    // right subtracts the shape size so the shape stays inside its cell: a 200 px
                    // shape in the second 540 px column gets x in [540, 880).
                    int right = ((i + 1) * layoutWidth) - size;
                    float shapeXPosition = mRandom.nextInt(right - left) + left;
                    int top = j * layoutHeight;
                    int bottom = ((j + 1) * layoutHeight) - size;
                    float shapeYPosition = mRandom.nextInt(bottom - top) + top;

                    customShapeView.setX(shapeXPosition);
                    customShapeView.setY(shapeYPosition);

                    layout.addView(customShapeView);
                    // Shape taps come straight to this presenter; taps on empty space arrive from
                    // the fragment with the layout as the view.
                    customShapeView.setOnClickListener(this);
                    mShapesArrayList.remove(customShapeView);
                }
            }
        }
    }

    @Override
    public void destroy() {
        mContext = null;
        mMainLayout.setOnClickListener(null);
    }

    @Override
    public void onPause() {
        isRunning = false;
    }

    @Override
    public void onResume() {
        isRunning = true;
    }

    @Override
    public void onClick(View v) {
        // Clicked on Empty Area
        if (v.equals(mMainLayout)) {
            onOuterShapeClick();

        } else if (v instanceof CustomShapeView) {
            onShapeClick(v);
        }
    }
}
