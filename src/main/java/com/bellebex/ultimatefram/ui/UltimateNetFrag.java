package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;

import java.util.Arrays;
import java.util.Map;

/**
 * Net Fragment 基类;
 *
 * <p> <br/>
 *
 * 操作：
 * {@link UltimateNetFrag#openUrl(String, Map, Object...)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, int, Map, Object...)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, Map, Integer, Object...)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, int, Map, Integer, Object...)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, Map, Map)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, Map, Integer, Object...)} &nbsp;||&nbsp;
 * {@link UltimateNetFrag#openUrl(String, int, Map, Map, Integer, Boolean, Object...)}
 *
 * @see #openUrl(String, Map, Boolean, Object...)
 * @see #openUrl(String, Map, Integer, Boolean, Object...)
 * @see #openUrl(String, int, Map, Boolean, Object...)
 * @see #openUrl(String, int, Map, Integer, Boolean, Object...)
 * @see #openUrl(String, int, Map, Map, Integer, Boolean, Object...)
 * @see #openUrl(String, Map, Map, Integer, Object...)
 * @see #openUrl(String, Map, Integer, Object...)
 *
 */

@SuppressWarnings("all")
public abstract class UltimateNetFrag extends UltimateFragment
        implements MultiPartStringRequest.RequestListener<String> {

    /**
     * Fixed popup id shared by show and dismiss of the progress window.
     */
    private static final int POPUP_WINDOW_ID = 0b10001;
    private boolean mIsLazyLoad = false; // 是否需要实现懒加载，默认不需要
    /**
     * -1 means no limit, 0 means never load, n greater than 0 loads n more times.
     */
    private int mLazyLoadCount = -1; // 加载数据的次数，默认是无限加载，如果是1的话就是实现只加载一次

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // 当不是懒加载（也就是正常加载）的时候，直接进行数据加载，
        // 如果是懒加载，则当该 Fragment Visible 才会进行调用，
        // 很明显 懒加载 的 openUrl() 是在 setUserVisibleHint 进行操作;
        if(!mIsLazyLoad) {
            openUrl();
        }
    }

    /**
     * 由子类重写进行数据加载，初始化及懒加载时调用
     */
    public void openUrl() {}

    /**
     * 获取地址的方式，method = POST;
     * @param url             请求地址
     * @param params          请求参数
     * @see #openUrl(String, int, Map, Boolean, Object...)
     * */
    public void openUrl(String url, Map<String, String> params, Object... tag) {
        // The short overloads pass flag 0 and method 1; unless overridden, isShowWindow is false,
        // so no progress window shows.
        openUrl(url, params, Integer.valueOf(0), tag);
    }
    public void openUrl(String url, Map<String, String> params, Boolean isToast, Object... tag) {
        openUrl(url, params, Integer.valueOf(0), isToast, tag);
    }
    public void openUrl(String url, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> files, Boolean isToast, Object... tag) {
        openUrl(url, Request.Method.POST, params, files, Integer.valueOf(0), isToast, tag);
    }
    public void openUrl(String url, Map<String, String> params, Integer flag,
                        Object... tag) {
        openUrl(url, Request.Method.POST, params, flag, tag);
    }

    /**
     * 获取地址的方式，需要设置 method 值;
     *
     * @param url              请求地址
     * @param method           请求方式
     * @param params           请求参数
     * @param isToast          是否需要 toast 信息；
     *
     * @see #openUrl(String, int, Map, Integer, Object...)
     * @see #openUrl(String, int, Map, Map, Integer, Boolean, Object...)
     * */
    public void openUrl(String url, int method, Map<String, String> params, Object... tag) {
        openUrl(url, method, params, Integer.valueOf(0), tag);
    }
    public void openUrl(String url, int method, Map<String, String> params, Boolean isToast, Object... tag) {
        openUrl(url, method, params, Integer.valueOf(0), isToast, tag);
    }
    public void openUrl(String url, Map<String, String> params, Integer flag, Boolean isToast, Object... tag) {
        openUrl(url, Request.Method.POST, params, null, flag, isToast, tag);
    }
    public void openUrl(String url, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> files) {
        openUrl(url, params, files, Integer.valueOf(0), new Object[]{});
    }
    public void openUrl(String url, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> files, Integer flag, Object... tag) {
        openUrl(url, Request.Method.POST, params, files, flag, Boolean.valueOf(true), tag);
    }
    public void openUrl(String url, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> files, Integer flag, Boolean isToast,
                        Object... tag) {
        openUrl(url, Request.Method.POST, params, files, flag, isToast, tag);
    }
    public void openUrl(String url, int method, Map<String, String> params, Integer showTag, Object... tag) {
        openUrl(url, method, params, null, showTag, Boolean.valueOf(true), tag);
    }
    public void openUrl(String url, int method, Map<String, String> params, Integer showTag, Boolean isToast,
                        Object... tag) {
        openUrl(url, method, params, null, showTag, isToast, tag);
    }

    /**
     * 任何参数均可修改
     *
     * @param showTag          请求标志，同时用于判断是否显示加载框
     * @see #isShowWindow(int)
     *
     * */
    public void openUrl(String url, int method, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> files, Integer showTag,
                        Boolean isToast, Object... tag) {

        hideInput();
        if (isShowWindow(showTag)) {
            showProgressPopup(showTag);
        }

        // tag[0] : 是否 toast, tag[1-n]: 参数值
        Object[] tempTag = new Object[tag.length+1];
        tempTag[0] = isToast;
        if(tag.length > 0) {
            System.arraycopy(tag, 0, tempTag, 1, tempTag.length - 1);
        }
        tag = tempTag;

        // obtain request
        RequestNet.obtainRequest(this, this)
            .setTag(tag)
            .openUrl(url, method, params, files, showTag);
    }

    @Override
    public void onResponse(String response, int flag, Object... tag) {
        // 关闭等待框
        if(isDismissWindow(flag)) {
            dismissProgressPopup();
        }
        UltimateLogger.d(getClass().getSimpleName() + ":    " + response);
        // tag[0] is always the isToast Boolean put there by openUrl.
        Map<String, Object> map = JsonFormat.simpleFormat(response, (Boolean)tag[0]);
        Object messageCode = map.get("code");
        Object[] tempTag = null;
        // Strips the isToast slot so callers get back only the tags they passed.
        if(tag.length > 1) { // 取出调用者传入的 tag
            tempTag = new Object[tag.length-1];
            System.arraycopy(tag, 1, tempTag, 0, tempTag.length);
        }
        // Nothing is delivered once the fragment is detached or the code is empty.
        if (checkContinue(messageCode)) {
            if (UltimateUtils.isMessage200(messageCode)) {
                if(null != tempTag) {
                    onConnComplete((String)map.get("data"), flag, tempTag);
                } else onConnComplete((String)map.get("data"), flag);
            } else if (UltimateUtils.isMessage201(messageCode)) {
                // Codes 201 and 600 send the user to another page and do not call onConnComplete
                // or onConnError.
                startMainEntryAct();
            } else if (UltimateUtils.isMessage500(messageCode)) {
                if(null != tempTag) {
                    onConnError((String)map.get("data"), flag, tempTag);
                } else {
                    onConnError((String)map.get("data"), flag);
                }
            }else if(UltimateUtils.isMessage600(messageCode)) { // 另外登陆，踢出
                startSingleAct();
            }
        }
    }

    @Override
    public void onError(VolleyError error, int flag, Object... tag) {
        // 关闭等待框
        dismissProgressPopup();
        UltimateLogger.d("onError():" + error.getMessage() + "    tag:" + Arrays.toString(tag));
        // As in onResponse, the isToast slot at index 0 is stripped before the tag is passed on.
        Object[] tempTag = tag.length > 1 ? Arrays.copyOfRange(tag, 1, tag.length) : new Object[0];
        onConnError(error.getMessage(), flag, tempTag);
    }

    /**
     * @return      true 满足条件继续执行
     */
    protected boolean checkContinue(Object messageCode) {
        // 判断 fragment 是否仍然 attach 以及返回码是否为空;
        return isFragAttach() && !UltimateUtils.isEmpty(messageCode);
    }

    /**
     * 在主线程显示加载框; <br/>
     *
     * @param showTag             请求标志
     * @see #isShowWindow(int)
     */
    public final void showProgressPopup(final int showTag) {
        // The popup must be shown on the main thread; other threads post to the UI thread.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            displayProgressPopup(showTag);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayProgressPopup(showTag);
                }
            });
        }
    }

    private void displayProgressPopup(int showTag) {
        // Skipped when not attached or not resumed, so a request started off-screen shows no
        // window.
        if(isFragAttach() && isResumed()) {
            showPopupWindow(POPUP_WINDOW_ID, null, showTag);
        }
    }

    public void onProgressPopupShow(ProgressPopupWindow progressPopup, int showTag) {}

    /**
     * 根据 tag，判断是否显示加载框
     *
     * @param showTag           调用{@link #openUrl(String, int, Map, Map, Integer, Boolean, Object...) }的 tag
     * @see UltimateNetFrag#openUrl(String, int, Map, Map, Integer, Boolean, Object...)
     *
     */
    public boolean isShowWindow(int showTag) {
        // 默认不会显示加载框
        return false;
    }

    /**
     * 根据 tag，判断是否关闭加载框
     *
     * @param showTag           调用{@link #openUrl(String, int, Map, Map, Integer, Boolean, Object...) }的 tag
     * @see UltimateNetFrag#onResponse(String, int, Object...)
     * @see UltimateNetFrag#openUrl(String, int, Map, Map, Integer, Boolean, Object...)
     *
     */
    public boolean isDismissWindow(int showTag) {
        // 默认会关闭加载框
        return true;
    }

    /** 关闭进度条 */
    public void dismissProgressPopup() {
        dismissPopup(POPUP_WINDOW_ID);
    }

    @Override
    protected PopupWindow onCreatePopup(int popupId, Bundle args, Object tag) {
        return new ProgressPopupWindow(getActivity());
    }

    @Override
    protected void onPreparePopup(int popupId, PopupWindow popup, Bundle args, Object showTag) {
        onProgressPopupShow((ProgressPopupWindow)popup, (Integer) showTag);
        // The window is reused for one id, so it is shown only if it is not already showing.
        if (!popup.isShowing()) {
            popup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 是否需要懒加载，默认不需要;
     * 需要时，在该 Fragment 对用户可见时才调用 {@link #openUrl()}
     * 此方法必须在{@link #initEvent(Bundle)}之前调用
     * @param isLazyLoad
     *      true为需要实现懒加载，false则不需要实现
     * @return UltimateNetFrag
     *      返回UltimateNetFrag 的实例
     */
    public UltimateNetFrag setLazyLoad(boolean isLazyLoad) {
        mIsLazyLoad = isLazyLoad;
        return this;
    }

    /**
     * 加载数据的次数，默认是-1为无限加载，例如设置为 1 则会实现只加载一次功能
     * @param count
     *      0 不 openUrl()
     *      1 为只加载一次;
     * @return UltimateNetFrag
     *      返回UltimateNetFrag 的实例
     */
    public UltimateNetFrag setLazyLoadCount(int count) {
        mLazyLoadCount = count;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 判断该 Fragment 是否正在显示，用户是否需要实现此 Fragment 为懒加载;
        if (isVisibleToUser && mIsLazyLoad) {
            // 是否打开 url, 根据 lazy_load_count 进行判断
            if (mLazyLoadCount != 0) {
                openUrl();
            }
            // Counts down to 0, after which no more loads happen; -1 is never counted down. Count
            // 2 loads twice.
            if (mLazyLoadCount != -1 && mLazyLoadCount != 0) {
                mLazyLoadCount--;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests for this fragment are cancelled before destroy, so no callback reaches
        // it afterward.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    /**
     * 访问服务器并且连失败
     *
     * @param flag         RequestNet onFinish(flag) 回传标志
     * @param jsonMsg      返回json
     *
     * @see #onConnComplete(String, int, Object...)
     */
    public void onConnError(String jsonMsg, int flag, Object... tag) {
        // the function wait to override.
    }

    /**
     * 访问服务器并且连通过此方法返回：<br/>
     *
     * @param flag         RequestNet onFinish(flag) 回传标志
     * @param jsonMsg      返回json
     * @param tag          RequestNet onFinish 传递参数
     *
     * @see #onConnError(String, int, Object...)
     */
    public abstract void onConnComplete(String jsonMsg, int flag, Object... tag);
}
