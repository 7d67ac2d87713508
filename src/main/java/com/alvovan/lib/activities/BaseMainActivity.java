package com.alvovan.lib.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The main screen's base: it opens the store.
 */
public class BaseMainActivity extends NewsActivity {
    public static final String MARKET_URL = "http://www.app.example/games";

    /**
     * Opens the store page, searching by the key when one is given.
     */
    public void openMarket(String searchKey) {
        String url = MARKET_URL;
        if (!TextUtils.isEmpty(searchKey)) {
            url += "/search?key=" + Uri.encode(searchKey);
        }
        Intent intent = new Intent(this, MarketActivity.class);
        intent.putExtra(MarketActivity.EXTRA_URL, url);
        addFlurryKeyToIntent(intent);
        startActivity(intent);
    }
}
