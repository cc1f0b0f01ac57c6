/*
 * Queues UI work onto one shared Handler and runs it when the message arrives: showing a toast,
 * changing visibility, text, image or enabled state, or adding and removing child views. Callers
 * build an immutable MessageInfo holding the target view, text, a typed tag, a flag and an
 * optional listener, then pass it with a WHAT_ code to the static senders. handleMessage picks the
 * action by code, reads the view and tag with unchecked casts, and then reports the flag and code
 * to the listener. getInstance must run before any sender, because the senders call methods on the
 * shared instance directly.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.log.UltimateLogger;

/**
 * 消息处理单例
 *
 */
public class MessageHandler extends Handler {
    protected static MessageHandler handler;
    /**
     * Context from the first getInstance call, used only to create the toast.
     */
    private final Context mContext;
    /**
     * Created on the first WHAT_TOAST message and reused afterwards, so a new toast replaces the
     * previous text instead of queuing another toast.
     */
    private Toast toast;
    public static final int WHAT_TOAST = 0x17000;
    public static final int WHAT_VISIBLE = 0x17001;
    public static final int WHAT_TEMP = 0x111111;
    public static final int WHAT_SET_TEXT = 0x17002;
    public static final int WHAT_SET_BITMAP = 0x17003;
    public static final int WHAT_SET_IMAGES_RES = 0x17004;
    public static final int WHAT_ADD_VIEW = 0x17005;

    private static void checkInitIfNeet() {
        UltimateUtils.isInitInApp(handler);
    }

    public static final int WHAT_ENABLE = 0x17006;

    public static final int WHAT_REMOVE_LAST_VIEW = 0x17007;

