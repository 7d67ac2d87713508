package com.alvovan.lib.repository.model;

import android.graphics.Bitmap;

/**
 * The drawn state of a shape on a page: where it sits, its bitmaps, whether it has been answered
 * and how far it has been moved.
 */
public class ShapeState {
	protected Point topLeftPoint;
	protected Bitmap shapeBitmap;
	protected Bitmap shapeSpotBitmap;
	protected boolean answered;
	protected float[] translate = new float[] {0, 0};

	public ShapeState(Point topLeftPoint, Bitmap shapeBitmap, Bitmap shapeSpotBitmap) {
		this.topLeftPoint = topLeftPoint;
		this.shapeBitmap = shapeBitmap;
		this.shapeSpotBitmap = shapeSpotBitmap;
	}

	public Point getTopLeftPoint() {
		return topLeftPoint;
	}

	public Bitmap getShapeBitmap() {
		return shapeBitmap;
	}

	public Bitmap getShapeSpotBitmap() {
		return shapeSpotBitmap;
	}

	public boolean isAnswered() {
		return answered;
	}

	public float[] getTranslate() {
		return translate;
	}
}
