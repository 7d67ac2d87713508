package com.alvovan.lib.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Basic particle to be used with a particle system
 */
public class RandomMotionParticle extends Particle {

	/** The x position of the particle */
	private int xpos;
	/** The y position of the particle */
	private int ypos;
	private float angleDirection = 0;
	private float rotateAngle = 0;
	private float scale = 1f; 

	/**
	 * Constructs a new particle at a random position near the start position
	 * 
	 * @param startXPos
	 *            the starting x position of the particle
	 * @param startYPos
	 *            the starting y position of the particle
	 * @param bmp
	 *            pointer to a bitmap resource to be drawn
	 * @param posRange
	 *            the range from the start position that the particle will be
	 *            created within
	 */
	public RandomMotionParticle(int startXPos, int startYPos,
			Bitmap bmp, int posRange, int minSpeed, int speedRange) {
		super(startXPos, startYPos, bmp);
		// Start position is offset by 0 to posRange-1 down and right from the start point, held
		// here apart from the base position.
		xpos = (int) (Math.random() * posRange) + startXPos;
		ypos = (int) (Math.random() * posRange) + startYPos;
		this.angleDirection = -0.5f;
		scale = 0.1f;
	}

	/**
	 * Updates the physics for a particle a period of time later
	 * 
	 * @param distChange
	 *            how much time since the last update
	 */
	public void updatePhysics(int distChange) {
		rotateAngle += angleDirection * distChange;
		// Lifetime falls by distChange each update, so from 50 at a step of 1 it lasts 50 updates.
		this.setLifetime(this.getLifetime() - distChange);
		// Scale starts at 0.1 and grows 0.02 per unit of time, reaching 1.0 after 45 units.
		scale = (float) (scale + 0.02 * distChange);
	}

	/**
	 * Draws the particle if it is alive, otherwise it does nothing
	 * 
	 * @param canvas
	 *            the canvas to draw the particle on
	 * @param paint
	 *            the paint to use when drawing the particle
	 */
	public void doDraw(Canvas canvas, Paint paint) {
		if (getLifetime() > 0 && getBitmap() != null) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(xpos, ypos);		//Just the x,y position
			canvas.drawBitmap(ScaledImageCache.scaledBitmapFrom(getBitmap(), scale, rotateAngle), 0, 0, paint);
			canvas.restore();
		}
	}
	
	@Override
	public void setBitmap(Bitmap newBitmap) {
		super.setBitmap(newBitmap);
	}
}
