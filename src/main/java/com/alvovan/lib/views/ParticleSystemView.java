/*
 * A FrameLayout that hosts one drawing child, picked by API level: a TextureView on Ice Cream
 * Sandwich and later, or a SurfaceView before that. Both children implement one shared interface,
 * so the outer view's public methods just forward to whichever child was created. Each child owns
 * a ParticleSystem and starts a DrawThread once its surface exists. The thread paces frames to
 * about 16 ms, clears the canvas, draws the optional background, then the outer doDraw hook, then
 * the particles, and optionally FPS text. Pausing sets a flag the loop polls, while surface
 * teardown stops the loop and joins the thread.
 */
package com.alvovan.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvovan.lib.particle.Particle;
import com.alvovan.lib.particle.ParticleSystem;
import com.alvovan.lib.utils.Utils;

public class ParticleSystemView extends FrameLayout {
	/**
	 * Stays null in edit mode, where setup adds no child.
	 */
	protected ParticleSystemViewInterface particleSystemView;

	public ParticleSystemView(Context context) {
		super(context);
		setup();
	}

	public ParticleSystemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ParticleSystemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		// In the layout editor preview no child, ParticleSystem or thread is created.
		if (!isInEditMode()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				particleSystemView = new ParticleTextureView(getContext());
			else
				particleSystemView = new ParticleSurfaceView(getContext());

			// The cast holds because both child classes extend View, and MATCH_PARENT makes the
			// child fill this frame.
			addView((View) particleSystemView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	public void addParticle(Particle particle) {
		particleSystemView.addParticle(particle);
	}

	/**
	 * Hook for subclasses, empty here. The draw thread calls it every frame before the particles,
	 * and renderCurrentFrame calls it with delta 0. It runs while the child's monitor is held.
	 */
	protected void doDraw(Canvas canvas, int delta) {

	}

	public void setOnParticleDisapperListener(Runnable particleAddRunnable) {
		particleSystemView.setOnParticleDisapperListener(particleAddRunnable);
	}

	public void pauseDrawing() {
		particleSystemView.pauseDrawing();
	}

	public void resumeDrawing(boolean shouldResetTime) {
		particleSystemView.resumeDrawing(shouldResetTime);
	}

	public void bringSurfaceToFront() {
		Log.d("ParticleSystemView", "ParticleSystemView bringSurfaceToFront");
		particleSystemView.bringSurfaceToFront();
	}

	public void setBackgroundImage(Bitmap background) {
		particleSystemView.setBackgroundImage(background);
	}

	public Bitmap getBackgroundImage() {
		return particleSystemView.getBackgroundImage();
	}

	public void finilize() {
		particleSystemView.finilize();
	}

	/**
	 * Returns null while the view has zero width or height.
	 */
	public Bitmap renderCurrentFrame(boolean withBackground) {
		return particleSystemView.renderCurrentFrame(withBackground);
	}

	public Bitmap renderCurrentFrame() {
		return renderCurrentFrame(false);
	}

	protected void setDrawFPS(boolean b) {
		particleSystemView.setDrawFPS(b);
	}

	/**
	 * Return true if the particle system have a particles inside.
	 */
	public boolean isParticlesAlive() {
		// Reads the child's ParticleSystem directly, so it needs the child that setup creates
		// outside edit mode.
		return particleSystemView.getParticleSystem().isAlive();
	}

	/**
	 * Shared contract of both drawing children; setOpaque has a real effect only in the texture
	 * view.
	 */
	protected interface ParticleSystemViewInterface {

		public void addParticle(Particle particle);

		public void pauseDrawing();

		public void resumeDrawing(boolean shouldResetTime);

		public void setOnParticleDisapperListener(Runnable particleAddRunnable);

		public void bringSurfaceToFront();

		public void setBackgroundImage(Bitmap background);

		public Bitmap getBackgroundImage();

		public void finilize();

		public Bitmap renderCurrentFrame(boolean withBackground);

		public void setDrawFPS(boolean b);

		public void setOpaque(boolean b);

		public ParticleSystem getParticleSystem();
	}

	/**
	 * SurfaceView child, used below Ice Cream Sandwich. Its drawing starts in surfaceCreated and
	 * ends in surfaceDestroyed.
	 */
	public class ParticleSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ParticleSystemViewInterface {

		private ParticleSystem particleSystem;
		/**
		 * Replaced by a new thread on each surfaceCreated, because a finished Thread cannot be
		 * started again.
		 */
		DrawThread drawThread;
		private Bitmap backgroundImage;
		private Paint fpsPaint = new Paint();
		protected boolean drawFPS = false;

		public ParticleSurfaceView(Context context) {
			super(context);
			setup();
		}

		public ParticleSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setup();
		}

		public ParticleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setup();
		}

		@Override
		public void bringSurfaceToFront() {
			// Puts the surface above the window, and the transparent format lets cleared pixels
			// show what lies beneath.
			setZOrderOnTop(true);
			getHolder().setFormat(PixelFormat.TRANSPARENT);
		}

		/**
		 * Synchronized on this view, the same monitor addParticle uses, so adding a particle never
		 * interleaves with a frame. A delta of 0 draws only the hook and skips the particle
		 * system.
		 */
		protected synchronized void doDraw(Canvas canvas, int delta) {
			ParticleSystemView.this.doDraw(canvas, delta);
			if (delta != 0) {
				drawParticlesAnimation(canvas, delta);
			}
		}

		private void drawParticlesAnimation(Canvas canvas, int delta) {
			particleSystem.doDraw(canvas, delta);
		}

		private void setup() {
			if (!isInEditMode()) {
				// The flag read from Utils is passed straight to the ParticleSystem constructor.
				boolean isTabletScreen = Utils.isGoodGraphicsQualitySelected(getContext());
				particleSystem = new ParticleSystem(isTabletScreen);
				// Drawing waits for the holder to report the surface as created.
				getHolder().addCallback(this);

				fpsPaint.setTextSize(22);
				fpsPaint.setColor(Color.WHITE);
			}
		}

		@Override
		public void finilize() {
			// Stops the loop without joining. The thread exits after the iteration it is in.
			if (drawThread != null) {
				drawThread.pause();
				drawThread.setRunning(false);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.e("SurfaceView", "surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e("SurfaceView", "surfaceCreated");
			drawThread = new DrawThread(getHolder(), getResources());
			drawThread.setPriority(Thread.MAX_PRIORITY);
			// setRunning(true) also draws one frame on the calling thread before start, so the
			// first frame appears at once.
			drawThread.setRunning(true);
			drawThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e("SurfaceView", "surfaceDestroyed");
			// Joining makes sure no frame still holds the surface's canvas when this callback
			// returns. An interrupt just retries the join.
			if (drawThread != null) {
				drawThread.pause();
				drawThread.setRunning(false);
				boolean retry = true;
				while (retry) {
					try {
						drawThread.join();
						retry = false;
					} catch (InterruptedException e) {
						// we will try it again and again...
					}
				}

			}
		}

		@Override
		public synchronized void addParticle(Particle particle) {
			particleSystem.addParticle(particle);
		}

		@Override
		public void pauseDrawing() {
			if (drawThread != null) {
				drawThread.pause();

				// Busy-waits until the draw thread finishes its current frame, so the caller knows
				// no frame is mid-draw when this returns. The flag starts true, so a thread paused
				// before its first frame does not keep this loop waiting.
				while (!drawThread.isRunFinished()) {
					SystemClock.sleep(1);
				}
			}
		}

		@Override
		public void resumeDrawing(boolean shouldResetTime) {
			if (drawThread != null) {
				drawThread.unpause(shouldResetTime);
			}
		}

		@Override
		public void setOnParticleDisapperListener(Runnable runnable) {
			particleSystem.setOnParticleDisapperListener(runnable);
		}

		@Override
		public Bitmap getBackgroundImage() {
			return backgroundImage;
		}

		@Override
		public void setBackgroundImage(Bitmap backgroundImage) {
			this.backgroundImage = backgroundImage;
		}

		@Override
		public Bitmap renderCurrentFrame(boolean withBackground) {
			Bitmap bitmap = null;

			// Bitmap.createBitmap rejects zero dimensions, so an unlaid-out view yields null.
			if (getWidth() != 0 && getHeight() != 0) {
				Log.d("Bitmap", "Bitmap renderCurrentFrame");

				Bitmap.Config config = android.graphics.Bitmap.Config.ARGB_8888;

				// On these older versions ARGB_4444 uses 2 bytes per pixel instead of 4.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					config = android.graphics.Bitmap.Config.ARGB_4444;
				}

				bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
				Canvas canvas = new Canvas(bitmap);

				if (getBackgroundImage() != null && withBackground) {
					canvas.drawBitmap(backgroundImage, 0, 0, null);
				}

				// Delta 0 renders the hook but not the particles.
				doDraw(canvas, 0);
			}
			return bitmap;
		}

		@Override
		public void setDrawFPS(boolean b) {
			drawFPS = b;
		}

		@Override
		public void setOpaque(boolean opaque) {
			// Do nothing in ParticleSurfaceView.
		}

		class DrawThread extends Thread {
			/**
			 * Target frame length, 16 ms, about 62.5 frames per second.
			 */
			private final static int ANIMATION_TIME_INTERVAL_MILLS = 16;
			private SurfaceHolder surfaceHolder;
			/**
			 * Time at which the previous frame's pacing ended, the base for the next frame's
			 * elapsed time.
			 */
			private long mills = -1;
			private long startTime = -1; // for calculating fps
			private int calculatedInterval;
			private int distance;

			/**
			 * These flags are volatile because the UI thread writes them and the draw loop reads
			 * them.
			 */
			private volatile boolean runFlag = false;
			private volatile boolean isRunFinished = true;
			private volatile boolean isPaused = false;
			private float frame = 0;

			public DrawThread(SurfaceHolder surfaceHolder, Resources resources) {
				this.surfaceHolder = surfaceHolder;
				mills = System.currentTimeMillis();
				// Starting one interval back keeps the first FPS division away from zero.
				startTime = mills - ANIMATION_TIME_INTERVAL_MILLS; // calculate
																	// fps
				// from the
				// first time
				// frame
				// (-1)
			}

			public void setRunning(boolean run) {
				runFlag = run;
				if (runFlag) {
					performDrawing();
				}
			}

			@Override
			public void run() {
				// While paused it sleeps the last computed interval, which performDrawing leaves
				// between 0 and 16 ms. It wakes again when unpaused or stopped.
				while (runFlag) {
					if (isPaused) {
						while (isPaused && runFlag) {
							try {
								sleep(calculatedInterval);
							}
							catch (InterruptedException e) {
								continue;
							}
						}
					}

					// Kept false only while a frame is drawn, and pauseDrawing polls it.
					isRunFinished = false;
					performDrawing();
					isRunFinished = true;

				}
			}

			/**
			 * Paces one frame and picks how many steps the particles advance. If the frame is
			 * early it sleeps the rest of 16 ms. If it is late it advances by extra steps instead
			 * of sleeping.
			 */
			private void performDrawing() {

				long currentTimeInMills = System.currentTimeMillis();
				long animationFrameTimeInMills = currentTimeInMills - mills;

				// Example: 10 ms since the last frame gives 16 - 10 = 6, so it sleeps 6 ms and
				// distance is 1.
				calculatedInterval = (int) (ANIMATION_TIME_INTERVAL_MILLS - animationFrameTimeInMills);

				if (calculatedInterval >= 0) {
					try {
						sleep(calculatedInterval);
					}
					catch (InterruptedException e) {
						// ignore
					}
					distance = 1;
				}
				else {
					// Example: 50 ms elapsed gives -34, so extraFrames is 2, smoothedFrames is
					// (2+1)/2 = 1 and distance is 2. Only about half the missed frames are added.
					// calculatedInterval becomes -34 + 32 + 16 = 14, and only the paused loop uses
					// it.
					int extraFrames = (Math.abs(calculatedInterval) / ANIMATION_TIME_INTERVAL_MILLS);
					int smoothedFrames = (extraFrames + 1) / 2;
					distance = 1 + smoothedFrames;
					calculatedInterval += (extraFrames * ANIMATION_TIME_INTERVAL_MILLS);

					calculatedInterval += ANIMATION_TIME_INTERVAL_MILLS;
				}
				// Taken after any sleep, so the next frame measures from the end of this frame's
				// pacing.
				mills = System.currentTimeMillis();

				/* for debug */
				frame++;
				String FPS = null;
				int end = 0;
				if (drawFPS) {
					FPS = calculateFPS();
					// Caps the text at four characters, for example "62.5".
					end = FPS.length();
					end = (end > 4) ? 4 : end;
				}
				/* end of debug */

				Canvas canvas = null;
				try {
					// lockCanvas can return null while the surface is not usable, and then the
					// frame is skipped. CLEAR with TRANSPARENT wipes the previous frame first.
					synchronized (surfaceHolder) {
						canvas = surfaceHolder.lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							if (getBackgroundImage() != null && !getBackgroundImage().isRecycled()) {
								canvas.drawBitmap(backgroundImage, 0, 0, null);
							}
							doDraw(canvas, distance);

							if (drawFPS) {
								// Drawn at x 0 and baseline y 150.
								canvas.drawText(FPS, 0, end, 0, 150, fpsPaint);
							}
						}
					}
				}
				finally {
					// Posting in finally releases the locked canvas even if drawing throws.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

			}

			private String calculateFPS() {
				// Frames since startTime divided by elapsed milliseconds, times 1000. Example: 20
				// frames over 320 ms gives 62.5. After more than a second the window restarts.
				float difference = mills - startTime;
				String toRet = (frame / difference) * 1000 + "";
				if (difference > 1000) {
					startTime = mills;
					frame = 0;
				}
				return toRet;
			}

			public boolean isRunFinished() {
				return isRunFinished;
			}

			public void pause() {
				isPaused = true;
			}

			public void unpause(boolean shouldResetTime) {
				// Without the reset, time spent paused counts as one late frame. Example: a 2000
				// ms pause gives -1984, extraFrames 124 and distance 1 + 62 = 63.
				if (shouldResetTime) {
					mills = System.currentTimeMillis();
				}
				isPaused = false;
			}
		}

		@Override
		public ParticleSystem getParticleSystem() {
			return particleSystem;
		}

	}

	/**
	 * TextureView child for Ice Cream Sandwich and later. Its lifecycle runs through the surface
	 * texture listener, and its thread works the same way as the surface view's.
	 */
	@SuppressLint("NewApi")
	public class ParticleTextureView extends TextureView implements TextureView.SurfaceTextureListener, ParticleSystemViewInterface {

		private ParticleSystem particleSystem;
		DrawThread drawThread;
		private Bitmap backgroundImage;
		private Paint fpsPaint = new Paint();
		protected boolean drawFPS = false;

		public ParticleTextureView(Context context) {
			super(context);
			setup();
		}

		public ParticleTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setup();
		}

		public ParticleTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setup();
		}

