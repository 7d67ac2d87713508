package com.facebook;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 session, which is not served here: a plain sign-in with no
 * Facebook behind it. Opening grants the asked read permissions and a fresh access token; every
 * state change goes to the session's callbacks. A closed session stays closed; a new one is made.
 */
public class Session {
    public static final String ACTION_ACTIVE_SESSION_SET = "com.facebook.sdk.ACTIVE_SESSION_SET";

    private static Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = Collections.emptyList();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Makes the session the active one and tells the lifecycle helpers, which follow it.
     */
    public static void setActiveSession(Session session) {
        activeSession = session;
        LocalBroadcastManager.getInstance(session.context).sendBroadcastSync(new Intent(ACTION_ACTIVE_SESSION_SET));
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void openForRead(List<String> readPermissions) {
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session is " + state + ", it can be opened only once");
        }
        permissions = new ArrayList<String>(readPermissions);
        accessToken = UUID.randomUUID().toString();
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions = Collections.emptyList();
        if (state != SessionState.CLOSED) {
            setState(SessionState.CLOSED);
        }
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    List<String> getPermissions() {
        return permissions;
    }
}
