/*
 * Sends HTTP requests in three ways and routes their results to listeners. openUrl builds a
 * MultiPartStringRequest, turning GET parameters into a query string, and queues it with
 * RequestManager under this instance's request tag. simpleGetReq and simplePostReq run an Apache
 * HttpClient call on a new thread through process, which posts the body and status code through
 * MessageHandler to InnerSimpleRequest; that class then calls onResponse or onError. exeAsyRequest
 * streams a URL in an AsyncRequest task, optionally into mFilePath, and keeps the task in a static
 * map keyed by tag so that cancelAsyRequest can stop it later.
 */
package com.bellebex.ultimatefram.net;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 使用 {@link MultiPartStringRequest}实现的简易网络请求类<br>
 * 支持get、post、流式异步下载<br>
 * <br>
 * <font color=#ff0000><b>注：<br>
 * 使用异步下载时，需要停止请求对象，需要调用 RequestNet的 cancelAsyRequest(Object)<br>
 * </b></font>
 */
public class RequestNet {

    /**
     * When true, log writes each request's URL, type, params, files, flag and tags to
     * UltimateLogger; it is static, so it applies to every instance.
     */
    public static boolean canShowLog = false;
    /**
     * Download tasks keyed by the tag given to exeAsyRequest. The map is static, so
     * cancelAsyRequest can reach a task without the RequestNet that started it. Each tag holds one
     * task, the latest started.
     */
    private static final HashMap<Object, AsyncTask> mAsyQueenMap = new LinkedHashMap<Object, AsyncTask>();
    /**
     * Receives the results of openUrl; every request this instance sends shares this one listener.
     */
    private final MultiPartStringRequest.RequestListener<String> mRequestListener;
    /**
     * Key under which RequestManager.addRequest queues this instance's requests.
     */
    private final Object mRequestTag;
    /**
     * Extra tags from setTag, passed to each MultiPartStringRequest and to log; null until setTag
     * is called.
     */
    private Object[] mTag;
    // 和异步有关的
    private AsyRequestListener mAsyListener;
    /**
     * Target file for exeAsyRequest downloads; when null the data only reaches onAsyLoading, and
     * onAsyEnd receives null.
     */
    private String mFilePath;
    /**
     * Passed as the AsyncTask execute arguments by exeAsyRequest.
     */
    private Object[] mAsyParams;

    /**
     * Used by obtainRequest. The download fields stay null, so exeAsyRequest on such an instance
     * finds no listener, and its task returns false without connecting.
     */
    private RequestNet(Object requestTag, MultiPartStringRequest.RequestListener<String> requestListener) {
        mRequestTag = requestTag;
        mRequestListener = requestListener;
    }

    private RequestNet(Object requestTag, MultiPartStringRequest.RequestListener<String> requestListener, AsyRequestListener asyListener, String filePath, Object[] params) {
        mRequestTag = requestTag;
        mRequestListener = requestListener;
        mAsyListener = asyListener;
        mAsyParams = params;
        mFilePath = filePath;
    }

    /**
     * 获取网络请求工具<br>
     *
     * @return {@link RequestNet}
     */
    public static RequestNet obtainRequest(Object requestTag, MultiPartStringRequest.RequestListener<String> requestListener) {
        return new RequestNet(requestTag, requestListener);
    }

    /**
     * 获取支持流的网络请求工具对象
     *
     * @param requestTag      请求标签，用来区分不同的请求
     * @param requestListener StringRequest 的返回监听
     * @param asyListener     异步消息监听器，包括文件下载的监听
     * @param params          其他你需要监听的参数
     * @return RequestNet
     */
    public static RequestNet obtainAsyRequest(Object requestTag, MultiPartStringRequest.RequestListener<String> requestListener, AsyRequestListener asyListener, Object... params) {
        return obtainAsyRequest(requestTag, requestListener, asyListener, null, params);
    }

    /**
     * 获取支持流的网络请求工具对象
     *
     * @param requestTag      请求标签，用来区分不同的请求
     * @param requestListener StringRequest 的返回监听
     * @param asyListener     异步消息监听器，包括文件下载的监听
     * @param filePath        文件路径
     * @param params          其他你需要监听的参数
     * @return RequestNet
     */
    public static RequestNet obtainAsyRequest(Object requestTag, MultiPartStringRequest.RequestListener<String> requestListener, AsyRequestListener asyListener, String filePath, Object... params) {
        return new RequestNet(requestTag, requestListener, asyListener, filePath, params);
    }

    /**
     * 设置标签，用来区分不同的请求，会在监听器里面返回
     *
     * @param tag 请求标签
     */
    public RequestNet setTag(Object... tag) {
        // Returns this so the call can be chained before openUrl; a later call replaces the stored
        // array.
        mTag = tag;
        return this;
    }

