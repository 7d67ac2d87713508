package com.alvovan.lib.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Base of the library's screens.
 */
public class BaseActivity extends FragmentActivity {
    public static final String EXTRA_FLURRY_KEY = "flurry_key";

    /**
     * The view that popups are added to; the content frame unless a screen has its own.
     */
    public ViewGroup parentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Hands the analytics key this screen was started with on to the next screen.
     */
    public void addFlurryKeyToIntent(Intent intent) {
        intent.putExtra(EXTRA_FLURRY_KEY, getIntent().getStringExtra(EXTRA_FLURRY_KEY));
    }
}
