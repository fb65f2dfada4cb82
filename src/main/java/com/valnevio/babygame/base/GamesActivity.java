/*
 * Hosts the mini-games as a plus-shaped grid of fragments around a centre game and moves between
 * them on swipes. setUp fills the grid, shows the centre game and starts a play timer that
 * finishes the activity. The nested gesture listener reads flings to change the current cell and
 * calls setFragment, which replaces the shown fragment and pushes it onto the back stack under its
 * tag. getActiveFragment and onBackPressed rely on that tag being the back-stack entry name, and
 * the current cell survives recreation through the saved state.
 */
package com.valnevio.babygame.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.colorChanger.ColorChangerFragment;
import com.valnevio.babygame.colorFillGame.ColorFillGameFragment;
import com.valnevio.babygame.customViews.OverScrollFrameLayout;
import com.valnevio.babygame.dragStringGame.DragStringGameFragment;
import com.valnevio.babygame.harpGame.HarpGameFragment;
import com.valnevio.babygame.keyboardGame.KeyboardGameFragment;
import com.valnevio.babygame.settings.CounterEnum;
import com.valnevio.babygame.util.Constants;

public class GamesActivity extends BaseActivity {
    /**
     * Games by row and column; only the centre and its four neighbours are filled, so a null cell
     * means no game in that direction. A downward swipe moves up a row, a rightward swipe one
     * column left.
     */
    private Fragment[][] mFragmentsMatrix;
    /**
     * Parallel to mFragmentsMatrix: the tag of each game, used both as fragment tag and back-stack
     * entry name.
     */
    private String[][] mTagsMatrix;
    private static final int MATRIX_COUNT = 3;
    /**
     * Passed to setFragment in place of animation ids to mean no animation.
     */
    private static final int INVALID_INDEX = -1;
    private static final String CURRENT_I = "CURRENT_I";
    private static final String CURRENT_J = "CURRENT_J";
    private OverScrollFrameLayout mOverScrollFrameLayout;
    private GestureDetector gestureDetector;
    /**
     * Row and column of the shown game, starting at the centre [1][1] and kept on a filled cell by
     * the swipe checks.
     */
    private int mCurrentI, mCurrentJ;

    public GamesActivity() {
        mFragmentsMatrix = new Fragment[MATRIX_COUNT][MATRIX_COUNT];
        mTagsMatrix = new String[MATRIX_COUNT][MATRIX_COUNT];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        setUp(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_I, mCurrentI);
        outState.putInt(CURRENT_J, mCurrentJ);
    }

    /**
     * Creates fresh fragment instances on every call, and setUp calls it on each creation,
     * including after a configuration change.
     */
    void initializeFragmentsMatrix() {
        mFragmentsMatrix[0][1] = new DragStringGameFragment();
        mTagsMatrix[0][1] = Constants.DRAG_STRING_GAME_FRAGMENT_TAG;

        mFragmentsMatrix[1][0] = new HarpGameFragment();
        mTagsMatrix[1][0] = Constants.HARP_GAME_FRAGMENT_TAG;

        mFragmentsMatrix[1][1] = new ColorFillGameFragment();
        mTagsMatrix[1][1] = Constants.COLOR_FILL_GAME_FRAGMENT_TAG;

        mFragmentsMatrix[1][2] = new KeyboardGameFragment();
        mTagsMatrix[1][2] = Constants.KEYBOARD_GAME_FRAGMENT_TAG;

        mFragmentsMatrix[2][1] = ColorChangerFragment.newInstance();
        mTagsMatrix[2][1] = Constants.COLOR_CHANGER_FRAGMENT_TAG;
    }