    /**
     * 打开Url（默认post请求）,结果在 {@link MultiPartStringRequest.RequestListener}的回调方法中
     *
     * @param url    请求的Url
     * @param params 请求的参数
     */
    public void openUrl(String url, Map<String, String> params) {
        // Sends a POST with flag 0, because the three-argument overload it calls fixes the method
        // to POST.
        openUrl(url, params, 0);
    }

    /**
     * 打开Url，结果在 {@link MultiPartStringRequest.RequestListener}的回调方法中
     *
     * @param url    请求的Url
     * @param type   请求的类型，0：get请求；1：post请求
     * @param params 请求的参数
     */
    public void openUrl(String url, int type, Map<String, String> params) {
        openUrl(url, type, params, 0);
    }

    /**
     * 打开Url（默认post请求），结果在 {@link MultiPartStringRequest.RequestListener}的回调方法中
     *
     * @param url           请求的Url
     * @param params        请求的参数
     * @param flagRequestId 回调中，会返回的一个标识
     */
    public void openUrl(String url, Map<String, String> params, int flagRequestId) {
        openUrl(url, Request.Method.POST, params, flagRequestId);
    }

    /**
     * 打开Url，结果在 {@link MultiPartStringRequest.RequestListener}的回调方法中
     *
     * @param url           请求的Url
     * @param type          请求的类型，0：get请求；1：post请求
     * @param params        请求的参数
     * @param flagRequestId 回调中，会返回的一个标识
     */
    public void openUrl(String url, int type, Map<String, String> params, int flagRequestId) {
        // Passes a null files map on to MultiPartStringRequest.
        openUrl(url, type, params, null, flagRequestId);
    }

    /**
     * 打开Url，文件请求<br>
     * 结果在 {@link MultiPartStringRequest.RequestListener}的回调方法中
     *
     * @param url    请求的Url
     * @param params 请求的参数
     * @param files  请求的文件(一次请求可以多个文件)
     */
    public void openUrl(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files) {
        openUrl(url, type, params, files, 0);
    }

