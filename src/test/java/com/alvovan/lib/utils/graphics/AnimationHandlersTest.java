/*
 * Checks the frame lists that the graphics animation handlers build and how drawing steps through
 * them: a scale pulse, a button hit box, help fading in and out, a soundboard fade-in, puzzle
 * shape and spot drawing, and result stars. Tests read animationList frames directly, advance
 * handlers with drawAnimationOn or doDraw by a number of steps, and idle the main looper for end
 * callbacks posted after a delay. Native graphics mode makes pixel colours and alphas real.
 */
package com.alvovan.lib.utils.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.animation.Animation;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationHandlersTest {

    private static Bitmap white(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /**
     * Shared canvas for draws whose pixels are never checked.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

    /**
     * Counts only onAnimationEnd calls.
     */
    private static class Ends implements Animation.AnimationListener {
        int ends;
        public void onAnimationStart(Animation animation) {}
        public void onAnimationEnd(Animation animation) { ends++; }
        public void onAnimationRepeat(Animation animation) {}
    }

    @Test
    public void scalePulseGrowsToAQuarterMoreAndBackThenEndsAfterItsDelay() {
        Ends ends = new Ends();
        ScaleAnimationHandler handler = new ScaleAnimationHandler(white(100), null, new Point(0, 10, 20), ends, true);
        handler.startAnimation();
        // 31 frames, 0 to 30, grow to 1.25 at frame 15 and shrink back symmetrically, so frames 10
        // and 20 match.
        assertEquals(31, handler.animationList.size());
        assertEquals(1f, handler.animationList.get(0).getScale(), 0.001f);
        assertEquals(1.25f, handler.animationList.get(15).getScale(), 0.001f);
        // At scale 1.25 the 100-pixel bitmap grows by 25 pixels; x moves left by half of that, 10
        // - 12.5, keeping the pulse centred.
        assertEquals(10 - 12.5f, handler.animationList.get(15).getX(), 0.001f);
        assertEquals(handler.animationList.get(10).getScale(), handler.animationList.get(20).getScale(), 0f);
        assertEquals(1f, handler.animationList.get(30).getScale(), 0.001f);
        // Forty single steps pass all 31 frames; the handler then stays on its last frame.
        for (int i = 0; i < 40; i++) {
            handler.drawAnimationOn(canvas, 1, 0, 0);
        }
        assertTrue("held on its last frame", handler.isAnimating());
        // The end callback is posted 1000 ms later: 999 ms is not enough, and one more fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, ends.ends);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, ends.ends);
    }

    @Test
    public void buttonHitBoxStartsHalfABitmapBeforeItsPointAndSpansTwoBitmaps() {
        MutableShapeState state = new MutableShapeState(new Point(0, 50, 50), null, null);
        ButtonAnimationHandler button = new ButtonAnimationHandler(white(10), new Point(0, 50, 50), null, state, 2f);
        // Box from 50 - 5 = 45 to 65 across and down.
        assertTrue(button.isPointInView(46, 46));
        // The box includes its far edge at 65; x 44 lies left of the box and y 66 lies below it.
        assertTrue(button.isPointInView(65, 65));
        assertFalse(button.isPointInView(44, 50));
        assertFalse(button.isPointInView(60, 66));
        button.startAnimation();
        // The button's first frame is fully transparent.
        assertEquals(0, button.animationList.get(0).getAlpha());
    }

    @Test
    public void helpFadesInAndHoldsThenFadesOutToAHiddenFrameAndFinishes() {
        Ends ends = new Ends();
        HelpAnimationHandler help = new HelpAnimationHandler(white(10), null, new Point(0, 0, 0), ends, true);
        help.startIncomingHelpAnimation();
        // The incoming help starts transparent and reaches half alpha, 127, at frame 30.
        assertEquals(0, help.animationList.get(0).getAlpha());
        assertEquals(127, help.animationList.get(30).getAlpha());
        for (int i = 0; i < 40; i++) {
            help.drawAnimationOn(canvas, 1, 0, 0);
        }
        // Ten milliseconds of idling are enough for the end callback, and the incoming help keeps
        // animating afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, ends.ends);
        assertTrue("the incoming help holds", help.isAnimating());

        help.startOutcomingHelpAnimation();
        assertEquals(127, help.animationList.get(15).getAlpha());
        // The outgoing help is at half alpha by frame 15 and is hidden by frame 30; once drawn
        // through, it stops and ends a second time.
        assertFalse(help.animationList.get(30).shouldBeDrawn());
        for (int i = 0; i < 40; i++) {
            help.drawAnimationOn(canvas, 1, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(help.isAnimating());
        assertEquals(2, ends.ends);
    }

    @Test
    public void soundboardFadeInIsDrawnAndLengthenedByItsDuration() {
        SoundboardAnimationHandler plain = new SoundboardAnimationHandler(white(10), new Point(0, 0, 0), true, null);
        plain.startAnimation();
        // With no duration the fade-in has 61 frames; a duration of 2 doubles the span to 121
        // frames.
        assertEquals(61, plain.animationList.size());
        SoundboardAnimationHandler longer = new SoundboardAnimationHandler(white(10), new Point(0, 0, 0), true, 2f);
        longer.startAnimation();
        assertEquals(121, longer.animationList.size());
        assertEquals(0, longer.animationList.get(0).getAlpha());
        assertEquals(127, longer.animationList.get(30).getAlpha());
        // Alpha rises from 0 to 127 at frame 30 and reaches full 255 at frame 60.
        assertEquals(255, longer.animationList.get(60).getAlpha());
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        longer.drawAnimationOn(new Canvas(frame), 1, 0, 0);
        // One step into the fade gives alpha of about 255 / 60, roughly 4, hence the tolerance of
        // 1.
        assertEquals(4, Color.alpha(frame.getPixel(5, 5)), 1);
        frame.eraseColor(Color.TRANSPARENT);
        // 119 more steps reach frame 120, which is drawn at full alpha; one step past it stops the
        // animation.
        longer.drawAnimationOn(new Canvas(frame), 119, 0, 0);
        assertEquals(255, Color.alpha(frame.getPixel(5, 5)));
        longer.drawAnimationOn(canvas, 1, 0, 0);
        assertFalse(longer.isAnimating());
    }

    @Test
    public void puzzleShapeIsDrawnWithoutTheStarOnlyTheSpotWithItAndTheSpotFadesOut() {
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap spot = white(10);
        Bitmap shape = white(10);
        shape.eraseColor(Color.RED);
        MutableShapeState state = new MutableShapeState(new Point(0, 40, 40), shape, spot);
        PuzzleAnimationHandler puzzle = new PuzzleAnimationHandler(state, true, 1f);
        // With false only the red shape is drawn at (30, 30); with true the white spot covers that
        // same pixel.
        puzzle.drawAnimationOn(new Canvas(frame), 1, false);
        assertEquals(Color.RED, frame.getPixel(30, 30));
        frame.eraseColor(Color.TRANSPARENT);
        puzzle.drawAnimationOn(new Canvas(frame), 1, true);
        assertEquals(Color.WHITE, frame.getPixel(30, 30));

        // After fadeOut, 20 steps halve the spot paint's alpha to 127, and 20 more bring both
        // paints to 0.
        puzzle.fadeOut();
        puzzle.drawAnimationOn(canvas, 20, true);
        assertEquals(127, puzzle.mSpotAnimationPaint.getAlpha());
        puzzle.drawAnimationOn(canvas, 20, true);
        assertEquals(0, puzzle.mSpotAnimationPaint.getAlpha());
        assertEquals(0, puzzle.mAnimationPaint.getAlpha());
    }

    @Test
    public void resultStarsAreBrightBelowTheResultDimAboveAndOneBounces() {
        Bitmap frame = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        GameResultHandler stars = new GameResultHandler(white(10), 0, 0, 10);
        // With a result of 2, the first two stars are drawn at full alpha and the third is dimmed
        // to 100.
        stars.setResult(2, false);
        stars.doDraw(new Canvas(frame), 1);
        assertEquals(255, Color.alpha(frame.getPixel(5, 5)));
        assertEquals(255, Color.alpha(frame.getPixel(25, 5)));
        assertEquals(100, Color.alpha(frame.getPixel(45, 5)));

        stars.setResult(1, true);
        frame.eraseColor(Color.TRANSPARENT);
        // Ten steps of pi/20 take the bounce from the top of the sine to its middle.
        stars.doDraw(new Canvas(frame), 10);
        assertEquals(255, Color.alpha(frame.getPixel(5, 5)));
        // The bouncing star ends up at about 177, midway between 100 and 255, since (100 + 255) /
        // 2 = 177.5.
        assertEquals(177, Color.alpha(frame.getPixel(25, 5)), 1);
        assertEquals(100, Color.alpha(frame.getPixel(45, 5)));

        stars.fadeOut();
        frame.eraseColor(Color.TRANSPARENT);
        // Sixty steps after fadeOut, the first star is fully transparent.
        stars.doDraw(new Canvas(frame), 60);
        assertEquals(0, Color.alpha(frame.getPixel(5, 5)));
    }
}
