package com.valnevio.babygame.keyboardGame;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.SoundManager;
import com.valnevio.babygame.util.Util;

import java.util.Random;

/**
 * Shows each pressed key as a large letter that jumps to a random spot; tapping it removes it with
 * a sound.
 */
class KeyboardGamePresenter implements View.OnClickListener{

    private Context mContext;
    private FrameLayout mCharactersLayout;
    private TextView mCharacterTextView;
    private Random mRandom = new Random();
    /*
    Set view animation time.
     */
    private static final int ANIMATION_MILLIS = 200;
    /*
    Set Max and Min text sizes.
     */
    private static final int MAX_TEXT_SIZE = 80;
    private static final int MIN_TEXT_SIZE = 40;

    KeyboardGamePresenter(Context context, FrameLayout charactersLayout) {
        mContext = context;
        mCharactersLayout = charactersLayout;
    }

    /**
     * Create a textView that represents the character being clicked.
     *
     * @param event     - needed to get the actions of the event.
     * @param character - String representing the character.
     */
    void onKeyboardKeyListener(MotionEvent event, String character) {
        // Each press adds a new view; it is kept here so the matching release can resize and
        // animate it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoundManager.vibrate(mContext);
            mCharacterTextView = new TextView(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCharacterTextView.setLayoutParams(params);
            mCharacterTextView.setText(character);
            mCharacterTextView.setTextSize(160f);
            mCharacterTextView.setTypeface(null, Typeface.BOLD);
            mCharacterTextView.setTextColor(Color.argb(255,
                    mRandom.nextInt(256),
                    mRandom.nextInt(256),
                    mRandom.nextInt(256)));
            // The height is known only after the first layout, so the letter is placed against the
            // bottom edge here, at the touch's x position. The event is recycled once dispatched
            // and a later press replaces mCharacterTextView, so both are kept as they are now.
            final float x = event.getX();
            final TextView characterTextView = mCharacterTextView;
            mCharacterTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int characterHeight = characterTextView.getHeight();
                            // Removing the listener keeps this placement to a single run;
                            // otherwise every later layout would move the letter back.
                            if (Util.isOSSupported(Build.VERSION_CODES.JELLY_BEAN))
                                characterTextView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            else
                                characterTextView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            characterTextView.setX(x);
                            characterTextView.setY(mCharactersLayout.getHeight() - characterHeight);
                        }
                    });
            mCharactersLayout.addView(mCharacterTextView);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // This assumes a press came first and set mCharacterTextView. The size change causes a
            // new layout, which starts the animation below.
            mCharacterTextView.setTextSize(getRandomTextSize());
            mCharacterTextView.setOnClickListener(this);
            mCharacterTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // nextInt needs a positive bound, so the layout must be wider and taller than
                    // the letter, which keeps the target inside the layout.
                    float toX = mRandom.nextInt(mCharactersLayout.getWidth() - view.getWidth());
                    float toY = mRandom.nextInt(mCharactersLayout.getHeight() - view.getHeight());
                    // The letter is the view laid out, which a newer press may have replaced in
                    // mCharacterTextView by now.
                    ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "x", toX);
                    ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "y", toY);
                    AnimatorSet as = new AnimatorSet();
                    as.setDuration(ANIMATION_MILLIS);
                    as.playTogether(moveX, moveY);
                    as.start();
                    // Runs once, so later layouts do not start the animation again.
                    view.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    /**
     * Creates a random integer in the range of 40 to 79.
     *
     * @return return a random text size.
     */
    private int getRandomTextSize() {
        // nextInt(80) gives 0 to 79, and values under 40 are shifted up by 40. For example, 12
        // becomes 52 and 65 stays 65, so the result is always between 40 and 79.
        int textSize = mRandom.nextInt(MAX_TEXT_SIZE);
        if (textSize < MIN_TEXT_SIZE) textSize += MIN_TEXT_SIZE;
        return textSize;
    }

    @Override
    public void onClick(View view) {
        mCharactersLayout.removeView(view);
        view.setOnClickListener(null);
        int sound = R.raw.ding;
        // Counted after removal: applause plays when exactly one child is left, otherwise a ding.
        if (mCharactersLayout.getChildCount() == 1) sound = R.raw.applause;
        SoundManager.playSound(mContext, sound);
    }
}