    /**
     * 打开Url（默认post请求），文件请求<br>
     * 结果在  {@link MultiPartStringRequest.RequestListener} 的回调方法中
     *
     * @param url    请求的Url
     * @param params 请求的参数
     * @param files  请求的文件(一次请求可以多个文件)
     */
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> files) {
        openUrl(url, Request.Method.POST, params, files, 0);
    }

    /**
     * 打开Url，文件请求<br>
     * 结果在  {@link MultiPartStringRequest.RequestListener} 的回调方法中
     *
     * @param url           请求的Url
     * @param params        请求的参数
     * @param files         请求的文件(一次请求可以多个文件)
     * @param flagRequestId 回调中，会返回的一个标识
     */
    public void openUrl(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files, int flagRequestId) {
        // Only GET moves the parameters into the URL. params still goes to MultiPartStringRequest
        // for every type.
        if (type == Request.Method.GET) {
            StringBuilder builder = new StringBuilder(url);
            if (params != null) {
                builder.append('?');
                // Values are URL-encoded and keys are appended as they are.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            url = builder.toString();
        }
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(type, url, mRequestListener, flagRequestId, params, files, mTag);

        // POST gets a 50000 ms timeout with one retry and a backoff multiplier of 1, so the retry
        // also waits 50000 ms. Other types keep whatever policy the request already has.
        if (type == Request.Method.POST) // post请求设置超时与重试策略
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));

        // 请求加入队列
        RequestManager.addRequest(multiPartRequest, mRequestTag);
        // Runs after queuing; for GET the logged url already contains the query string.
        log(url, type, params, files, flagRequestId, mTag);
    }

    private static void log(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> files, int flagRequestId, Object[] mTag) {
        if (canShowLog) {
            UltimateLogger.d("Url:" + url + "  TYPE:" + type + "  Params:" + params + "  Files:" + files + "  Flag:" + flagRequestId + "  Tag:" + Arrays.toString(mTag));
        }
    }

    /**
     * 检查Url是否合法
     *
     * @param url 请求的Url
     * @return 是否合法
     */
    public static boolean checkUrl(Object url) {
        return !(UltimateUtils.isEmpty(url) || !(String.valueOf(url).startsWith("http://") || String.valueOf(url).startsWith("https://")));
    }

    /**
     * 简易get请求方法，在新线程中执行请求，
     * 结果通过 {@link MessageHandler} 回调到监听器
     *
     * @param url          请求的Url
     * @param params       请求的参数
     * @param flagRequestID 回调中，会返回的一个标识
     */
    public static void simpleGetReq(String url, Map<String, String> params, int flagRequestID, MultiPartStringRequest.RequestListener<String> requestListener, final Object... tag) {
        // With an invalid URL the method returns at once: nothing is sent, logged or reported to
        // requestListener.
        if (RequestNet.checkUrl(url)) {
            StringBuilder builder = new StringBuilder(url);
            // A query string is built only when isMapEmpty is false, in the same way as openUrl's
            // GET branch.
            if (!UltimateUtils.isMapEmpty(params)) {
                builder.append('?');
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            HttpGet httpGet = new HttpGet(builder.toString());

            HttpClient httpClient = new DefaultHttpClient();

            // Each call uses a new DefaultHttpClient. process returns at once, so the log below
            // runs before the response arrives.
            process(flagRequestID, requestListener, httpGet, httpClient, tag);

            log(url, Request.Method.GET, params, null, flagRequestID, tag);
        }
    }

    /**
     * 简易post请求方法，在新线程中执行请求，
     * 结果通过 {@link MessageHandler} 回调到监听器
     * 可实现文件与字符串同时上传
     *
     * @param url          请求的Url
     * @param params       请求的参数
     * @param files        请求的文件(一次请求可以多个文件)
     * @param flagRequestID 回调中，会返回的一个标识
     * @param requestListener 返回处理监听器
     * @param tag           用于记录请求的标识
     */
    public static void simplePostReq(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> files, int flagRequestID, MultiPartStringRequest.RequestListener<String> requestListener, final Object... tag) {
        // As in simpleGetReq, an invalid URL sends nothing and no listener is called.
        if (RequestNet.checkUrl(url)) {

            HttpPost httpPost = new HttpPost(url);
            HttpClient httpClient = new DefaultHttpClient();

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            // Text parameters go in as text/plain UTF-8 parts, then the file parts, all in one
            // multipart body.
            entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            MultiPartStack.addStringPart(entity, ContentType.create("text/plain", "UTF-8"), params);
            MultiPartStack.addFilePart(entity, files);

            httpPost.setEntity(entity.build());

            process(flagRequestID, requestListener, httpPost, httpClient, tag);

            log(url, Request.Method.POST, params, files, flagRequestID, tag);
        }
    }

    /**
     * Runs the request on a new thread for each call. On success or on IOException it sends one
     * message with WHAT_TEMP and a new InnerSimpleRequest, so the listener is called through
     * MessageHandler and not from this thread.
     */
    private static void process(final int flagRequestID, final MultiPartStringRequest.RequestListener<String> requestListener, final HttpRequestBase httpBase, final HttpClient httpClient, final Object... tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if execute throws. InnerSimpleRequest treats 0 as an error because it is
                // not 200.
                int stateCode = 0;
                try {
                    HttpResponse httpResponse = httpClient.execute(httpBase);
                    stateCode = httpResponse.getStatusLine().getStatusCode();

                    // The body is read as UTF-8 for every status, but for a non-200 code the
                    // listener only gets onError.
                    String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    UltimateLogger.d("状态code：" + stateCode + "\tresult:" + result);
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, result, stateCode, new InnerSimpleRequest(requestListener), flagRequestID, tag), MessageHandler.WHAT_TEMP);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Sends null text together with whatever status was read before the failure.
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, null, stateCode, new InnerSimpleRequest(requestListener), flagRequestID, tag), MessageHandler.WHAT_TEMP);
                }
            }
        }).start();
    }

    /**
     * Turns the status read back from the message's tag into a listener call. 200 gives onResponse
     * with the text; any other code, for example 404 or the 0 left by a failed execute, gives
     * onError with a null first argument.
     */
    private static class InnerSimpleRequest implements MessageHandler.MessageInfo.OnMessageListener {
        private final MultiPartStringRequest.RequestListener<String> mListener;

        public InnerSimpleRequest(MultiPartStringRequest.RequestListener<String> requestListener) {
            mListener = requestListener;
        }

        @Override
        public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int headerFlag, int whatFlag) {
            if (mListener != null) {
                int stateCode = (Integer) messageInfo.getTag();
                if (stateCode == HttpURLConnection.HTTP_OK) {
                    mListener.onResponse(UltimateUtils.getString(messageInfo.getText()), messageInfo.getFlag(), messageInfo.getExtra());
                } else {
                    mListener.onError(null, messageInfo.getFlag(), messageInfo.getExtra());
                }
            }
        }
    }


    /**
     * An inner, non-static class, so it reads the enclosing instance's mAsyListener and mFilePath.
     * Its mTag is the download tag, not the outer setTag array.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    class AsyncRequest extends AsyncTask<Object, Object, Boolean> {

        private final String mUrl;
        private final Object mTag;

        public AsyncRequest(String url, Object tag) {
            mUrl = url;
            mTag = tag;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean isSuccess = false;

            // Without a valid URL or a listener it returns false and does not connect. onAsyStart
            // runs here on the AsyncTask worker thread, not on the main thread.
            if (RequestNet.checkUrl(mUrl) && mAsyListener != null) {
                mAsyListener.onAsyStart();
                isSuccess = conn(mUrl);
            }
            return isSuccess;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the main thread with the four values that conn passes to publishProgress.
            if (mAsyListener != null)
                mAsyListener.onAsyLoading(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mAsyListener != null) {
                // True means a 200 response was read to its end; filePath may be null when nothing
                // was saved.
                if (result)
                    mAsyListener.onAsyEnd(mFilePath, true);
                else
                    mAsyListener.onAsyFail();
            }
            // On completion this task's map entry is removed, unless the tag now maps to a newer
            // task.
            removeSelf();
        }

        @Override
        protected void onCancelled() {
            // After cancellation AsyncTask calls this instead of onPostExecute, so neither
            // onAsyEnd nor onAsyFail is called and only the map entry is cleared.
            removeSelf();
        }

        private void removeSelf() {
            if (mAsyQueenMap.get(mTag) == this)
                mAsyQueenMap.remove(mTag);
        }

        // Returns true only after a 200 response has been read to the end or until cancellation;
        // any other status, or an IOException, gives false. The finally block closes whichever
        // streams were opened.
        private boolean conn(String url) {
            boolean conn = false;
            InputStream in = null;
            FileOutputStream fOut = null;
            try {
                URL uUrl = new URL(url);
                HttpURLConnection conn2 = (HttpURLConnection) uUrl.openConnection();
                // The 5000 ms limit covers only the connect phase; no read timeout is set here.
                conn2.setConnectTimeout(5000);
                int responseCode = conn2.getResponseCode();
                UltimateLogger.d("状态Code：" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = conn2.getInputStream();
                    if (mFilePath != null)
                        fOut = new FileOutputStream(new File(mFilePath));
                    if (in != null) {
                        byte[] bytes = new byte[64 * 1024];
                        int len = 0;
                        long all = 0;
                        // getContentLength gives -1 when the length is unknown; the int is widened
                        // to long.
                        long contLen = conn2.getContentLength();
                        // isCancelled is checked before each read, so cancelAsyRequest stops the
                        // loop at the next chunk. A cancelled loop still reaches conn = true, but
                        // AsyncTask then delivers the result to onCancelled.
                        while (!isCancelled() && (len = in.read(bytes)) != -1) {
                            all += len;
                            if (fOut != null)
                                fOut.write(bytes, 0, len);

                            // Each chunk is passed as its own copy of bytes[0..len), so the next
                            // read does not overwrite it. For example, a 100
                            // KiB file arrives as 65536 then 36864 bytes, with all going 65536,
                            // then 102400.
                            publishProgress(Arrays.copyOf(bytes, len), len, all, contLen);
                        }
                        if (fOut != null)
                            fOut.flush();
                        conn = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return conn;
        }
    }

    /**
     * 异步请求去下载
     *
     * @param url Url
     * @param tag 对应异步下载的标示 ({@link #cancelAsyRequest(Object)})
     */
    public void exeAsyRequest(String url, Object tag) {
        // put replaces any earlier task under the same tag without cancelling it. That task keeps
        // running, and its removeSelf later leaves the new entry in place.
        AsyncTask aTask = new AsyncRequest(url, tag);
        mAsyQueenMap.put(tag, aTask);
        // An AsyncTask can be executed only once, so each call builds a new AsyncRequest.
        aTask.execute(mAsyParams);
    }

    /**
     * 取消异步下载的任务
     *
     * @param tag 对应异步下载的标示 ({@link #exeAsyRequest(String, Object)})
     */
    public static void cancelAsyRequest(Object tag) {
        // An unknown tag, or a task that is already cancelled, does nothing. The task's
        // onCancelled removes the entry later.
        AsyncTask aTask = mAsyQueenMap.get(tag);
        if (aTask != null && !aTask.isCancelled()) {
            aTask.cancel(true);
        }
    }

    /**
     * 异步消息监听器
     */
    public static interface AsyRequestListener {
        /**
         * 请求开始调用
         */
        void onAsyStart();

        /**
         * 请求进行中调用
         *
         * @param objs values[0]:下载缓冲byte数组; values[1]:下载缓冲实际长度; values[2]:当前已下载的实际长度; values[3]:下载文件总长度(若服务器不支持，返回-1)
         */
        void onAsyLoading(Object[] objs);

        /**
         * 请求结束调用
         *
         * @param filePath filePath为null表示不下载到SD卡，需要其他操作<br>
         *                 使用 {@link RequestNet#obtainAsyRequest(Object, MultiPartStringRequest.RequestListener, RequestNet.AsyRequestListener, String, Object...)}时可设置
         * @param obj      预留参数
         */
        void onAsyEnd(String filePath, Object obj);

        /**
         * 请求错误结束调用
         */
        void onAsyFail();
    }
}
