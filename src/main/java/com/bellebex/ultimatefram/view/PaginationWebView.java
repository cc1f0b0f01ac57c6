/*
 * WebView for the bottom page of a pager: while it is scrolled to the top, a downward finger drag
 * of more than 2px releases the gesture to the parent; otherwise the parent is kept from
 * intercepting. Links load in this same WebView through PaginationWebClient.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PaginationWebView extends WebView {
    private float mLastY;
    private boolean mAllowDragBottom = true;
    private boolean mInterceptTouch = true;

    public PaginationWebView(Context context) {
        this(context, null, android.R.attr.webViewStyle);
    }

    public PaginationWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginationWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWebViewClient(new PaginationWebClient());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mInterceptTouch = true;
                // Decided once per gesture, from the scroll position at DOWN.
                mAllowDragBottom = getScrollY() == 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mInterceptTouch) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                if (mAllowDragBottom) {
                    // Measured from the DOWN point; after release every later MOVE of the gesture
                    // returns false without reaching the WebView.
                    if (y - mLastY > 2) {
                        mInterceptTouch = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(mInterceptTouch);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the parent from intercepting for events the WebView itself handles, and lets it
     * intercept again once the gesture ends with UP or CANCEL.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handle = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return handle;
    }

    private class PaginationWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
