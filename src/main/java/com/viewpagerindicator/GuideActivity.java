/*
 * Shows swipeable placeholder guide pages, one for each colour of the GuideType passed in the
 * launch intent, plus a close button that finishes the activity. The adapter builds each page on
 * demand as a centred black TextView numbered from 1. It uses the view itself as the page key.
 */
package com.viewpagerindicator;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvovan.lib.R;

/**
 * Pages that show how a screen is used, swiped through, with a button that closes them.
 */
public class GuideActivity extends Activity {
    public static final String EXTRA_GUIDE_TYPE = "guide_type";

    /** A guide with the colours of its placeholder pages. */
    public enum GuideType {
        /**
         * Three colours, so the artist guide has three pages.
         */
        TYPE_ARTIST(0xFFE3F2FD, 0xFFE8F5E9, 0xFFFFF8E1);

        private final int[] mPageColors;

        GuideType(int... pageColors) {
            mPageColors = pageColors;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity_layout);
        // The intent must carry a GuideType under EXTRA_GUIDE_TYPE; the adapter reads it for both
        // the page count and each page's colour.
        final GuideType type = (GuideType) getIntent().getSerializableExtra(EXTRA_GUIDE_TYPE);
        ViewPager pager = (ViewPager) findViewById(R.id.guidePager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return type.mPageColors.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.BLACK);
                page.setBackgroundColor(type.mPageColors[position]);
                // Positions start at 0, so the page at position 0 is labelled with 1.
                page.setText(getString(R.string.guide_page, position + 1));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Pages are keyed by their own view, so identity is the match; destroyItem removes
            // that same view.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        findViewById(R.id.guideClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
