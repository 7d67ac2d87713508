package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 session states: made, open, or closed for good.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
