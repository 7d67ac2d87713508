/*
 * Keeps one Volley request queue for the whole process, built from the context given to the first
 * init call; later init calls return it unchanged and ignore their context. getInstance returns
 * null before init, so add can only be reached once init has run.
 */
package com.alvovan.lib.server.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue every server request goes through.
 */
public class RequestsQueueManager {
    private static RequestsQueueManager msInstance;
    private final RequestQueue mRequestQueue;

    private RequestsQueueManager(final Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestsQueueManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new RequestsQueueManager(context);
        }
        return msInstance;
    }

    public static RequestsQueueManager getInstance() {
        return msInstance;
    }

    public <T> Request<T> add(Request<T> request) {
        return mRequestQueue.add(request);
    }
}
