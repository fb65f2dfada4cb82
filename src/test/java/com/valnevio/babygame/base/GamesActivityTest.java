/*
 * Drives GamesActivity in Robolectric with simulated touches and a main looper whose clock the
 * tests move forward themselves. Each test starts from TestSupport.freshInstall, so every sound
 * has a known length and PLAYED records what played. It then reaches a game by flinging from the
 * colour fill game in the centre. A downward finger move opens the drag string game, a rightward
 * one the harp, a leftward one the keyboard and an upward one the colour changer. Time is moved on
 * with idle, or with frames when an animation must be checked partway through. Private fields of
 * the views are read through ReflectionHelpers.
 */
package com.valnevio.babygame.base;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;
import com.valnevio.babygame.colorChanger.ColorChangerFragment;
import com.valnevio.babygame.colorFillGame.ColorFillGameFragment;
import com.valnevio.babygame.customViews.OverScrollFrameLayout;
import com.valnevio.babygame.dragStringGame.DragStringGameFragment;
import com.valnevio.babygame.harpGame.HarpGameFragment;
import com.valnevio.babygame.harpGame.StringView;
import com.valnevio.babygame.keyboardGame.KeyboardGameFragment;
import com.valnevio.babygame.settings.CounterEnum;
import com.valnevio.babygame.settings.Song;
import com.valnevio.babygame.settings.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {

    /**
     * Kept so that tests can recreate, pause or resume the activity. mActivity must be fetched
     * again after a recreation.
     */
    private ActivityController<GamesActivity> mController;
    private GamesActivity mActivity;

    @Before
    public void setUp() {
        // The statics are reset before the activity is built, so it starts from the fresh
        // preferences and sound lengths.
        TestSupport.freshInstall();
        mController = Robolectric.buildActivity(GamesActivity.class).setup();
        mActivity = mController.get();
        // Runs what setup posted to the main looper without moving the clock forward.
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward and runs every task due by the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper task by task for the given time: idleFor runs a running animator
     * through to its end at once.
     */
    private static void frames(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop ends when the next task is due after the end time, or when the next task time
        // is zero, which this code takes to mean the queue is empty.
        long end = SystemClock.uptimeMillis() + millis;
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
    }

    /**
     * A finger moved by dx, dy in 40 ms on the games screen, past the swipe thresholds.
     */
    private void fling(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at (300, 300) and finishes at (300+dx, 300+dy) 40 ms later. This is
        // fast enough for the activity to count it as a swipe.
        mActivity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        mActivity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        mActivity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        // Runs the fragment change that the fling started.
        idle(0);
    }

    /**
     * A finger held after moving dx, dy: a pull, not a fling.
     */
    private void pull(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        mActivity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // No lift is sent, so the finger counts as still down when the glow is checked. The next
        // pull's down event starts a fresh gesture.
        mActivity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
    }

    private boolean glowing(String glow) {
        OverScrollFrameLayout layout = mActivity.findViewById(R.id.rootFragment_layout);
        // The glows are private fields of OverScrollFrameLayout. A glow that has not finished is
        // still being drawn.
        return !((EdgeEffectCompat) ReflectionHelpers.getField(layout, glow)).isFinished();
    }

    private View game() {
        return mActivity.getActiveFragment().getView();
    }

    @Test
    public void flingsReachTheFourGamesAndBackReturnsToColourFill() {
        assertTrue(mActivity.getActiveFragment() instanceof ColorFillGameFragment);
        // Each row gives dx, dy and the game that fling must show.
        Object[][] moves = {{0f, 250f, DragStringGameFragment.class}, {250f, 0f, HarpGameFragment.class},
                {-250f, 0f, KeyboardGameFragment.class}, {0f, -250f, ColorChangerFragment.class}};
        for (Object[] move : moves) {
            fling((Float) move[0], (Float) move[1]);
            assertEquals(move[2], mActivity.getActiveFragment().getClass());
            // Back must return to the centre before the next direction is tried.
            mActivity.onBackPressed();
            idle(0);
            assertTrue(mActivity.getActiveFragment() instanceof ColorFillGameFragment);
        }
        assertFalse(mActivity.isFinishing());
        // With only the centre game left, Back closes the games screen.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    /**
     * Robolectric turns edge effects off; with this shadow the framework's own glow runs.
     */
    @Implements(EdgeEffect.class)
    public static class FrameworkEdgeEffect {
    }

    @Test
    public void aRotationKeepsTheGameOnScreenAndItsPlaceInTheGrid() {
        fling(250, 0);
        // Rebuilds the activity, as a rotation does. The controller then holds a new instance, so
        // mActivity is fetched again.
        mController.recreate();
        mActivity = mController.get();
        idle(0);
        assertTrue(mActivity.getActiveFragment() instanceof HarpGameFragment);
        // The restored back stack holds two entries, so Back and the grid position still work.
        assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        // The harp's right-hand neighbour is the centre.
        fling(-250, 0);
        assertTrue(mActivity.getActiveFragment() instanceof ColorFillGameFragment);
    }

    @Test
    @Config(shadows = FrameworkEdgeEffect.class)
    public void aFlingTowardsAHoleStaysAndAPullThereGlows() {
        // Down to the drag string game, which the next three flings try to leave.
        fling(0, 250);
        // The drag string game has no neighbour on its left, right or top.
        fling(250, 0);
        fling(-250, 0);
        fling(0, 250);
        assertTrue(mActivity.getActiveFragment() instanceof DragStringGameFragment);

        // Each pull asks for a neighbour that is missing, and the glow asserted after it is the
        // one that pull should light.
        pull(150, 0);
        assertTrue(glowing("mLeftGlow"));
        pull(-150, 0);
        assertTrue(glowing("mRightGlow"));
        pull(0, 150);
        assertTrue(glowing("mTopGlow"));
        // Down there is the colour fill game: no glow.
        pull(0, -150);
        assertFalse(glowing("mBottomGlow"));
    }

    @Test
    public void thePlayTimeClosesTheGamesAfterSixtyMinutesByDefault() {
        // The looper's fake clock lets an hour pass at once. One minute before the default limit,
        // the screen is still open.
        idle(Duration.ofMinutes(59).toMillis());
        assertFalse(mActivity.isFinishing());
        idle(Duration.ofMinutes(1).toMillis());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void neverKeepsTheGamesOpen() {
        // NEVER is stored before a second activity is built, so that activity starts with it. The
        // activity from setUp keeps the default.
        AppPrefs.getInstance().putLongPref("COUNTER_MILLISECONDS", CounterEnum.NEVER.getValue());
        GamesActivity activity = Robolectric.buildActivity(GamesActivity.class).setup().get();
        // Three hours, three times the default limit.
        idle(Duration.ofHours(3).toMillis());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void colourFillColoursShapesAndGrowsEachRound() {
        ViewGroup shapes = mActivity.findViewById(R.id.colorFillFrameLayout);
        assertEquals(1, shapes.getChildCount());
        // A tap plays ding. Every sound lasts 500 ms, so after 600 ms the applause has followed
        // it.
        shapes.getChildAt(0).performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.ding));
        idle(600);
        assertTrue(TestSupport.lastPlayed(R.raw.applause));
        // The next round with one more shape comes 4000 ms after the applause.
        idle(4000);
        assertEquals(2, shapes.getChildCount());

        shapes.getChildAt(0).performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.ding));
        // A second tap on a shape that is already coloured plays dong instead of ding.
        shapes.getChildAt(0).performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.dong));
        shapes.getChildAt(1).performClick();
        // 4600 = 600 for the sound and applause plus 4000 for the next round, which has four
        // shapes.
        idle(4600);
        assertEquals(4, shapes.getChildCount());

        // A tap on empty space only vibrates.
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(shapes).getOnTouchListener();
        // The touch listener is called directly at (1, 1), where no shape lies.
        listener.onTouch(shapes, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        listener.onTouch(shapes, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(200, ((ShadowVibrator) shadowOf(mActivity.getSystemService(android.os.Vibrator.class))).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "w800dp-h250dp")
    public void aScreenTooShortForTwoRowsOfShapesGrowsByColumns() {
        ViewGroup shapes = mActivity.findViewById(R.id.colorFillFrameLayout);
        shapes.getChildAt(0).performClick();
        idle(4600);
        assertEquals(2, shapes.getChildCount());
    }

    /**
     * Drags a string from its centre line by dy and lets go.
     */
    private static void pluck(StringView string, float dy) {
        float x = string.getWidth() / 2f;
        // The vertical midpoint of the string's padded area, where its resting line lies.
        float y = (string.getHeight() - string.getPaddingTop() - string.getPaddingBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        string.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        string.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        string.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static float bend(StringView string) {
        // How far the string's bending point lies from its resting line. Zero means the string is
        // straight.
        float centre = ReflectionHelpers.getField(string, "mCenterY");
        float point = ReflectionHelpers.getField(string, "mBouncePositionY");
        return point - centre;
    }

    @Test
    public void aDraggedStringPlaysASongAndSwingsUntilItEnds() {
        // The string is made with the default song; coming back to the game gives it another,
        // longer one, and the swing must follow the song that plays.
        TestSupport.setLength(R.raw.if_you_are_happy, 1000);
        TestSupport.setLength(R.raw.bingo, 2000);
        fling(0, 250);
        SoundManager.SONGS.add(new Song("Bingo", R.raw.bingo));
        // Pausing and resuming brings the game back, so the string takes the newly added song.
        mController.pause().resume();
        StringView string = game().findViewById(R.id.stringView);
        float x = string.getWidth() / 2f;
        float y = (string.getHeight() - string.getPaddingTop() - string.getPaddingBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        string.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        string.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        // While the finger is held, the string bends exactly as far as the drag.
        assertEquals(60f, bend(string), 0f);

        string.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + 60, 0));
        assertTrue(TestSupport.lastPlayed(R.raw.bingo));
        ShadowMediaPlayer song = shadowOf((MediaPlayer) ReflectionHelpers.getField(string, "mMediaPlayer"));
        // The swing lasts as long as the song, which plays to its end; then the string is straight.
        assertEquals(2000, ((ValueAnimator) ReflectionHelpers.getField(string, "mAnimator")).getDuration());
        // Stepping task by task keeps the animator from jumping to its end. At 1900 ms the song is
        // still playing.
        frames(1900);
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());
        // Going 200 ms more passes the 2000 ms end, and the string lies straight.
        idle(200);
        assertEquals(0f, bend(string), 0f);
    }

    private static boolean swinging(StringView string) {
        // Null until the string is first plucked.
        ValueAnimator animator = ReflectionHelpers.getField(string, "mAnimator");
        return animator != null && animator.isRunning();
    }

    @Test
    public void aStringLetsGoWhenDraggedPastItsOwnEdgesAndACancelledDragLeavesItWorking() {
        fling(250, 0);
        ViewGroup strings = (ViewGroup) game();
        long t = SystemClock.uptimeMillis();
        // The last string lies low in the harp: a drag inside it waits for the release.
        StringView last = (StringView) strings.getChildAt(4);
        // Half the view's height, which for this string is still inside its own area.
        float y = last.getHeight() / 2f;
        last.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        last.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + 10, 0));
        assertFalse(swinging(last));
        // A drag cancelled before any release, then a press far from the string: refused.
        last.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 50, y + 10, 0));
        // A false return means the string refused the press.
        assertFalse(last.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 50, y + 200, 0)));

        // The first string lets go at once when dragged below its bottom.
        StringView first = (StringView) strings.getChildAt(0);
        // The drag goes 20 px below the first string's bottom edge, and the swing starts without a
        // release.
        y = first.getHeight() / 2f;
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, first.getHeight() + 20, 0));
        assertTrue(swinging(first));
    }

    @Test
    public void aHarpStringWhoseSoundHasNoLengthSwingsWithASongThatHasOne() {
        // Reading the length of ding's metadata throws, so that sound reports no length.
        ShadowMediaMetadataRetriever.addException(TestSupport.sound(R.raw.ding), new IllegalArgumentException());
        fling(250, 0);
        StringView first = (StringView) ((ViewGroup) game()).getChildAt(0);
        pluck(first, 30);
        // 500 is the length freshInstall gives every song, so the swing took a song's length in
        // place of the missing one.
        assertEquals(500, ((ValueAnimator) ReflectionHelpers.getField(first, "mAnimator")).getDuration());
    }

    @Test
    public void eachHarpStringPlaysItsOwnSound() {
        fling(250, 0);
        ViewGroup strings = (ViewGroup) game();
        // The expected sound of each string, in the order of the harp layout's children.
        int[] sounds = {R.raw.ding, R.raw.dong, R.raw.abc, R.raw.bingo, R.raw.old_macdonald};
        assertEquals(sounds.length, strings.getChildCount());
        for (int i = 0; i < sounds.length; i++) {
            pluck((StringView) strings.getChildAt(i), 30);
            assertTrue("string " + i, TestSupport.lastPlayed(sounds[i]));
        }
    }

    private TextView pressKey(GridView keyboard, int position) {
        // The child index is used as the key's position in the adapter. This holds while the grid
        // shows its first key at the top.
        View key = keyboard.getChildAt(position);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ViewGroup letters = (ViewGroup) keyboard.getParent();
        // Read after the press and before the lift, as the newest child of the layout that holds
        // the grid.
        TextView letter = (TextView) letters.getChildAt(letters.getChildCount() - 1);
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the next 300 ms of tasks run before the next key is pressed.
        idle(300);
        return letter;
    }

    @Test
    public void keyboardLettersAppearAndTheLastOneTappedAwayGetsApplause() {
        fling(-250, 0);
        GridView keyboard = game().findViewById(R.id.keyboard_gridView);
        // One key for each letter from A to Z.
        assertEquals(26, keyboard.getAdapter().getCount());
        TextView a = pressKey(keyboard, 0);
        TextView c = pressKey(keyboard, 2);
        assertEquals("A", a.getText().toString());
        assertEquals("C", c.getText().toString());
        ViewGroup letters = (ViewGroup) keyboard.getParent();
        // The keyboard plus the two letters pressed.
        assertEquals(3, letters.getChildCount());

        // Tapping a letter away plays ding. Tapping away the last one plays applause and leaves
        // only the keyboard.
        a.performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.ding));
        c.performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.applause));
        assertEquals(1, letters.getChildCount());
    }

    @Test
    public void theSeekBarTurnsTheBackgroundToItsColour() {
        fling(0, -250);
        SeekBar seekBar = game().findViewById(R.id.seekBar);
        // Emptied so that only the sound from the seek bar change counts.
        TestSupport.PLAYED.clear();
        // Progress 1 selects entry 1 of changer_colors as the background.
        seekBar.setProgress(1);
        idle(200);
        int[] colours = mActivity.getResources().getIntArray(R.array.changer_colors);
        assertEquals(colours[1], ((ColorDrawable) game().getBackground()).getColor());
        assertTrue(TestSupport.lastPlayed(R.raw.ding));
    }
}
