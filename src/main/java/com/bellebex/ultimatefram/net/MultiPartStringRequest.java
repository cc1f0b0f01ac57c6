/*
 * Volley request that carries text parameters and upload files for MultiPartStack to send as a
 * multipart body, and returns the response body decoded as a String. Both the result and any error
 * go to a single RequestListener together with the flag and tag values given at construction, so
 * one listener can tell several requests apart.
 */
package com.bellebex.ultimatefram.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * convenient for upload file
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final int mFlag;
    private final RequestListener<String> mListener;
    private final Map<String, RequestFileParams.FileParams> mUploadFiles;
    private final Map<String, String> mParams;
    private final Object[] mTag;

    /**
     * Receives either the decoded string or the error, along with the request's flag and tag so
     * the caller can match it to its request.
     */
    public static interface RequestListener<T> {
        public void onResponse(T response, int flag, Object... tag);

        public void onError(final VolleyError error, int flag, Object... tag);
    }

    public MultiPartStringRequest(int method, String url,
            RequestListener<String> listener) {
        // The shorter constructors default the flag to 0 and the params and upload files to null;
        // null maps simply add no parts when MultiPartStack builds the body.
        this(method, url, listener, 0);
    }

    public MultiPartStringRequest(int method, String url,
            RequestListener<String> listener, int flag) {
        this(method, url, listener, flag, null);
    }

    public MultiPartStringRequest(int method, String url,
            RequestListener<String> listener, int flag,
            Map<String, String> params) {
        this(method, url, listener, flag, params, null);
    }

    public MultiPartStringRequest(int method, String url,
            RequestListener<String> listener, int flag,
            Map<String, String> params,
            Map<String, RequestFileParams.FileParams> uploadFiles,
            Object... tag) {
        // Volley's own error listener is null here; errors reach mListener through the
        // deliverError override instead.
        super(method, url, null);
        mUploadFiles = uploadFiles;
        mParams = params;
        mListener = listener;
        mFlag = flag;
        mTag = new WeakReference<Object[]>(tag).get();
    }

    /**
     * get the post parameters
     * 
     * @return
     */
    @Override
    public Map<String, String> getUploadParams() {
        return mParams;
    }

    /**
     * get the post files' parameters,the format key->FileParams(String
     * uploadFilePath)
     * 
     * @return
     */
    @Override
    public Map<String, RequestFileParams.FileParams> getUploadFiles() {
        return mUploadFiles;
    }

    @Override
    public String getBodyContentType() {
        // Returning null stops MultiPartStack from adding a Content-Type header, so the multipart
        // entity's own type with its boundary is sent.
        return null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes the bytes with the charset named in the response headers, and builds the
            // cache entry from those same headers.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener the response is dropped without any call.
        if (mListener != null)
            mListener.onResponse(response, mFlag, mTag);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null)
            mListener.onError(error, mFlag, mTag);
    }

}