    /**
     * The implicit Handler() super constructor binds the instance to the Looper of the calling
     * thread, so the first getInstance call decides which thread runs handleMessage, and that
     * thread must have a Looper.
     */
    protected MessageHandler(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static MessageHandler getInstance(Context context) {
        if (handler == null) {
            handler = new MessageHandler(context);
        }
        return handler;
    }

    /**
     * The MessageInfo travels in obj, which handleMessage requires before it acts.
     */
    public static void sendMessage(MessageInfo info, int what) {
        checkInitIfNeet();
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public static void sendMessageDelayed(MessageInfo info, int what, long delayMillis) {
        checkInitIfNeet();
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = info;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Removes only pending messages with this code whose obj is this same MessageInfo instance, so
     * keep the reference that was used when sending.
     */
    public static void removeMessages(MessageInfo info, int what) {
        checkInitIfNeet();
        handler.removeMessages(what, info);
    }

    public static void postDelay(Runnable runnable, int delayMillis) {
        checkInitIfNeet();
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallback(Runnable runnable) {
        checkInitIfNeet();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other obj is ignored entirely and gets no listener callback.
        if (msg.obj instanceof MessageInfo) {
            MessageInfo info = (MessageInfo) msg.obj;
            switch (msg.what) {
                case WHAT_TOAST:
                    String text = getText(info);
                    if (toast == null) {
                        toast = Toast.makeText(mContext, text,
                                Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                    break;
                case WHAT_VISIBLE:
                    // Tag must be a non-null Integer, because unboxing null throws; values other
                    // than VISIBLE, GONE and INVISIBLE change nothing.
                    int visible = getTag(info);
                    switch (visible) {
                        case View.VISIBLE:
                            getView(info).setVisibility(View.VISIBLE);
                            break;
                        case View.GONE:
                            getView(info).setVisibility(View.GONE);
                            break;
                        case View.INVISIBLE:
                            getView(info).setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    break;
                case WHAT_SET_TEXT:
                    TextView tv = getView(info);
                    tv.setText(getText(info));
                    break;
                case WHAT_SET_BITMAP:
                    // View must be an ImageView and tag a Bitmap.
                    ImageView iv = getView(info);
                    iv.setImageBitmap(getTag(info));
                    break;
                case WHAT_SET_IMAGES_RES:
                    ImageView iv2 = getView(info);
                    // Tag here is an Integer drawable resource id.
                    iv2.setImageResource(getTag(info));
                    break;
                // View is the child and tag is the parent ViewGroup it is appended to.
                case WHAT_ADD_VIEW:
                    View view = getView(info);
                    ViewGroup viewGroup = getTag(info);
                    viewGroup.addView(view);
                    break;
                case WHAT_ENABLE:
                    // Tag must be a Boolean.
                    getView(info).setEnabled(getTag(info));
                    break;
                case WHAT_REMOVE_LAST_VIEW:
                    ViewGroup vg = getTag(info);
                    // Removes the highest-index child; the group needs at least one child, since
                    // an empty one gives index -1.
                    vg.removeViewAt(vg.getChildCount() - 1);
                    break;
                // Does nothing itself but still reaches onMsgFinish, so with sendMessageDelayed it
                // acts as a timer that only fires the listener.
                case WHAT_TEMP:
                    break;
                default:
                    UltimateLogger.d("Temporary does not support the operation:"
                            + msg.what);
                    break;
            }
            // Runs for every MessageInfo after its action, including unknown codes.
            onMsgFinish(msg, info);
        }
    }

    /**
     * The listener receives the MessageInfo, its flag and the code that was handled.
     */
    protected void onMsgFinish(Message msg, MessageInfo info) {
        MessageInfo.OnMessageListener listener = getListener(info);
        if (listener != null) {
            listener.onMessageFinish(info, getFlag(info), msg.what);
        }
    }

    /**
     * The result type comes from the assignment target, so a wrong view type shows up as
     * ClassCastException at the caller's line.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(MessageInfo info) {
        return (T) info.getView();
    }

    /**
     * Text that UltimateUtils.isEmpty reports as empty becomes ""; any other object becomes its
     * toString.
     */
    protected String getText(MessageInfo info) {
        return UltimateUtils.isEmpty(info.getText()) ? "" : info.getText()
                .toString();
    }

    @SuppressWarnings("unchecked")
    protected <T> T getTag(MessageInfo info) {
        return (T) info.getTag();
    }

    protected int getFlag(MessageInfo info) {
        return info.getFlag();
    }

    protected MessageInfo.OnMessageListener getListener(MessageInfo info) {
        return info.getListener();
    }

    /**
     * Immutable payload carried in Message.obj; every field is fixed when a getMessageInfo factory
     * builds it.
     */
    public static class MessageInfo {
        private final View view;
        private final Object text;
        private final Object tag;
        private final int flag;
        private final OnMessageListener listener;
        private final Object[] extra;

        private MessageInfo(View view, Object text, Object tag,
                OnMessageListener listener, int flag, Object... extra) {
            this.view = view;
            this.text = text;
            this.tag = tag;
            this.listener = listener;
            this.flag = flag;
            this.extra = extra;
        }

        public View getView() {
            return view;
        }

        public Object getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public int getFlag() {
            return flag;
        }

        public Object[] getExtra() {
            return extra;
        }

        public OnMessageListener getListener() {
            return listener;
        }

        /**
         * Shorthand with no listener and flag 0.
         */
        public static MessageInfo getMessageInfo(View view, Object text,
                Object tag) {
            return getMessageInfo(view, text, tag, null);
        }

        public static MessageInfo getMessageInfo(View view, Object text,
                Object tag, OnMessageListener listener) {
            return getMessageInfo(view, text, tag, listener, 0);
        }

        public static MessageInfo getMessageInfo(View view, Object text,
                Object tag, OnMessageListener listener, int flag,
                Object... extra) {
            return new MessageInfo(view, text, tag, listener, flag, extra);
        }

        /**
         * Called on the handler's thread after each MessageInfo message is processed.
         */
        public interface OnMessageListener {
            void onMessageFinish(MessageInfo info, int flag, int currentWhat);
        }
    }
}
