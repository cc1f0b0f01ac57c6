// Stand-in for the Glide copy inside the BQMM emoji SDK: hands on to the served Glide 3.7.0.
package com.thirdparty.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

public class Glide {
    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
