/*
 * Static view helpers: two walk a view tree recursively to set a typeface or the enabled flag, one
 * dims a view while it is pressed, one hides the soft keyboard, and one reads the display size in
 * pixels into an immutable DeviceMetrics.
 */
package com.alvovan.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class UiUtils {

    /**
     * Recurses into every nested group, so each TextView at any depth gets the typeface, including
     * subclasses such as buttons and edit texts; other leaf views are skipped.
     */
    public static void setTypefaceToAllObject(ViewGroup viewGroup, Typeface typeface) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setTypefaceToAllObject((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dims the view while it is pressed.
     */
    public static void makeButtonSelectable(View view) {
        // Returning false leaves the view's own touch handling in place, so clicks still fire. The
        // UP or CANCEL that restores full opacity only arrives if that handling claims the DOWN,
        // as a clickable view does.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /**
     * Width and height are the default display's size in pixels for the current orientation.
     */
    public static DeviceMetrics getDeviceMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new DeviceMetrics(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The group's own flag is set first, then each descendant's; nested groups set their own flag
     * in the recursive call.
     */
    public static void setViewGroupEnabled(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewGroupEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Immutable pair of pixel sizes. Its constructor is package-private, so code outside the
     * package gets one from getDeviceMetrics.
     */
    public static class DeviceMetrics {
        private final int width;
        private final int height;

        DeviceMetrics(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
