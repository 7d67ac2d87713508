package com.alvovan.lib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.views.popups.NewsPopup;

/**
 * A screen that shows web pages (news, albums, profiles) in a popup over itself.
 */
public class NewsActivity extends BaseActivity {
    private NewsPopup mNewsPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Repository.init(getApplicationContext());
    }

    public void showWebViewPopup(String url, FragmentActivity activity, String heading) {
        mNewsPopup = showNewsPopup(mNewsPopup, parentView(), url, activity, heading);
    }

    /**
     * Shows the page in the popup with the heading, adding a new popup to the parent when there is
     * none yet; links in the page are handled for the activity.
     */
    static NewsPopup showNewsPopup(NewsPopup popup, ViewGroup parent, String url, FragmentActivity activity, String heading) {
        if (popup == null) {
            popup = new NewsPopup(activity, null);
            parent.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popup.prepare();
        }
        popup.setHeading(heading);
        popup.showWithURL(url, activity);
        return popup;
    }
}
