/*
 * Turns the scale animation into a tappable button whose position follows a shape's translation.
 * The translation from MutableShapeState, multiplied by scale and truncated to whole pixels, feeds
 * both the hit test and the draw offsets. Its frames have alpha zero, so the canvas is never
 * darkened and only the scaled bitmap pulses.
 */
package com.alvovan.lib.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;
import com.alvovan.lib.utils.ScaleAnimationPoint;

import java.util.List;

public class ButtonAnimationHandler extends ScaleAnimationHandler {

	private OnClickListener listener;
	private MutableShapeState state;
	private float scale;

	public ButtonAnimationHandler(Bitmap bitmapToAnimate, Point topLeft,
			OnClickListener listener, MutableShapeState state, float scale) {
		// No path bitmap and no animation listener; taps are reported through OnClickListener
		// instead.
		super(bitmapToAnimate, null, topLeft, null, true);
		this.listener = listener;
		this.state = state;
		this.scale = scale;
	}

	public OnClickListener getOnClickListener() {
		return listener;
	}

	public boolean isPointInView(float x, float y) {
		float height = mBitmapToAnimate.getHeight();
		float width = mBitmapToAnimate.getWidth();
		int addx = 0, addy = 0;
		if (state != null) {
			float[] trans = state.getTranslate();
			addx = (int) (trans[0] * scale);
			addy = (int) (trans[1] * scale);
		}
		// The hit box starts half a bitmap before the translated top-left and spans twice its
		// size. For example, width 100, x 200 and no translation give left 150 and right 350.
		float left = addx + topLeft.getX() - width / 2;
		float top = addy + topLeft.getY() - height / 2;
		float right = left + width * 2;
		float bottom = top + height * 2;
		return left <= x && top <= y && x <= right && y <= bottom;
	}

	@Override
	protected List<ScaleAnimationPoint> calculateAnimationList() {
		List<ScaleAnimationPoint> list = super.calculateAnimationList();
		// Zero alpha makes the base draw's canvas darkening a no-op.
		for (ScaleAnimationPoint p : list)
			p.setAlpha(0);
		return list;
	}

	@Override
	public void drawAnimationOn(Canvas canvas, int delta,float xOffset,float yOffset) {
		int addx = 0, addy = 0;
		if (state != null) {
			float[] trans = state.getTranslate();
			addx = (int) (trans[0] * scale);
			addy = (int) (trans[1] * scale);
		}
		// The caller's offsets are ignored and replaced by the shape translation, so drawing
		// matches isPointInView.
		super.drawAnimationOn(canvas, delta,addx,addy);
	}

	public interface OnClickListener {
		void onClick(ButtonAnimationHandler handler);
	}
}
