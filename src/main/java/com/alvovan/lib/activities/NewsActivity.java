package com.alvovan.lib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.views.popups.BasePopup;
import com.alvovan.lib.views.popups.NewsPopup;

/**
 * A screen that shows web pages (news, albums, profiles) in a popup over itself.
 */
public class NewsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Repository.init(getApplicationContext());
    }

    public void showWebViewPopup(String url, FragmentActivity activity, String heading) {
        showNewsPopup(parentView(), url, activity, heading);
    }

    /**
     * Shows the page with the heading in a new popup over the parent, which drops the popup once it
     * is hidden; links in the page are handled for the activity.
     */
    static void showNewsPopup(final ViewGroup parent, String url, FragmentActivity activity, String heading) {
        final NewsPopup popup = new NewsPopup(activity, null);
        parent.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.prepare();
        popup.setHeading(heading);
        popup.setListener(new BasePopup.PopupListener() {
            @Override
            public void popupDidAppear(BasePopup shown) {
            }

            @Override
            public void popupDidDisappear(BasePopup hidden) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(popup);
                    }
                });
            }
        });
        popup.showWithURL(url, activity);
    }
}
