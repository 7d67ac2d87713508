package com.alvovan.lib.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Basic particle to be used with a particle system
 */
public abstract class Particle {

	/** the lifetime of the particle */
	private int lifetime;
	/** The x position of the particle */
	private int xpos;
	/** The y position of the particle */
	private int ypos;
	/** pointer to a bitmap resource to be drawn */
	private Bitmap bitmap;

	/**
	 * Constructs a new particle
	 * 
	 * @param xpos
	 *            the x position of the particle
	 * @param ypos
	 *            the y position of the particle
	 * @param bmp
	 *            pointer to a bitmap resource to be drawn
	 */
	Particle(int xpos, int ypos, Bitmap bmp) {
		this.xpos = xpos;
		this.ypos = ypos;
		// Starts at 50; ParticleSystem.addParticle also sets 50 when the particle is added.
		this.lifetime = 50;
		this.bitmap = bmp;
	}

	/**
	 * Updates the physics for a particle a period of time later
	 * 
	 * @param distChange
	 *            how much time since the last update
	 */
	public abstract void updatePhysics(int distChange);

	/**
	 * Draws the particle if it is alive, otherwise it does nothing
	 * 
	 * @param canvas
	 *            the canvas to draw the particle on
	 * @param paint
	 *            the paint to use when drawing the particle
	 */
	public abstract void doDraw(Canvas canvas, Paint paint);

	/**
	 * Returns whether the particle is out of sight
	 * 
	 * @return true if the particle's y position is at or above the negative
	 *         height of its bitmap
	 */
	public boolean outOfSight() {
		// Reads the base ypos set in the constructor, not any position kept by a subclass.
		return ypos <= bitmap.getHeight() * -1;
	}

	/**
	 * Returns the x position of the particle
	 * 
	 * @return the x position of the particle
	 */
	protected int getXpos() {
		return xpos;
	}

	/**
	 * Set the x position for the particle
	 * 
	 * @param xpos
	 *            position for the particle
	 */
	protected void setXpos(int xpos) {
		this.xpos = xpos;
	}

	/**
	 * Returns the y position of the particle
	 * 
	 * @return the y position of the particle
	 */
	protected int getYpos() {
		return ypos;
	}

	/**
	 * Set the y position for the particle
	 * 
	 * @param ypos
	 *            position for the particle
	 */
	protected void setYpos(int ypos) {
		this.ypos = ypos;
	}

	/**
	 * Returns the lifetime of a particle
	 * 
	 * @return the lifetime of the particle
	 */
	public int getLifetime() {
		return lifetime;
	}

	/**
	 * Sets the lifetime of a particle
	 * 
	 * @param lifetime
	 *            the new lifetime of the particle
	 */
	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}
	
	public void setBitmap(Bitmap newBitmap) {
		// Only a null bitmap is replaced, so a particle keeps the first bitmap it was given.
		if (bitmap == null) {
			bitmap = newBitmap;
		}
	}
	
	protected Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setSpeed(int speed) {
		//conveinience method to be overriden
	}

}
