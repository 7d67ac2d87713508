package com.alvovan.lib.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Particle that crosses the window in a straight line along one Direction, rocking about its
 * center, and ends its life once it passes the far edge.
 */
public class DirectMotionParticle extends Particle {

	private int speed;
	// Use a Matrix to apply scale but keep the top/left coordinates
	private Matrix flipHorizontalMatrix = new Matrix();
	private float xpos = 0;
	private float ypos = 0;
	private float angleCounter = 0;
	private float rotateAngle = 0;
	private boolean rotating = true;
	/** Point used for bounds checking */
	private Point windowSize;
	private int imageCenterX = 0;
	private int imageCenterY = 0;
	private float xDirection = 0;
	private float yDirection = 0;
	private Direction currentDirection;
	private int currentDeviation;
	private int additionalWidth;
	private int additionalHeight;

	public static enum Direction {
		UP, DOWN, LEFT, RIGHT;
		private static final List<Direction> VALUES = Collections
				.unmodifiableList(Arrays.asList(values()));
		private static final int SIZE = VALUES.size();
		private static final Random RANDOM = new Random();

		public static Direction randomDirection() {
			return VALUES.get(RANDOM.nextInt(SIZE));
		}
	}

	/**
	 * Constructs a new particle that moves across the window in the given direction
	 * 
	 * @param bmp
	 *            pointer to a bitmap resource to be drawn
	 * @param minSpeed
	 *            the minimum speed of the particle
	 * @param speedRange
	 *            the random range added to the minimum speed
	 * @param direction
	 *            the direction the particle moves in
	 * @param windowSize
	 *            the size of the window the particle moves in
	 */
	DirectMotionParticle(Bitmap bmp, int minSpeed, int speedRange, Direction direction,
			Point windowSize) {
		super(0, 0, bmp);
		// Speed is an int in [minSpeed, minSpeed + speedRange); the fraction is truncated, so
		// minSpeed 5 with range 3 gives 5, 6 or 7.
		this.speed = (int) (minSpeed + Math.random() * speedRange);
		this.windowSize = windowSize;
		// About half the time the rock starts at -90 degrees and otherwise at 90, so particles do
		// not all swing in step.
		angleCounter = ((int) (Math.random() * 10) % 2 == 0) ? -90f : 90f;
		this.currentDirection = direction;
		// The 10 px margin puts the start and end points fully outside the window, so the particle
		// enters and leaves out of sight.
		additionalWidth = bmp.getWidth() + 10;
		additionalHeight = bmp.getHeight() + 10;
		switch (direction) {
		case UP:
			xDirection = 0;
			yDirection = -1;
			currentDeviation = deviation(windowSize.x);
			xpos = windowSize.x / 2 + currentDeviation;
			// this is set because in updatePhysics we add the value, and we want it right that we start at the bottom
			ypos = windowSize.y + additionalHeight;
			break;
		case DOWN:
			xDirection = 0;
			yDirection = 1;
			currentDeviation = deviation(windowSize.x);
			xpos = windowSize.x / 2 + currentDeviation ;
			// this is set because in updatePhysics we add the value, and we want it right that we start at the top
			ypos = -additionalHeight;
			break;
		case RIGHT:
			// from left to right
			xDirection = 1;
			yDirection = 0;
			// this is set because in updatePhysics we add the value, and we want it right that we start at the left
			xpos = -additionalWidth;
			currentDeviation = deviation(windowSize.y);
			ypos = windowSize.y /2 + currentDeviation;
			break;
		case LEFT:
			// from right to left
			xDirection = -1;
			yDirection = 0;
			// this is set because in updatePhysics we add the value, and we want it right that we start at the right
			xpos = windowSize.x + additionalWidth;
			currentDeviation = deviation(windowSize.y);
			ypos = windowSize.y /2  + currentDeviation;
			flipHorizontalMatrix.setScale(-1, 1);// Flip matrix left/right
			// After the -1 x scale the bitmap spans -width..0, so shifting by width brings it back
			// to 0..width, under the translated top-left.
			flipHorizontalMatrix.postTranslate(bmp.getWidth(), 0); // Compensate
																	// for the
																	// flip
			break;
		}

		if (getBitmap() != null) {
			imageCenterX = getBitmap().getWidth() / 2;
			imageCenterY = getBitmap().getHeight() / 2;
		}
	}
	
	/**
	 * Returns an offset from the window center: half the time in [0, side/4), otherwise in
	 * (-side/5, 0]. With side 800 that is 0..199 or -159..0.
	 */
	private int deviation(int sideLength)
	{
		return (int)(( (int) (Math.random() * 10) % 2 == 0)? Math.random() * sideLength / 4 : Math.random() * - sideLength / 5);
	}

	/**
	 * Creates a new particle moving in a random direction
	 * 
	 * @param bmp
	 *            pointer to a bitmap resource to be drawn
	 * @param minSpeed
	 *            the minimum speed of the particle
	 * @param speedRange
	 *            the random range added to the minimum speed
	 * @param windowSize
	 *            the size of the window the particle moves in
	 * @return a particle with a random direction
	 */
	static DirectMotionParticle randomDirectionParticle(Bitmap bmp, int minSpeed,
			int speedRange, Point windowSize) {

		return new DirectMotionParticle(bmp, minSpeed, speedRange,
				Direction.randomDirection(), windowSize);
	}

	/**
	 * Updates the physics for a particle a period of time later
	 * 
	 * @param distChange
	 *            how much time since the last update
	 */
	public void updatePhysics(final int distChange) {
		xpos += speed * distChange * xDirection;
		ypos += speed * distChange * yDirection;
		// Sideways movers also drift 0.3 px per update, up or down by the sign of their offset,
		// which pushes them further from the center line.
		switch(currentDirection)
		{
		case RIGHT:
		case LEFT:
			ypos += 0.3f * (currentDeviation > 0 ? 1 : -1);
			break;
		}
		angleCounter += distChange;
		// The sine of the angle counter is divided by 4 while in radians, so the rock stays within
		// about +/-14.3 degrees.
		rotateAngle = (float) Math.toDegrees(Math.sin(Math.toRadians(angleCounter))/4);
		updateLifetimeDueToPosition();
	}

	/**
	 * Each edge check uses the same margin as the start position on the opposite side, so the trip
	 * is symmetric.
	 */
	private void updateLifetimeDueToPosition() {
		boolean stop = false;
		switch (currentDirection) {
		case DOWN:
			if (ypos > windowSize.y + additionalHeight) {
				stop = true;
			}
			break;
		case UP:
			if (ypos < -additionalHeight) {
				stop = true;
			}
			break;
		case RIGHT:
			if (xpos > windowSize.x + additionalWidth) {
				stop = true;
			}
			break;
		case LEFT:
			if (xpos < -additionalWidth) {
				stop = true;
			}
			break;
		}
		// A negative lifetime is what makes ParticleSystem.doDraw drop the particle on this
		// update.
		if (stop)
			setLifetime(-1);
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
			canvas.translate(xpos, ypos); // Just the x,y position
			// Rotate at the current rotation point
			if (rotating)
				canvas.rotate(rotateAngle,
						imageCenterX, imageCenterY);
			canvas.drawBitmap(getBitmap(), flipHorizontalMatrix, paint);
			canvas.restore();
		}
	}

	/**
	 * Set the x position fo the particle
	 * 
	 * @param x
	 *            position for the particle
	 */
	void setXPosition(int x) {
		xpos = x;
	}

	public boolean isRotating() {
		return rotating;
	}

	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}
	
	@Override
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

}
