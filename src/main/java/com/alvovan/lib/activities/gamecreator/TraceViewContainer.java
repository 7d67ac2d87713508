/*
 * Controls the trace view laid over the grid. showTraceView makes the view visible and scales it
 * up out of the selected grid cell. setTraceImageIfNeeded loads the selected photo's image into
 * it. The shape methods replace the list of point lists the view draws. shownPhoto remembers which
 * photo's bitmap is loaded, so a file is decoded again only when the selection changes, and
 * resizeAnimation is kept so callers can ask whether the grow animation is still running.
 */
package com.alvovan.lib.activities.gamecreator;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the trace view that lies over the grid: shows the selected page, growing out of its grid
 * cell, with the shapes of the current state, and turns tracing on and off.
 */
class TraceViewContainer {
    /**
     * Length of the grow animation, in milliseconds.
     */
    private static final long RESIZE_DURATION = 300;
    /**
     * The view starts at a fifth of its size on both axes and scales up to full size.
     */
    private static final float RESIZE_START_SCALE = 0.2f;

    private final GameCreatorActivity activity;
    private final TraceView traceView;
    /**
     * Null until the first showTraceView, which isResizeAnimationRunning has to allow for.
     */
    private Animation resizeAnimation;
    /**
     * Compared by reference with the selected photo, so the same photo object is not decoded twice
     * in a row.
     */
    private MutablePhoto shownPhoto;

    TraceViewContainer(GameCreatorActivity activity, ViewContainer viewContainer) {
        this.activity = activity;
        traceView = (TraceView) activity.findViewById(R.id.trace_view);
    }

    void hideTraceView() {
        traceView.setVisibility(View.INVISIBLE);
    }

    void showTraceView() {
        // Only a hidden view animates; calling this while the view is visible does nothing and
        // does not restart the animation.
        if (traceView.getVisibility() != View.VISIBLE) {
            traceView.setVisibility(View.VISIBLE);

            View cell = activity.getSelectedPhotoView();
            int[] cellLocation = new int[2];
            int[] traceLocation = new int[2];
            cell.getLocationInWindow(cellLocation);
            traceView.getLocationInWindow(traceLocation);
            // The pivot is the centre of the selected cell in the trace view's own coordinates:
            // the cell's window position, minus the trace view's window position, plus half the
            // cell's size. For example, a 200x200 cell at (300,500) with the trace view at (0,100)
            // gives a pivot of (400,500), so the view grows from that cell.
            resizeAnimation = new ScaleAnimation(RESIZE_START_SCALE, 1, RESIZE_START_SCALE, 1,
                    Animation.ABSOLUTE, cellLocation[0] - traceLocation[0] + cell.getWidth() / 2f,
                    Animation.ABSOLUTE, cellLocation[1] - traceLocation[1] + cell.getHeight() / 2f);
            resizeAnimation.setDuration(RESIZE_DURATION);
            traceView.startAnimation(resizeAnimation);
        }
    }

    /**
     * Tracing on; the shapes shown stay.
     */
    void enableTrace() {
        traceView.setTraceEnabled(true);
    }

    /**
     * Tracing off, and no shapes shown.
     */
    void disableTrace() {
        traceView.setTraceEnabled(false);
        traceView.setShapes(new ArrayList<List<Point>>());
    }

    void setTraceImageIfNeeded() {
        MutablePhoto photo = activity.getSelectedPhoto();
        if (photo != shownPhoto) {
            shownPhoto = photo;
            // Decodes the photo's image file on the calling thread; the selected photo must not be
            // null here, since getImageFile is called on it.
            traceView.setImageBitmap(BitmapFactory.decodeFile(photo.getImageFile().getPath()));
        }
    }

    void setShapePoints(List<Point> points) {
        // Replaces every shape shown with this single list of points.
        traceView.setShapes(Collections.singletonList(points));
    }

    /**
     * Shows the shapes of the activity's questions; clearTrace drops a shape being traced.
     */
    void processShapesFrom(MutableActivityType activityType, boolean clearTrace) {
        List<List<Point>> shapes = new ArrayList<List<Point>>();
        // One shape per question, in question order; an activity with no questions leaves the view
        // with no shapes.
        for (MutableQuestion question : activityType.getQuestions()) {
            shapes.add(question.getPoints());
        }
        traceView.setShapes(shapes);
        if (clearTrace) {
            traceView.clearTrace();
        }
    }

    void setupTraceSize(Rect gameRect) {
        // The cast requires the trace view's parent to be a RelativeLayout; the view then takes
        // exactly the game rectangle's width and height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) traceView.getLayoutParams();
        params.width = gameRect.width();
        params.height = gameRect.height();
        traceView.setLayoutParams(params);
    }

    boolean isResizeAnimationRunning() {
        // True only between the animation's start and its end.
        return resizeAnimation != null && resizeAnimation.hasStarted() && !resizeAnimation.hasEnded();
    }
}