		protected synchronized void doDraw(Canvas canvas, int delta) {
			ParticleSystemView.this.doDraw(canvas, delta);
			if (delta != 0) {
				drawParticlesAnimation(canvas, delta);
			}
		}

		private void drawParticlesAnimation(Canvas canvas, int delta) {
			particleSystem.doDraw(canvas, delta);
		}

		private void setup() {
			if (!isInEditMode()) {
				// Not opaque, so cleared transparent pixels show the views beneath.
				setOpaque(false);
				boolean isTabletScreen = Utils.isGoodGraphicsQualitySelected(getContext());
				particleSystem = new ParticleSystem(isTabletScreen);
				setSurfaceTextureListener(this);

				fpsPaint.setTextSize(22);
				fpsPaint.setColor(Color.WHITE);
			}
		}

		@Override
		public void finilize() {
			if (drawThread != null) {
				drawThread.pause();
				drawThread.setRunning(false);
			}
		}

		@Override
		public synchronized void addParticle(Particle particle) {
			particleSystem.addParticle(particle);
		}

		@Override
		public void pauseDrawing() {
			if (drawThread != null) {
				drawThread.pause();

				// Busy-waits until the draw thread finishes its current frame, so the caller knows
				// no frame is mid-draw when this returns. The flag starts true, so a thread paused
				// before its first frame does not keep this loop waiting.
				while (!drawThread.isRunFinished()) {
					SystemClock.sleep(1);
				}
			}
		}

