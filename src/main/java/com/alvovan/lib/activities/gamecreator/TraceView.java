/*
 * Draws the page bitmap stretched over the view, each stored shape as a closed red outline and the
 * trace in progress as an open yellow line. Points are stored as fractions of the view's width and
 * height and scaled back to pixels on every draw, so shapes follow the view's size. While tracing
 * is on, lifting the finger after at least three points sends a copy of the trace to the
 * GameCreatorActivity, which must be this view's context.
 */
package com.alvovan.lib.activities.gamecreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.lib.repository.model.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected page with its shapes over it and, while tracing is on, lets a finger trace a
 * new shape; the shape goes to the game creator when the finger lifts. Points are kept relative to
 * the view's size.
 */
public class TraceView extends View {
    /**
     * Fewer points enclose no area; a simple tap of down and up gives only two points and is
     * dropped.
     */
    private static final int MIN_SHAPE_POINTS = 3;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Point> trace = new ArrayList<Point>();
    /**
     * setShapes replaces this reference, and the caller's lists are drawn as they are.
     */
    private List<List<Point>> shapes = new ArrayList<List<Point>>();
    private Bitmap image;
    private boolean traceEnabled;

    public TraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(6);
        shapePaint.setColor(Color.RED);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(6);
        tracePaint.setColor(Color.YELLOW);
    }

    void setImageBitmap(Bitmap image) {
        this.image = image;
        invalidate();
    }

    void setShapes(List<List<Point>> shapes) {
        this.shapes = shapes;
        invalidate();
    }

    void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
        // Turning tracing on or off discards any half-drawn trace.
        clearTrace();
    }

    void clearTrace() {
        trace.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            // The null source rect draws the whole bitmap scaled to the view's bounds, whatever
            // its aspect ratio.
            canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        for (List<Point> shape : shapes) {
            canvas.drawPath(pathOf(shape, true), shapePaint);
        }
        canvas.drawPath(pathOf(trace, false), tracePaint);
    }

    private Path pathOf(List<Point> points, boolean closed) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Fractions are scaled back to pixels: x 0.5 on an 800 px wide view is 400.
            float x = points.get(i).getX() * getWidth();
            float y = points.get(i).getY() * getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (closed) {
            // Shapes are closed back to their first point; the live trace stays open.
            path.close();
        }
        return path;
    }

    /**
     * Touches never reach the grid under the page; they trace only while tracing is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (traceEnabled) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A new touch starts a fresh trace.
                trace.clear();
            }
            // Down, move and up events each add one point; trace.size() is passed as the point's
            // first value, 0 for the first point.
            trace.add(new Point(trace.size(), event.getX() / getWidth(), event.getY() / getHeight()));
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // A copy is sent because the trace is cleared right after.
                if (trace.size() >= MIN_SHAPE_POINTS) {
                    ((GameCreatorActivity) getContext()).shapeTraced(new ArrayList<Point>(trace));
                }
                trace.clear();
            }
            invalidate();
        }
        // Returning true, even with tracing off, keeps the following move and up events coming to
        // this view.
        return true;
    }
}
