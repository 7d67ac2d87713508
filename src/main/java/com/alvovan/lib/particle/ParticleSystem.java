package com.alvovan.lib.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * the main particle system used to draw particles to the screen
 */
public class ParticleSystem {

	private Bitmap bitmap;
	private static final int PARTICLE_LIFETIME = 50;
	/** Array used to hold the particles */
	private ArrayList<Particle> particles = new ArrayList<Particle>();
	/** Paint used when drawing the particles */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private int startXPos;
	private int startYPos;
	private int positionRange = 0;
	private int minSpeed = 0; // min speed when spawning
	private int speedRange = 0; // speed range when spawning
	private Runnable onParticleDisappearListener;

	/**
	 * Constructs a particle system
	 * 
	 * @param goodQuality
	 *            whether particles are drawn with anti-aliasing, bitmap
	 *            filtering and dithering
	 */
	public ParticleSystem(boolean goodQuality) {
		if (!goodQuality)
			paint.setFlags(0);

	}

	/**
	 * Adds a particle to the particle system
	 * 
	 * @param particle
	 *            the particle to add to the system
	 */
	public void addParticle(Particle particle) {
		// Overwrites whatever lifetime the particle had, so every added particle starts at 50.
		particle.setLifetime(PARTICLE_LIFETIME);
		particles.add(particle);
	}

	/**
	 * Draws the particle system on the given canvas
	 * 
	 * @param canvas
	 *            the canvas to draw the particle system on
	 * @param distChange
	 *            how much time to update the particles before draw
	 */
	public void doDraw(Canvas canvas, int distChange) {
		int size = particles.size();
		for (int i = 0; i < size; i++) {
			Particle p = particles.get(i);
			p.updatePhysics(distChange);
			// After a removal, i and size both step back so the next particle, which moved into
			// slot i, is not skipped.
			if (p.getLifetime() <= 0) {
				i--;
				size--;
				particles.remove(p);
			} else
				p.doDraw(canvas, paint);
		}
	}

	public void setBitmap(Bitmap bmp) {
		// Particles that already have a bitmap ignore this, so the change only reaches those
		// created without one.
		if (bitmap != bmp)
		{
			this.bitmap = bmp;
			for (Particle particle : particles) {
				particle.setBitmap(bitmap);
			}
		}
	}
	
	/**
	 * If a listener is already set it is just replaced; the pending wait will call the new one.
	 */
	public void setOnParticleDisapperListener(Runnable run) {
		if (onParticleDisappearListener != null) {
			onParticleDisappearListener = run;
		} else {
			onParticleDisappearListener = run;
			// With no particles the listener runs at once on the caller's thread and is cleared.
			if (!isAlive()) {
				onParticleDisappearListener.run();
				onParticleDisappearListener = null;
			}
				
			else {
				// Otherwise a thread polls every 100 ms until the list is empty, then runs the
				// listener on that thread.
				new Thread(new Runnable() {														
					@Override
					public void run() {
						while(isAlive()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						onParticleDisappearListener.run();
						onParticleDisappearListener = null;
					}
				}).start();
			}
		}
	}

	protected int getStartYPos() {
		return startYPos;
	}

	protected void setStartYPos(int startYPos) {
		this.startYPos = startYPos;
	}

	protected int getStartXPos() {
		return startXPos;
	}

	protected void setStartXPos(int startXPos) {
		this.startXPos = startXPos;
	}

	protected int getPositionRange() {
		return positionRange;
	}

	protected void setPositionRange(int positionRange) {
		this.positionRange = positionRange;
	}

	protected int getMinSpeed() {
		return minSpeed;
	}

	protected void setMinSpeed(int minSpeed) {
		this.minSpeed = minSpeed;
	}

	protected int getSpeedRange() {
		return speedRange;
	}

	protected void setSpeedRange(int speedRange) {
		this.speedRange = speedRange;
	}
	
	protected Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isAlive() {
		return particles.size() > 0;
	}
	
	public int particlesCount() {
		return particles.size();
	}

}
