/*
 * Draws a row of three star bitmaps showing a 0–3 result, with an optional pulse on one star and
 * an optional timed fade-out. setResult stores the result and may pick the star to pulse. fadeOut
 * starts a counter that doDraw advances by each delta, scaling every alpha toward zero. Star
 * positions are precomputed once in bitmap coordinates, and the canvas is scaled at draw time.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class GameResultHandler {
	private Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private boolean fadingOut = false;
	private double fadeOutAnimationCounter = 0;
	/**
	 * The pulse runs from π/2 to 3.5π in steps of π/20 per delta unit, which is 60 units and one
	 * and a half sine cycles. It starts and ends at the sine peak.
	 */
	private double animationCounter = INITIAL_ANIMATION_VALUE; // this one is for bouncy
													// effect
	private final static double INITIAL_ANIMATION_VALUE = Math.PI / 2;
	private final static double ANIMATION_MAX_VALUE = Math.PI * 3.5;
	private final static double ANIMATION_INCREASE_VALUE = Math.PI / 20;
	/**
	 * The fade-out lasts 60 delta units, and alpha falls linearly: at 15 units it is 0.75.
	 */
	private final static double FADE_OUT_MAX_COUNTER = 60;
	private final static int OFFSET = 10;

	private int animatingStarIndex = -1;

	private int currentResult = 3;
	private Bitmap starBitmap;
	private int bitmapWidth;
	private int yPosition = 0;
	private int[] precalculatedPositions;
	private float scale = 1;

	public GameResultHandler(Bitmap starBitmap,int xPosition, int yPosition, float desiredHeight) {
		this.precalculatedPositions = new int[3];
		this.starBitmap = starBitmap;
		bitmapWidth = starBitmap.getWidth();
		for (int i = 0; i < precalculatedPositions.length; i++)
			precalculatedPositions[i] = (bitmapWidth+ OFFSET ) * i + xPosition;
		// Scale maps the bitmap height to desiredHeight; positions are multiplied by it as well,
		// because they are drawn under the scaled canvas.
		scale = desiredHeight / starBitmap.getHeight();
		this.yPosition = yPosition;
	}

	void setResult(int result, boolean animate)
	{
		currentResult = result;
		fadingOut = false;
		if (animate)
			setupAnimation(result);
	}

	void fadeOut() {
		fadingOut = true;
		fadeOutAnimationCounter = 0;
	}

	private void setupAnimation(int animationIndex) {
		animationCounter = INITIAL_ANIMATION_VALUE;
		animatingStarIndex = animationIndex;
	}

	protected void doDraw(Canvas canvas, int delta) {
		double alpha = 1;
		if (fadingOut) {
			fadeOutAnimationCounter += delta;
			if (fadeOutAnimationCounter >= FADE_OUT_MAX_COUNTER) {
				alpha = 0;
			} else
				alpha = (FADE_OUT_MAX_COUNTER - fadeOutAnimationCounter)
						/ FADE_OUT_MAX_COUNTER;
		}
		// Lit stars use alpha 255 and unlit ones 100, both multiplied by the fade factor.
		int activeAlpha = (int) (255 * alpha), inactiveAlpha = (int) (100 * alpha);
		// A fully faded row is skipped, and its pulse counter stops advancing.
		if (activeAlpha != 0) {
			animationCounter += delta * ANIMATION_INCREASE_VALUE;
			if (animationCounter > ANIMATION_MAX_VALUE) {
				// Once the pulse runs out, that star falls back to the lit or unlit alpha.
				animatingStarIndex = -1;
			}

			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.scale(scale, scale);
			for (int i = 0; i < 3; i++) {
				if (i == animatingStarIndex) {
					// bouncy effect should be alpha from 100 to 255 on the sin
					// map
					int starAlpha = (int) ( (100 + ((( Math.sin( animationCounter) + 1) / 2) * 155) ) * alpha  );
					starPaint.setAlpha(starAlpha);
					canvas.drawBitmap(starBitmap, precalculatedPositions[i],
							yPosition, starPaint);
				} else {
					starPaint.setAlpha(currentResult > i ? activeAlpha
							: inactiveAlpha);
					canvas.drawBitmap(starBitmap, precalculatedPositions[i],
							yPosition, starPaint);
				}
			}
			canvas.restore();
		}

	}

}
