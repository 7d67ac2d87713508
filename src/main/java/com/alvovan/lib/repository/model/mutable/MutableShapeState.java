package com.alvovan.lib.repository.model.mutable;

import android.graphics.Bitmap;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.ShapeState;

/**
 * A shape state that is answered and moved while a game is played.
 */
public class MutableShapeState extends ShapeState {

	public MutableShapeState(Point topLeftPoint, Bitmap shapeBitmap, Bitmap shapeSpotBitmap) {
		super(topLeftPoint, shapeBitmap, shapeSpotBitmap);
	}
}
