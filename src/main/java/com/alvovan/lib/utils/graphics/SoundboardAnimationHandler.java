/*
 * Fades a soundboard bitmap in and then holds it opaque, without touching the rest of the canvas.
 * The frame range is -30..30, stretched by duration when duration is above 1, and gives one frame
 * per step. The run is finite and has no finish pair, so the base draw clears animating at the end
 * and stops drawing. The overridden draw applies the frame alpha to the paint instead of darkening
 * the canvas.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.ScaleAnimationPoint;

import java.util.ArrayList;
import java.util.List;

public class SoundboardAnimationHandler extends AnimationHandler {

	private int startAnim = (-30 );
	private int finishAnim = (30 );

	public SoundboardAnimationHandler(Bitmap bitmapToAnimate,Point topLeft,boolean useGoodQuality,Float duration) {
		super(bitmapToAnimate, null, topLeft,null,useGoodQuality);
		if (duration!=null && duration > 1)
		{
			// Compound assignment casts back to int, so a duration of 1.5 gives -45 and 45.
			startAnim *= duration;
			finishAnim *= duration; 
			Log.e("SoundboardAnimationHandler", "duration " +duration);
		}
	}

	public void startAnimation() {
		if (!isAnimating()) {
			animationList = calculateAnimationList();
			startAnimating();
		}
	}

	private List<ScaleAnimationPoint> calculateAnimationList() {
		Point topLeft = getTopLeftPoint();
		List<ScaleAnimationPoint> aniList = new ArrayList<ScaleAnimationPoint>();

		// The frame count is finishAnim - startAnim + 1; the base still starts the index at -15
		// and reads slot index + 15, so slot 0 is frame startAnim.
		for (int i = startAnim; i < finishAnim + 1; i++) {
			// Integer math: i = -15 of -30 gives 255*15/-30 = -127, then 127; i = -30 gives 0.
			int imageAlpha = i >= 0 ? 255 : 255 * (i - startAnim)
					/ startAnim * -1;

			float offsetX = topLeft.getX();
			float offsetY = topLeft.getY();

			aniList.add(new ScaleAnimationPoint(1f, offsetX, offsetY, imageAlpha));
		}
		infiniteAnimation = false;
		// Without a finish pair, the base draw sets animating false as soon as the index passes
		// the last slot.
		animationFinishPair = null;
		return aniList;
	}
	
	@Override
	protected void drawAnimationInternal(Canvas canvas, float xOffset,
			float yOffset) {
		ScaleAnimationPoint p = currentAnimationPoint();
		if (p.shouldBeDrawn()) {
			float scale = p.getScale();
			int imageAlpha = p.getAlpha();

			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(p.getX() + xOffset,
					p.getY() + yOffset);
			canvas.scale(scale, scale);
			// The frame alpha fades the bitmap itself, and 255 is restored after drawing for the
			// next frame.
			mAnimationPaint.setAlpha(imageAlpha);
			canvas.drawBitmap(mBitmapToAnimate, 0, 0, mAnimationPaint);
			if (mPathBmToAnimate != null) {
				int pathAlpha = imageAlpha * 2;
				mAnimationPaint.setAlpha(pathAlpha);
				canvas.drawBitmap(mPathBmToAnimate, 0, 0, mAnimationPaint);
			}
			mAnimationPaint.setAlpha(255);
			canvas.restore();
		}
	}
}
