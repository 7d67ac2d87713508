/*
 * Runs a static fade-in and fade-out of a help overlay over the base AnimationHandler frame model,
 * with scale fixed at 1 and position at the top-left point. The incoming list darkens the screen
 * up to the middle alpha and then holds indefinitely, notifying the listener once it reaches its
 * end. The outgoing list fades back out, hides its last frame and finishes the animation so
 * animating becomes false. Each list builder also sets infiniteAnimation and animationFinishPair,
 * so it must run before startAnimating.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.animation.Animation;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.utils.ScaleAnimationPoint;

import java.util.ArrayList;
import java.util.List;

public class HelpAnimationHandler extends AnimationHandler {

	public HelpAnimationHandler(Bitmap bitmapToAnimate, Bitmap pathBmToAnimate,
			Point topLeft, Animation.AnimationListener listener, boolean useGoodQuality) {
		super(bitmapToAnimate, pathBmToAnimate, topLeft, listener,
				useGoodQuality);
	}

	public void startIncomingHelpAnimation() {
		// A running animation is not restarted by a repeated incoming request.
		if (!isAnimating()) {
			Log.e("Help", "startIncomingHelpAnimation");
			animationList = calculateIncomingAnimationList();
			startAnimating();
		}

	}

	public void startOutcomingHelpAnimation() {
		Log.e("Help", "startOutcomingHelpAnimation");
		// The outgoing fade may interrupt the incoming one; the pending finish pair is dropped
		// first.
		animationFinishPair = null;
		animationList = calculateOutcomingAnimationList();
		startAnimating();
	}

	private List<ScaleAnimationPoint> calculateIncomingAnimationList() {
		Point topLeft = getTopLeftPoint();

		List<ScaleAnimationPoint> aniList = new ArrayList<ScaleAnimationPoint>();

		for (int i = (int) ANIMATION_INDEX_MIN; i < ANIMATION_INDEX_MAX + 1; i++) {
			// fades in up to the middle alpha, then holds it
			int imageAlpha = i >= 0 ? ALPHA_MIDDLE_VALUE
					: (int) (-1 * ALPHA_MIDDLE_VALUE * (i - ANIMATION_INDEX_MIN) / ANIMATION_INDEX_MIN);

			float offsetX = topLeft.getX();
			float offsetY = topLeft.getY();

			aniList.add(new ScaleAnimationPoint(1f, offsetX, offsetY, imageAlpha));
		}
		// Infinite, so after the end the last frame stays on screen; the 1 ms runnable only fires
		// the end callback, and animating stays true.
		infiniteAnimation = true;
		animationFinishPair = new Pair<Runnable, Integer>(new Runnable() {
			public void run() {
				fireListenerAnimationEnd();
			}
		}, 1);
		return aniList;
	}

	private List<ScaleAnimationPoint> calculateOutcomingAnimationList() {
		Point topLeft = getTopLeftPoint();

		List<ScaleAnimationPoint> aniList = new ArrayList<ScaleAnimationPoint>();

		for (int i = (int) ANIMATION_INDEX_MIN; i < ANIMATION_INDEX_MAX + 1; i++) {
			int imageAlpha = i <= 0 ? ALPHA_MIDDLE_VALUE
					: (int) (ALPHA_MIDDLE_VALUE * (ANIMATION_INDEX_MAX - i) / ANIMATION_INDEX_MAX);

			float offsetX = topLeft.getX();
			float offsetY = topLeft.getY();

			aniList.add(new ScaleAnimationPoint(1f, offsetX, offsetY, imageAlpha));
		}
		infiniteAnimation = false;
		// the last frame hides the image
		aniList.get(aniList.size() - 1).setShouldBeDrawn(false);

		// animationFinished clears animating here, because infiniteAnimation is false.
		animationFinishPair = new Pair<Runnable, Integer>(new Runnable() {
			public void run() {
				animationFinished();
			}
		}, 1);
		return aniList;
	}

}
