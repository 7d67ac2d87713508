/*
 * Builds a pulse animation in which the bitmap scales up around its center and back down while the
 * screen darkens to the middle alpha. calculateAnimationList produces 31 frames: eased growth up
 * to a 1.25 peak, then a mirror of the same scales. The run is infinite, so the last frame stays
 * drawn, and animationFinished is posted one second after the end to fire the listener.
 * startAnimation ignores calls while an animation is already running.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.animation.Animation;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.ScaleAnimationPoint;
import com.alvovan.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScaleAnimationHandler extends AnimationHandler {
	private final static int ANIMATION_FINISHED_DELAY = 1000;

	public ScaleAnimationHandler(Bitmap bitmapToAnimate, Bitmap pathBmToAnimate,
			Point topLeft, Animation.AnimationListener listener, boolean useGoodQuality) {
		super(bitmapToAnimate, pathBmToAnimate, topLeft, listener,
				useGoodQuality);
	}

	public void startAnimation() {
		if (!isAnimating()) {
			animationList = calculateAnimationList();
			startAnimating();
		}
	}

	protected List<ScaleAnimationPoint> calculateAnimationList() {
		Point animatedImageSize = getAnimatoinImageSize();
		Point topLeft = getTopLeftPoint();

		List<ScaleAnimationPoint> aniList = new ArrayList<ScaleAnimationPoint>();

		for (int i = (int) ANIMATION_INDEX_MIN; i < ANIMATION_INDEX_MAX + 1; i++) {
			// fades in up to the middle alpha, then holds it
			int imageAlpha = i >= 0 ? ALPHA_MIDDLE_VALUE
					: (int) (ALPHA_MIDDLE_VALUE * (i - ANIMATION_INDEX_MIN) / ANIMATION_INDEX_MIN * -1);
			float scale;
			if (i < 0) {
				// linearScale is only logged; the quadratic ease value is used instead.
				float linearScale = (ANIMATION_INDEX_MIN - i) / ANIMATION_INDEX_MIN / 4 + 1;
				float start = 0;
				float end = 2500;
				// t runs from 0 at i = -15 up to 14/15 at i = -1 and feeds the ease function over
				// the range 0 to 2500; dividing by 10000 turns the result into an addition to
				// scale 1.
				float t = (i - ANIMATION_INDEX_MIN) / ANIMATION_INDEX_MIN * -1;
				Log.d("calculateAnimationList", "start " + start + " end " + end + " t " + t);
				float easedScale = 1 + Utils.QuadraticEaseIn(t, start, end) / 10000;
				Log.d("calculateAnimationList", linearScale + " vs " + easedScale);
				scale = easedScale;
			} else if (i == 0)
				scale = 1.25f;
			else
				// second half mirrors the first half's scales
				scale = aniList.get((int) (-1 * ANIMATION_INDEX_MIN - i))
						.getScale();

			// The shift of -(size/2)*(scale-1) keeps the center fixed; width 100 at scale 1.25
			// moves left by 12.5.
			float addOffset = animatedImageSize.getX() / 2f
					* (scale - 1) * -1;
			float addOffsetY = animatedImageSize.getY() / 2f
					* (scale - 1) * -1;

			float offsetX = topLeft.getX() + addOffset;
			float offsetY = topLeft.getY() + addOffsetY;

			aniList.add(new ScaleAnimationPoint(scale, offsetX, offsetY,
					imageAlpha));
		}
		infiniteAnimation = true;
		animationFinishPair = new Pair<Runnable, Integer>(new Runnable() {
			public void run() {
				animationFinished();
			}
		}, ANIMATION_FINISHED_DELAY);
		return aniList;
	}

}
