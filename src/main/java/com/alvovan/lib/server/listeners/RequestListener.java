package com.alvovan.lib.server.listeners;

import com.android.volley.VolleyError;

/**
 * Told how a server request ended: its result, the server's refusal, or a transport failure.
 */
public interface RequestListener {
    void onRequestSucceed(Object object);

    void onRequestFailed(String errorMessage);

    void onRequestGetsVolleyError(VolleyError error);
}
