package com.bellebex.ultimatefram.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class RequestManager {

    private static RequestQueue mRequestQueue;
    private static RequestManager reqMgr = null;

    /**
     * The queue is static and set only here, so getInstance must have run before addRequest.
     */
    private RequestManager(Context context) {
        // set our own requestqueue to support multipart request,so image can
        // converted to resonable size
        mRequestQueue = Volley.newRequestQueue(context, new MultiPartStack());
    }

    public static RequestManager getInstance(Context context) {
        if (reqMgr == null)
            reqMgr = new RequestManager(context);
        return reqMgr;
    }

    public static void addRequest(Request<?> req, Object tag) {
        UltimateUtils.isInitInApp(mRequestQueue);
        // A null tag leaves any tag already set on the request unchanged.
        if (tag != null) {
            req.setTag(tag);
        }
        mRequestQueue.add(req);
    }

    /**
     * cancel the tagged requests
     * 
     * @param tag the tag of the requests to cancel
     */
    public static void cancelAll(Object tag) {
        // Before initialisation, this does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