    private void setUp(Bundle savedInstanceState) {
        initializeFragmentsMatrix();

        mOverScrollFrameLayout = findViewById(R.id.rootFragment_layout);
        gestureDetector = new GestureDetector(this, new GestureListener());

        if (savedInstanceState == null) {
            // The first screen is a new centre-game instance, not the one stored at [1][1], and
            // appears without animation.
            ColorFillGameFragment colorFillGameFragment = new ColorFillGameFragment();
            setFragment(colorFillGameFragment, Constants.COLOR_FILL_GAME_FRAGMENT_TAG, INVALID_INDEX, INVALID_INDEX, INVALID_INDEX, INVALID_INDEX);

            mCurrentI = 1;
            mCurrentJ = 1;
        } else {
            // After a configuration change the fragment manager has restored the games and their
            // back stack; only the grid position is read back.
            mCurrentI = savedInstanceState.getInt(CURRENT_I);
            mCurrentJ = savedInstanceState.getInt(CURRENT_J);
        }

        // Play time set in the settings ("Stop game after"); NEVER keeps the games open.
        final long playMillis = AppPrefs.getInstance().getLongPref(Constants.COUNTER_MILLISECONDS,
                CounterEnum.SIXTY_MINUTES.getValue());
        // The finish is scheduled from this setUp call, so a recreated activity starts a fresh
        // countdown of playMillis milliseconds.
        if (playMillis != CounterEnum.NEVER.getValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, playMillis);
        }
    }

    /**
     * Replaces whatever fills rootFragment_layout and records the step on the back stack under
     * fragmentTag, which getActiveFragment later uses to find it. Animations are set only when all
     * four ids are real; a single INVALID_INDEX drops them all.
     */
    public void setFragment(Fragment fragmentToChange, String fragmentTag, int animEnter, int animExit, int popEnter, int popExit) {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMgr.beginTransaction();

        if (animEnter != INVALID_INDEX && animExit != INVALID_INDEX && popEnter != INVALID_INDEX && popExit != INVALID_INDEX) {
            fragTran.setCustomAnimations(animEnter, animExit, popEnter, popExit);
        }

        fragTran.replace(R.id.rootFragment_layout, fragmentToChange, fragmentTag);
        fragTran.addToBackStack(fragmentTag);

        fragTran.commit();
    }

    /**
     * Takes the name of the newest back-stack entry and looks up the fragment with that tag; null
     * when the stack is empty.
     */
    public Fragment getActiveFragment() {
        Fragment fragment;

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            fragment = null;
        } else {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    /**
     * Backing out of a side game pops one entry and resets the position to the centre; backing out
     * of the centre game empties the stack and lets the default handling close the activity. With
     * a single entry whose game is not the centre one, neither branch runs and nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1 && getActiveFragment() != null
                && !getActiveFragment().getTag().equals(Constants.COLOR_FILL_GAME_FRAGMENT_TAG)) {
            getSupportFragmentManager().popBackStackImmediate();

            mCurrentI = 1;
            mCurrentJ = 1;
        } else if(getActiveFragment().getTag().equals(Constants.COLOR_FILL_GAME_FRAGMENT_TAG)) {
            clearBackStack();
            super.onBackPressed();
        }
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Only touches that the fragments' views leave unhandled reach the activity and its gesture
     * detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both in pixels; velocities are in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true marks the down event as handled, so onTouchEvent reports the gesture as
         * consumed from its start.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        /**
         * The larger of the two movements picks the axis; a move needs more than 100 px of travel
         * and 100 px/s of speed along it, and a game in the neighbouring cell. For example, at
         * [1][1] a fling with dx = -150, dy = 30 and vx = -800 is horizontal and leftward, so the
         * column becomes 2 and the game at [1][2] slides in from the right. Any exception is
         * printed and the fling reported as unhandled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            // The column check keeps the index inside the grid before the cell
                            // itself is read.
                            if (mCurrentJ > 0 && mFragmentsMatrix[mCurrentI][mCurrentJ - 1] != null) {
                                mCurrentJ--;
                                // The new game enters from the left and the old one leaves to the
                                // right; when this step is popped, the old game returns from the
                                // right and this one leaves to the left.
                                setFragment(mFragmentsMatrix[mCurrentI][mCurrentJ], mTagsMatrix[mCurrentI][mCurrentJ],
                                        R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                            }
                        } else {
                            // With the centre at [1][1], a leftward fling moves to [1][2].
                            if (mCurrentJ < MATRIX_COUNT - 1 && mFragmentsMatrix[mCurrentI][mCurrentJ + 1] != null) {
                                mCurrentJ++;
                                setFragment(mFragmentsMatrix[mCurrentI][mCurrentJ], mTagsMatrix[mCurrentI][mCurrentJ],
                                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,  R.anim.exit_to_right);
                            }
                        }
                        result = true;
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            // A downward fling moves to the row above, so its game comes in from
                            // the top.
                            if (mCurrentI > 0 && mFragmentsMatrix[mCurrentI - 1][mCurrentJ] != null) {
                                mCurrentI--;
                                setFragment(mFragmentsMatrix[mCurrentI][mCurrentJ], mTagsMatrix[mCurrentI][mCurrentJ],
                                        R.anim.enter_from_top, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_top);
                            }
                        } else {
                            if (mCurrentI < MATRIX_COUNT - 1 && mFragmentsMatrix[mCurrentI + 1][mCurrentJ] != null) {
                                mCurrentI++;
                                setFragment(mFragmentsMatrix[mCurrentI][mCurrentJ], mTagsMatrix[mCurrentI][mCurrentJ],
                                        R.anim.enter_from_bottom, R.anim.exit_to_top, R.anim.enter_from_top, R.anim.exit_to_bottom);
                            }
                        }
                    }
                    // Unlike the horizontal branch, a vertical fling counts as handled even when
                    // it misses the thresholds.
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        /**
         * Never changes the current cell; while a drag goes past 100 px toward an edge or an empty
         * cell, it pulls the layout's glow on that side, with no speed limit. For example, at
         * [0][1] a leftward drag of 120 px finds [0][2] empty and pulls the RIGHT glow.
         */
        @Override
        public boolean onScroll (MotionEvent downE, MotionEvent moveE, float distanceX, float distanceY) {
            boolean result = false;

            try{
                final float diffY = moveE.getY() - downE.getY();
                final float diffX = moveE.getX() - downE.getX();
                if( Math.abs(diffX) > Math.abs(diffY) ) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD){
                        if (diffX > 0) {
                            // The first test covers the grid edge, the second an empty neighbour;
                            // checking the index first keeps the array read in bounds.
                            if((mCurrentJ - 1 == -1) || (mCurrentJ - 1 > -1 && mFragmentsMatrix[mCurrentI][mCurrentJ - 1] == null )){
                                mOverScrollFrameLayout.pullGlows(moveE.getX(), diffX, moveE.getY(), diffY, OverScrollFrameLayout.LEFT);
                            }
                        } else {
                            if((mCurrentJ + 1 == MATRIX_COUNT) || (mCurrentJ + 1 < MATRIX_COUNT && mFragmentsMatrix[mCurrentI][mCurrentJ + 1 ] == null)) {
                                mOverScrollFrameLayout.pullGlows(moveE.getX(), diffX, moveE.getY(), diffY, OverScrollFrameLayout.RIGHT);
                            }
                        }
                        result = true;
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD){
                        if (diffY > 0) {
                            if((mCurrentI - 1 == -1) || (mCurrentI - 1 > -1 && mFragmentsMatrix[mCurrentI - 1][mCurrentJ] == null )) {
                                mOverScrollFrameLayout.pullGlows(moveE.getX(), diffX, moveE.getY(), diffY, OverScrollFrameLayout.TOP);
                            }
                        } else {
                            if((mCurrentI + 1 == MATRIX_COUNT) || (mCurrentI + 1 < MATRIX_COUNT && mFragmentsMatrix[mCurrentI + 1][mCurrentJ] == null)) {
                                mOverScrollFrameLayout.pullGlows(moveE.getX(), diffX, moveE.getY(), diffY, OverScrollFrameLayout.BOTTOM);
                            }
                        }
                    }
                    // As in onFling, the vertical branch reports the scroll as handled whether or
                    // not a glow was pulled.
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

    }
}
