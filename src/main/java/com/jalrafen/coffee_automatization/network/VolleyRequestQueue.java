package com.jalrafen.coffee_automatization.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, built on the application context the first time it is
 * asked for.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue mInstance;

    private final RequestQueue mRequestQueue;

    private VolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getQueue() {
        return mRequestQueue;
    }

    public Request<?> add(Request<?> request) {
        return mRequestQueue.add(request);
    }

    /**
     * Tags the request first, so a later cancelAll(tag) drops it.
     */
    public Request<?> add(Request<?> request, Object tag) {
        request.setTag(tag);
        return mRequestQueue.add(request);
    }

    public void cancelAll() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
