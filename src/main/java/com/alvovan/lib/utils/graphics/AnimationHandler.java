/*
 * Base engine for frame-list sprite animations that a render loop advances by a frame delta on
 * each draw. A subclass fills animationList with one ScaleAnimationPoint per frame, may set
 * animationFinishPair and infiniteAnimation, and then calls startAnimating. Each drawAnimationOn
 * call adds delta to animationIndex and maps it to a list slot. When the slot passes the end, the
 * finish runnable is posted through a Handler, or animating is cleared. The frame at that slot is
 * then drawn as a dimmed backdrop with the bitmap, and the optional path bitmap, translated and
 * scaled on top.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Pair;
import android.view.animation.Animation;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.ScaleAnimationPoint;

import java.util.List;

public class AnimationHandler {
	protected Bitmap mBitmapToAnimate;
	protected Bitmap mPathBmToAnimate;
	protected Point topLeft;
	protected List<ScaleAnimationPoint> animationList;
	protected Pair<Runnable, Integer> animationFinishPair;
	/**
	 * The index starts at ANIMATION_INDEX_MIN, so slot = index - MIN. With the bounds -15 and 15,
	 * subclasses build 31 frames.
	 */
	protected static float ANIMATION_INDEX_MIN = -15;
	protected static float ANIMATION_INDEX_MAX = 15;
	private float animationIndex;
	private Handler animationStopHandler = new Handler();
	private boolean animating = false;
	protected boolean infiniteAnimation = false;
	protected final static int ALPHA_MIDDLE_VALUE = 127;
	protected Paint mAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	private Animation.AnimationListener listener;

	public AnimationHandler(Bitmap bitmapToAnimate, Bitmap pathBmToAnimate,
			Point topLeft, Animation.AnimationListener listener,
			boolean useGoodQuality) {
		mBitmapToAnimate = bitmapToAnimate;
		mPathBmToAnimate = pathBmToAnimate;
		this.topLeft = topLeft;
		this.listener = listener;
		if (!useGoodQuality) {
			// Clearing the flags drops the anti-alias flag, trading edge quality for speed.
			mAnimationPaint.setFlags(0);
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	protected boolean animationShouldStop() {
		return animationShouldStop(false);
	}

	/**
	 * The index is past the list when index - MIN >= size; with 31 frames that is index 16. With
	 * checkFinished false, an infinite animation never counts as stopped, so it keeps drawing its
	 * clamped last frame. A null list always counts as stopped.
	 */
	protected boolean animationShouldStop(boolean checkFinished) {
		boolean shouldStop = true;
		if (animationList != null) {
			shouldStop = (animationIndex
					- AnimationHandler.ANIMATION_INDEX_MIN >= animationList
					.size());
			if (!checkFinished)
				shouldStop = shouldStop && !infiniteAnimation;
		}
		return shouldStop;
	}

	protected void startAnimating() {
		animationIndex = AnimationHandler.ANIMATION_INDEX_MIN;
		fireListenerAnimationStart();
		animating = true;
	}

	protected ScaleAnimationPoint currentAnimationPoint() {
		ScaleAnimationPoint p = null;
		if (animationList != null) {
			int listIndex = animationListIndex();
			// Once the index overruns, the last frame is held, which is what an infinite animation
			// shows after its end.
			if (listIndex >= animationList.size())
				listIndex = animationList.size() - 1;
			p = animationList.get(listIndex);
		}

		return p;
	}

	protected int animationListIndex() {
		return (int) (animationIndex - ANIMATION_INDEX_MIN);
	}

	/**
	 * Infinite animations keep animating set and only notify the listener.
	 */
	protected void animationFinished() {
		if (!infiniteAnimation) {
			animating = false;
			animationFinishPair = null;
		}
		fireListenerAnimationEnd();
	}

	/**
	 * Clears every piece of run state, so the next start rebuilds the list from scratch.
	 */
	public void reset() {
		animating = false;
		animationFinishPair = null;
		infiniteAnimation = false;
		animationList = null;
	}

	protected void fireListenerAnimationEnd() {
		if (listener != null)
			listener.onAnimationEnd(null);
	}

	protected void fireListenerAnimationStart() {
		if (listener != null)
			listener.onAnimationStart(null);
	}

	public void drawAnimationOn(Canvas canvas, int delta, float xOffset, float yOffset) {
		if (animating) {
			animationIndex += delta;
			// A pending finish pair makes the end check ignore infiniteAnimation, so the runnable
			// is posted exactly once at the end. The pair is nulled afterwards, and later calls
			// fall back to the plain check.
			if (animationShouldStop(animationFinishPair != null)) {
				if (animationFinishPair != null)
					animationStopHandler.postDelayed(
							animationFinishPair.first,
							animationFinishPair.second);
				else
					animating = false;
				animationFinishPair = null;
				// Re-checked without the finish flag: a finite animation draws nothing more, while
				// an infinite one keeps showing its last frame.
				if (animationShouldStop())
					return;
			}
			drawAnimationInternal(canvas, xOffset, yOffset);
		}
	}

	protected void drawAnimationInternal(Canvas canvas, float xOffset,
			float yOffset) {
		ScaleAnimationPoint p = currentAnimationPoint();
		if (p.shouldBeDrawn()) {
			float scale = p.getScale();
			int imageAlpha = p.getAlpha();
			// The frame alpha darkens the whole canvas with black behind the sprite. An alpha of 0
			// leaves it untouched.
			canvas.drawARGB(imageAlpha, 0, 0, 0);

			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(p.getX() + xOffset,
					p.getY() + yOffset);
			canvas.scale(scale, scale);
			canvas.drawBitmap(mBitmapToAnimate, 0, 0, mAnimationPaint);
			if (mPathBmToAnimate != null) {
				// The path overlay is drawn at twice the frame alpha, for example 127 becomes 254.
				int pathAlpha = imageAlpha * 2;
				mAnimationPaint.setAlpha(pathAlpha);
				canvas.drawBitmap(mPathBmToAnimate, 0, 0, mAnimationPaint);
			}
			// The shared paint is reset to opaque so the next frame's main bitmap draws at full
			// alpha.
			mAnimationPaint.setAlpha(255);
			canvas.restore();
		}
	}

	protected Point getAnimatoinImageSize() {
		return new Point(0, mBitmapToAnimate.getWidth(),
				mBitmapToAnimate.getHeight());
	}

	protected Point getTopLeftPoint() {
		return topLeft;
	}
}
