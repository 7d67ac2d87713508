package com.alvovan.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvovan.lib.utils.Utils;

/**
 * Web view that, with roundCornerFix set, clips what it draws to rounded corners (needs a software
 * layer); its WebClient reports finished pages and offers every link to the app's deep links first.
 */
public class RoundedWebView extends WebView {
    private static final float CORNER_RADIUS_DP = 10;

    public boolean roundCornerFix = false;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundCornerFix) {
            float radius = Utils.convertDpToPixel(CORNER_RADIUS_DP, getContext());
            // The canvas is scrolled with the page, so the visible area starts at the scroll offset.
            clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    public abstract class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished();
        }

        /**
         * A link the app handles as a deep link is not loaded in the web view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return parseDeepLinks(url);
        }

        protected abstract void pageFinished();

        protected abstract boolean parseDeepLinks(String url);
    }
}
