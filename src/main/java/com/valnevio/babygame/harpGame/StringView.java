/*
 * Draws a string stretched between two round supports and lets the user pluck it. Dragging bends
 * the string along a quadratic curve toward the finger. Lifting the finger plays the view's song
 * and starts a ValueAnimator that drives a shrinking up-and-down swing. The animator lasts as long
 * as the song, as reported by SoundManager, so swing and sound end together; the end callback
 * straightens the string and stops the sound. onSizeChanged fills in the sizes and the center line
 * that drawing and touch handling rely on.
 */
package com.valnevio.babygame.harpGame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.Song;
import com.valnevio.babygame.settings.SoundManager;

public class StringView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, Animator.AnimatorPauseListener {

	/**
	 * Pixels the control point moves on every animation frame, however much time the frame took.
	 */
	private static final int STRING_BOUNCE_SPEED = 25;
	/**
	 * Half-height in pixels of the band around the control point's y where a press may start a
	 * drag.
	 */
	private static final int TOUCH_ERROR = 80;

	private int mBoundsColor = Color.DKGRAY;
	private int mStringColor = Color.rgb(255, 88, 88);
	private float mFinalWidth;
	private float mFinalHeight;
	private float mCenterY;
	private float mStringThickness;
	private float mBoundsSize;
	private float mHalfBoundSize;
	private float mBouncePositionX;
	private float mBouncePositionY;
	private boolean mDragStarted;
	private float mDistanceToAnimate;
	private int mDirection;
	private int mPaddingLeft;
	private Song mSong;

	private Path mPath;
	private Paint mLinePaint;
	private Paint mBoundsPaint;
	private ValueAnimator mAnimator;
	/**
	 * Song length in milliseconds, used as the animator's duration; it is an Integer because
	 * getSongDuration can return null.
	 */
	private Integer mBounceTime;
	private MediaPlayer mMediaPlayer;

	public StringView(final Context context) {
		super(context);
		init(null, 0);
	}

	public StringView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public StringView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(final AttributeSet attrs, final int defStyle) {
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StringView, defStyle, 0);
		mBoundsColor = typedArray.getColor(R.styleable.StringView_boundsColor, mBoundsColor);
		mStringColor = typedArray.getColor(R.styleable.StringView_stringColor, mStringColor);
		mStringThickness = typedArray.getDimension(R.styleable.StringView_strokeWidth, getResources().getDimension(R.dimen.stringStrokeWidth));
		mBoundsSize = typedArray.getDimension(R.styleable.StringView_boundsSize, getResources().getDimension(R.dimen.stringSupportSize));

		final int resourceId = typedArray.getResourceId(R.styleable.StringView_song, -1);
		if (resourceId != -1) {
			mSong = new Song(resourceId);
			mBounceTime = SoundManager.getSongDuration(getContext(), mSong);
		}
		if (mBounceTime == null) {
			// With no song given, or one without a duration, keeps drawing random songs until one
			// returns a duration, marking each song without one with setExists(false); the loop
			// ends only when a song with a duration is found.
			do {
				mSong = SoundManager.random();
				mBounceTime = SoundManager.getSongDuration(getContext(), mSong);
				if (mBounceTime == null) {
					mSong.setExists(false);
				}
			} while (mBounceTime == null);
		}

