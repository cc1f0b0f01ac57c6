/*
 * Base for the iOS-style dialogs: each constructor calls the abstract builder(), so a subclass
 * inflates and wires its layout during construction, before its own field initializers run. Views
 * are found through the window's decor view, which is cached on first use, and a free-form tag is
 * kept for subclasses to hand to their click listeners.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

/**
 * Function: 模仿IOS Dialog的样式 <br/>
 */
public abstract class IOSDialog extends Dialog {
    private Resources mResource;
    private View mContentView;
    private Object mTag;

    public IOSDialog(Context context) {
        super(context);
        builder();
    }

    protected IOSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        builder();
    }

    public IOSDialog(Context context, int themeResId) {
        super(context, themeResId);
        builder();
    }

    public Object getTag() {
        return mTag;
    }

    public IOSDialog setTag(Object tag) {
        mTag = tag;
        return this;
    }

    protected abstract IOSDialog builder();

    public <V extends View> V findView(int id){
        return getContentView().findViewById(id);
    }

    public View getContentView(){
        // Caches the decor view on the first call, so findView searches the whole window content,
        // which holds views only after setContentView.
        if(mContentView == null){
            mContentView = getWindow().getDecorView();
        }
        return mContentView;
    }

    //设置弹出框的位置
    public IOSDialog setGravity(int gravity){
        getWindow().setGravity(gravity);
        return this;
    }


    public void setOnClick(View.OnClickListener l,int... rIds){
        for (int id : rIds) {
            setOnClick(l,findView(id));
        }
    }

    public void setOnClick(View.OnClickListener l,View... views){
        for (View view : views) {
            view.setOnClickListener(l);
        }
    }

    //获取资源文件
    public Resources getResources(){
        // Resources are fetched from the context once and then reused.
        return mResource == null?mResource = getContext().getResources():mResource;
    }

    public String getString(int rClientId){
        return getResources().getString(rClientId);
    }

    /**
     * 对应Activity源码的getContext<br/>
     */
    public Context getContent(){
        return getContext();
    }
}
