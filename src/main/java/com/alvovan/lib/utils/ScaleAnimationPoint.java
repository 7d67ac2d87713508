package com.alvovan.lib.utils;

/**
 * One frame of an animation: scale, position and alpha, and whether it is drawn at all.
 */
public class ScaleAnimationPoint {
	private float scale;
	private float x;
	private float y;
	private int alpha;
	private boolean shouldBeDrawn = true;

	public ScaleAnimationPoint(float scale, float x, float y, int alpha) {
		this.scale = scale;
		this.x = x;
		this.y = y;
		this.alpha = alpha;
	}

	public float getScale() {
		return scale;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public boolean shouldBeDrawn() {
		return shouldBeDrawn;
	}

	public void setShouldBeDrawn(boolean shouldBeDrawn) {
		this.shouldBeDrawn = shouldBeDrawn;
	}
}
