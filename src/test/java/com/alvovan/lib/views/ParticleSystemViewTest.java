/*
 * Robolectric tests of ParticleSystemView, run with native graphics so bitmaps hold real pixels.
 * One test renders a frame from a subclass whose doDraw paints a fixed square, and checks that the
 * background image is added only when asked for. The other checks that pauseDrawing returns when
 * the draw thread was paused before it drew anything.
 */
package com.alvovan.lib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleSystemViewTest {

    @Test
    public void rendersTheCurrentFrameWithAndWithoutBackground() {
        // The anonymous subclass replaces the particle drawing with a 10x10 blue square at the
        // origin. Any pixel inside it must be blue, and any pixel outside it comes from the
        // background or from nothing.
        ParticleSystemView view = new ParticleSystemView(RuntimeEnvironment.getApplication()) {
            @Override
            protected void doDraw(Canvas canvas, int delta) {
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                canvas.drawRect(0, 0, 10, 10, paint);
            }
        };
        Bitmap background = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.GREEN);
        view.setBackgroundImage(background);
        // Measure and layout at exactly 40x40 give the view the size that renderCurrentFrame uses;
        // the returned bitmap is checked to be 40 wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);

        Bitmap frame = view.renderCurrentFrame(true);
        assertEquals(40, frame.getWidth());
        assertEquals(Color.BLUE, frame.getPixel(5, 5));
        assertEquals(Color.GREEN, frame.getPixel(30, 30));
        // Pixel (30,30) lies outside the square, so it is green only when the background is drawn,
        // and transparent when renderCurrentFrame gets false.
        assertEquals(Color.TRANSPARENT, view.renderCurrentFrame(false).getPixel(30, 30));
        assertEquals(false, view.isParticlesAlive());
    }

    @Test
    public void pausingBeforeTheFirstFrameReturns() throws Exception {
        ParticleSystemView view = new ParticleSystemView(RuntimeEnvironment.getApplication());
        ParticleSystemView.ParticleTextureView texture = (ParticleSystemView.ParticleTextureView) view.getChildAt(0);
        // The thread is paused before setRunning and start, so it is running but paused before it
        // can draw a first frame.
        texture.drawThread = texture.new DrawThread(texture, texture.getResources());
        texture.drawThread.pause();
        texture.drawThread.setRunning(true);
        texture.drawThread.start();
        // pauseDrawing runs on its own thread, which is joined with a two second limit. If it
        // waits for a frame that never comes, the test fails on isAlive instead of hanging, and
        // the daemon flag keeps that thread from holding the JVM open.
        Thread pausing = new Thread(view::pauseDrawing);
        pausing.setDaemon(true);
        pausing.start();
        pausing.join(2000);
        // finilize is called before the assertion, so the draw thread is torn down even if the
        // pausing thread is still alive.
        view.finilize();
        assertFalse(pausing.isAlive());
    }
}