		@Override
		public void resumeDrawing(boolean shouldResetTime) {
			if (drawThread != null) {
				drawThread.unpause(shouldResetTime);
			}
		}

		@Override
		public void setOnParticleDisapperListener(Runnable runnable) {
			particleSystem.setOnParticleDisapperListener(runnable);
		}

		@Override
		public Bitmap getBackgroundImage() {
			return backgroundImage;
		}

		@Override
		public void setBackgroundImage(Bitmap backgroundImage) {
			this.backgroundImage = backgroundImage;
		}

		@Override
		public Bitmap renderCurrentFrame(boolean withBackground) {
			Bitmap bitmap = null;

			if (getWidth() != 0 && getHeight() != 0) {
				Log.d("Bitmap", "Bitmap renderCurrentFrame");
				bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				if (getBackgroundImage() != null && withBackground) {
					canvas.drawBitmap(backgroundImage, 0, 0, null);
				}

				doDraw(canvas, 0);
			}
			return bitmap;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Log.e("SurfaceTexture", "SurfaceTexture onSurfaceTextureAvailable ");
			// The thread locks and posts its canvas through this view rather than through a
			// SurfaceHolder.
			drawThread = new DrawThread(this, getResources());
			drawThread.setPriority(Thread.MAX_PRIORITY);
			drawThread.setRunning(true);
			drawThread.start();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.e("SurfaceTexture", "SurfaceTexture onSurfaceTextureDestroyed");

			boolean released = false;

			if (drawThread != null) {
				drawThread.pause();
				drawThread.setRunning(false);
				boolean retry = true;
				while (retry) {
					try {
						drawThread.join();
						retry = false;
						released = true;
					} catch (InterruptedException e) {
						// we will try it again and again...
					}
				}

			}

			return released;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.e("SurfaceTexture", "SurfaceTexture onSurfaceTextureSizeChanged");
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void bringSurfaceToFront() {
			// Raises the parent within its own parent, then this view within the frame.
			setOpaque(false);
			((View) getParent()).bringToFront();
			bringToFront();
		}

		@Override
		public void setDrawFPS(boolean b) {
			drawFPS = b;
		}

		@SuppressLint("NewApi")
		class DrawThread extends Thread {
			private final static int ANIMATION_TIME_INTERVAL_MILLS = 16;
			private TextureView textureView;
			private long mills = -1;
			private long startTime = -1; // for calculating fps
			private int calculatedInterval;
			private int distance;

			private volatile boolean runFlag = false;
			private volatile boolean isRunFinished = true;
			private volatile boolean isPaused = false;
			private float frame = 0;

			public DrawThread(TextureView textureView, Resources resources) {
				this.textureView = textureView;
				mills = System.currentTimeMillis();
				startTime = mills - ANIMATION_TIME_INTERVAL_MILLS; // calculate
																	// fps
				// from the
				// first time
				// frame
				// (-1)
			}

			public void setRunning(boolean run) {
				runFlag = run;
				if (runFlag) {
					performDrawing();
				}
			}

			@Override
			public void run() {
				while (runFlag) {
					if (isPaused) {
						while (isPaused && runFlag) {
							try {
								sleep(calculatedInterval);
							}
							catch (InterruptedException e) {
								continue;
							}
						}
					}

					isRunFinished = false;
					performDrawing();
					isRunFinished = true;

				}
			}

			private void performDrawing() {

				long currentTimeInMills = System.currentTimeMillis();
				long animationFrameTimeInMills = currentTimeInMills - mills;

				calculatedInterval = (int) (ANIMATION_TIME_INTERVAL_MILLS - animationFrameTimeInMills);

				if (calculatedInterval >= 0) {
					try {
						sleep(calculatedInterval);
					}
					catch (InterruptedException e) {
						// ignore
					}
					distance = 1;
				}
				else {
					int extraFrames = (Math.abs(calculatedInterval) / ANIMATION_TIME_INTERVAL_MILLS);
					int smoothedFrames = (extraFrames + 1) / 2;
					distance = 1 + smoothedFrames;
					calculatedInterval += (extraFrames * ANIMATION_TIME_INTERVAL_MILLS);

					calculatedInterval += ANIMATION_TIME_INTERVAL_MILLS;
				}
				mills = System.currentTimeMillis();

				/* for debug */
				frame++;
				String FPS = null;
				int end = 0;
				if (drawFPS) {
					FPS = calculateFPS();
					end = FPS.length();
					end = (end > 4) ? 4 : end;
				}
				/* end of debug */

				Canvas canvas = null;
				try {
					// Same pacing and drawing order as the surface view's thread, locking on the
					// TextureView instead of the holder.
					synchronized (textureView) {
						canvas = textureView.lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							// A recycled background is skipped, as in the surface view, because
							// drawing it throws.
							if (getBackgroundImage() != null && !getBackgroundImage().isRecycled()) {
								canvas.drawBitmap(backgroundImage, 0, 0, null);
							}
							doDraw(canvas, distance);

							if (drawFPS) {
								canvas.drawText(FPS, 0, end, 0, 150, fpsPaint);
							}
						}
					}
				}
				finally {
					if (canvas != null) {
						textureView.unlockCanvasAndPost(canvas);
					}
				}

			}

			/**
			 * Same FPS window as the surface view: frames over elapsed milliseconds, times 1000,
			 * restarted after a second.
			 */
			private String calculateFPS() {
				float difference = mills - startTime;
				String toRet = (frame / difference) * 1000 + "";
				if (difference > 1000) {
					startTime = mills;
					frame = 0;
				}
				return toRet;
			}

			public boolean isRunFinished() {
				return isRunFinished;
			}

			public void pause() {
				isPaused = true;
			}

			public void unpause(boolean shouldResetTime) {
				// Resets the base time so a long pause does not come back as one frame with a
				// large distance.
				if (shouldResetTime) {
					mills = System.currentTimeMillis();
				}
				isPaused = false;
			}
		}

		@Override
		public ParticleSystem getParticleSystem() {
			return particleSystem;
		}

	}

}