		typedArray.recycle();
		mPath = new Path();
		initLinePaint();
		initBoundsPaint();
		// Insets the curve's end points to the centers of the two supports.
		mHalfBoundSize = mBoundsSize / 2f;
	}

	private void initLinePaint() {
		mLinePaint = new Paint();
		mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(mStringColor);
		mLinePaint.setStrokeWidth(mStringThickness);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	private void initBoundsPaint() {
		mBoundsPaint = new Paint();
		mBoundsPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBoundsPaint.setColor(mBoundsColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPaddingLeft = getPaddingLeft();

		final float xpad = mPaddingLeft + getPaddingRight();
		final float ypad = getPaddingTop() + getPaddingBottom();

		mFinalWidth = w - xpad;
		mFinalHeight = h - ypad;
		mCenterY = mFinalHeight / 2;

		// The control point starts on the center line; with every y on that line the curve is
		// straight, whatever the x.
		mBouncePositionX = mPaddingLeft;
		mBouncePositionY = mCenterY;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		// A quadratic curve passes only halfway to its control point: with the center at y 500 and
		// the control point at 700, the middle of the string sits at 600.
		mPath.moveTo(mPaddingLeft + mHalfBoundSize, mCenterY);
		mPath.quadTo(mBouncePositionX, mBouncePositionY, mPaddingLeft + mFinalWidth - mHalfBoundSize, mCenterY);
		canvas.drawPath(mPath, mLinePaint);

		final float top = mCenterY - mHalfBoundSize;
		final float bottom = mCenterY + mHalfBoundSize;

		// Both supports are circles mBoundsSize across, centered on the center line at each end of
		// the drawing area.
		canvas.drawOval(mPaddingLeft, top, mPaddingLeft + mBoundsSize, bottom, mBoundsPaint);
		canvas.drawOval(mPaddingLeft + mFinalWidth - mBoundsSize, top, mPaddingLeft + mFinalWidth, bottom, mBoundsPaint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		final float eventY = event.getY();
		final float eventX = event.getX();
		boolean result = true;
		// A press more than TOUCH_ERROR px above or below the control point is refused: with the
		// control point at y 500, only presses between 420 and 580 are taken. Returning false
		// stops the rest of the gesture reaching this view. A refused press also ends a running
		// swing, whose end callback resets the string.
		if (MotionEvent.ACTION_DOWN == action && (eventY > mBouncePositionY + TOUCH_ERROR || eventY < mBouncePositionY - TOUCH_ERROR)) {
			if (mDragStarted && mAnimator != null) {
				mAnimator.end();
			}
			result = false;
		} else if (MotionEvent.ACTION_MOVE == action) {
			mDragStarted = true;
			mBouncePositionX = eventX;
			mBouncePositionY = eventY;
			// Dragging past the view's top or bottom, extended by twice the stroke width, lets the
			// string go at once by starting the swing without waiting for release, unless a swing
			// is already running. The touch is in the view's own coordinates, so its edges are 0
			// and the height.
			if ((eventY < -(mStringThickness * 2) || eventY > getHeight() + (mStringThickness * 2))
					&& (mAnimator == null || !mAnimator.isRunning())) {
				startAnimation();
			} else {
				invalidate();
			}
		} else if (MotionEvent.ACTION_UP == action && mDragStarted) {
			// Stops the previous sound before starting a new one, so plucks never overlap.
			stopPlaying();
			mMediaPlayer = SoundManager.playSound(getContext(), this.mSong);
			if (mAnimator == null || !mAnimator.isRunning()) {
				startAnimation();
			}
		}
		return result;
	}

	private void startAnimation() {
		// The animated int values are never read; onAnimationUpdate works from elapsed play time,
		// so the animator only supplies timing and frame callbacks.
		mAnimator = ValueAnimator.ofInt(-getBottom(), getBottom());
		mAnimator.setDuration(mBounceTime);
		mAnimator.addUpdateListener(this);
		mAnimator.addListener(this);
		mAnimator.addPauseListener(this);
		mAnimator.start();
	}

	@Override
	public void onAnimationStart(final Animator animation) {
		// Takes the starting swing size and direction from where the control point was at release:
		// with the center at 500 and release at 650, the size is 150 and the direction is 1.
		mDistanceToAnimate = mBouncePositionY - mCenterY;
		mDirection = mDistanceToAnimate > 0 ? 1 : -1;
		mDistanceToAnimate = Math.abs(mDistanceToAnimate);
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		stopPlaying();
		// Clearing the flag keeps a later refused press from ending an animator that already
		// finished, and the string is drawn straight again.
		mDragStarted = false;
		mBouncePositionY = mCenterY;
		this.invalidate();
	}

	@Override
	public void onAnimationRepeat(final Animator animation) {
	}

	@Override
	public void onAnimationCancel(final Animator animation) {
		stopPlaying();
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		final float currentPlayTime = animation.getCurrentPlayTime();
		float distanceToAnimate = mDistanceToAnimate;
		if (currentPlayTime > 0) {
			// The allowed swing shrinks linearly to zero over the song's length: a size of 150
			// with a 2000 ms song allows 75 after 1000 ms, so the point turns back at center ± 75.
			distanceToAnimate = this.mDistanceToAnimate - ((currentPlayTime / mBounceTime) * this.mDistanceToAnimate);
		}
		// Flips direction once the point reaches the current limit on either side; inside the
		// limits it keeps its previous direction.
		if (mBouncePositionY <= mCenterY - distanceToAnimate) {
			mDirection = 1;
		} else if (mBouncePositionY >= mCenterY + distanceToAnimate) {
			mDirection = -1;
		}

		mBouncePositionY += mDirection * STRING_BOUNCE_SPEED;

		invalidate();
	}

	@Override
	public void onAnimationPause(final Animator animation) {

	}

	@Override
	public void onAnimationResume(final Animator animation) {

	}

	public void setSong(final Song song) {
		this.mSong = song;
		// The swing lasts as long as the new song; a song without a length keeps the old one.
		final Integer bounceTime = SoundManager.getSongDuration(getContext(), song);
		if (bounceTime != null) {
			mBounceTime = bounceTime;
		}
	}

	public void stopPlaying() {
		// mMediaPlayer stays null until the first release plays a sound, so this can be called
		// before anything has played.
		SoundManager.stopPlaying(mMediaPlayer);
	}
}
