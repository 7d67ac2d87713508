package com.alvovan.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A horizontal scroll view that tells a listener about its measures, before its child is measured,
 * and whose scrolling by touch can be turned off.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public interface OnMeasureListener {
        void measureInvoked(boolean firstTime, int widthMeasureSpec, int heightMeasureSpec);
    }

    private OnMeasureListener measureListener;
    private boolean measured;
    private boolean scrollingEnabled = true;

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasureListener(OnMeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    /**
     * The farthest the view scrolls: its child's width beyond its own.
     */
    @Override
    public int getMaxScrollAmount() {
        return Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureListener != null) {
            measureListener.measureInvoked(!measured, widthMeasureSpec, heightMeasureSpec);
            measured = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
