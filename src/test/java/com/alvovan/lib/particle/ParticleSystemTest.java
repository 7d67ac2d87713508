/*
 * Draws particle systems onto bitmaps in native graphics mode and checks, by pixel and by
 * particlesCount, when particles are painted, moved and removed, and when the disappear listener
 * runs. Each doDraw call advances every particle by the step given as its second argument;
 * particles whose lifetime ends, or that move out of the window, are dropped during that call.
 */
package com.alvovan.lib.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleSystemTest {

    /**
     * Opaque red makes every painted pixel read non-zero in hasPixelInColumn.
     */
    private static Bitmap red(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void directParticleCrossesTheWindowThenIsDropped() {
        ParticleSystem system = new ParticleSystem(true);
        system.addParticle(new DirectMotionParticle(red(10), 10, 0, DirectMotionParticle.Direction.RIGHT, new Point(100, 100)));
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        int steps = 0;
        boolean seen = false;
        // The cap of 100 steps keeps the loop finite if the particle is never dropped.
        while (system.isAlive() && steps < 100) {
            frame.eraseColor(Color.TRANSPARENT);
            system.doDraw(new Canvas(frame), 1);
            // Column 50 is the middle of the 100-pixel frame; any painted pixel there records the
            // crossing.
            seen |= hasPixelInColumn(frame, 50);
            steps++;
        }
        assertTrue("the particle crossed the middle of the window", seen);
        // From -20 to past 120 at 10 a step: 15 steps, then dropped by doDraw.
        assertEquals(15, steps);
        assertEquals(0, system.particlesCount());
    }

    /**
     * A transparent pixel reads 0, so any non-zero value in the column means something was drawn
     * there.
     */
    private static boolean hasPixelInColumn(Bitmap frame, int x) {
        for (int y = 0; y < frame.getHeight(); y++) {
            if (frame.getPixel(x, y) != 0) return true;
        }
        return false;
    }

    @Test
    public void randomParticleGrowsUntilItsLifetimeEnds() {
        ParticleSystem system = new ParticleSystem(false);
        system.addParticle(new RandomMotionParticle(20, 20, red(20), 1, 0, 0));
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        system.doDraw(new Canvas(frame), 10);
        // The first draw must paint the pixel at (20, 20).
        assertNotEquals(0, frame.getPixel(20, 20));
        // Three more steps of 10 bring the total to 40, still within the lifetime, so the particle
        // survives.
        for (int i = 0; i < 3; i++) {
            system.doDraw(new Canvas(frame), 10);
        }
        assertEquals(1, system.particlesCount());
        // Lifetime 50 at 10 a step: the fifth step ends it.
        system.doDraw(new Canvas(frame), 10);
        assertEquals(0, system.particlesCount());
    }

    @Test
    public void disappearListenerRunsAtOnceWhenEmptyAndAfterTheLastParticleOtherwise() throws Exception {
        ParticleSystem empty = new ParticleSystem(true);
        final int[] runs = {0};
        // On an empty system the listener runs as soon as it is set, so the count is already one.
        empty.setOnParticleDisapperListener(new Runnable() {
            public void run() {
                runs[0]++;
            }
        });
        assertEquals(1, runs[0]);

        ParticleSystem system = new ParticleSystem(true);
        system.addParticle(new RandomMotionParticle(0, 0, red(4), 1, 0, 0));
        // The latch waits up to five seconds for the call, so the test does not depend on the
        // listener running inside doDraw itself.
        final CountDownLatch done = new CountDownLatch(1);
        system.setOnParticleDisapperListener(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // With a particle alive, setting the listener does not run it.
        assertEquals(1, done.getCount());
        // A single step of 50 uses up the particle's whole lifetime, which removes the last
        // particle.
        system.doDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), 50);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
