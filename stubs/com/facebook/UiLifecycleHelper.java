package com.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for the Facebook SDK 3 UI lifecycle helper: keeps an active session (a new one when there
 * is none or it is closed) and, while the screen is resumed, sends the active session's state
 * changes to the screen's callback, following the session that becomes active.
 */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private final BroadcastReceiver activeSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Session.getActiveSession().addCallback(callback);
        }
    };

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
        Session.getActiveSession().addCallback(callback);
        LocalBroadcastManager.getInstance(activity).registerReceiver(activeSessionReceiver,
                new IntentFilter(Session.ACTION_ACTIVE_SESSION_SET));
    }

    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activeSessionReceiver);
        Session.getActiveSession().removeCallback(callback);
    }

    /**
     * Nothing is left to release: the callback is dropped on pause.
     */
    public void onDestroy() {
    }

    /**
     * The active session lives as long as the process, so there is nothing to save.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The stand-in signs in without another screen, so no sign-in result comes back to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
