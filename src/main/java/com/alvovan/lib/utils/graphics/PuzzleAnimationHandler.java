/*
 * Draws one puzzle shape at its top-left point. In star mode it draws the shape's spot bitmap,
 * plus the shape if it is answered; otherwise it draws the shape only while it is unanswered. The
 * spot can be faded out linearly over 40 delta units after fadeOut. Shape bitmaps are offset by
 * the shape's translation multiplied by scale.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.ScaleAnimationPoint;

public class PuzzleAnimationHandler {

	private final static double FADE_OUT_MAX_COUNTER = 40;

	protected Paint mAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected Paint mSpotAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean fadingOut = false;
	private double fadeOutAnimationCounter = 0;

	private float scale;
	private ShapeState shapeState;

	private ScaleAnimationPoint point;

	public PuzzleAnimationHandler(ShapeState shapeState,
			boolean useGoodQuality, float scale) {
		this.shapeState = shapeState;
		this.scale =scale;
		// The point is fixed at scale 1 and alpha 255; only its position is used for drawing.
		point = new ScaleAnimationPoint(1f, shapeState.getTopLeftPoint().getX(), shapeState
				.getTopLeftPoint().getY(), 255);
		if (!useGoodQuality) {
			// Only the shape paint loses anti-aliasing; the spot paint keeps it.
			mAnimationPaint.setFlags(0);
		}

	}

	public void drawAnimationOn(Canvas canvas, int delta, boolean drawStar) {

		if (point.shouldBeDrawn()) {
			if (fadingOut) {
				fadeOutAnimationCounter += delta;
				if (fadeOutAnimationCounter >= FADE_OUT_MAX_COUNTER) {
					mSpotAnimationPaint.setAlpha(0);
					// At the end of the fade, the shape paint also drops to zero, so an answered
					// shape disappears along with the spot.
					mAnimationPaint.setAlpha(0);
				} else {
					// from 255 down to zero over the fade out time
					int starAlpha = (int) (255 * (FADE_OUT_MAX_COUNTER - fadeOutAnimationCounter) / FADE_OUT_MAX_COUNTER);
					mSpotAnimationPaint.setAlpha(starAlpha);

				}
			}
			if (drawStar)
			{
				// A missing or recycled spot bitmap skips both the spot and the answered shape.
				if (shapeState.getShapeSpotBitmap() != null && !shapeState.getShapeSpotBitmap().isRecycled() )
				{
					// 30 / 2 is integer math, so the bitmap is shifted 15 pixels up and left.
					canvas.drawBitmap(shapeState.getShapeSpotBitmap(), point.getX() - 30
						/ 2, point.getY() - 30 / 2, mSpotAnimationPaint);
					if (shapeState.isAnswered())
						drawShapeOn(canvas);
				}
			}
			else {
				if (!shapeState.isAnswered() )
					drawShapeOn(canvas);
			}
		}
	}

	private void drawShapeOn(Canvas canvas) {
		float[] trans = shapeState.getTranslate();
		int addX = (int) (trans[0] * scale);
		int addY = (int) (trans[1] * scale);
		canvas.drawBitmap(shapeState.getShapeBitmap(), point.getX() + addX - 30
				/ 2, point.getY() + addY - 30 / 2, mAnimationPaint);
	}

	public ShapeState getShapeState() {
		return shapeState;
	}

	void fadeOut() {
		fadingOut = true;
		fadeOutAnimationCounter = 0;
	}

}
