/*
 * Turns device and chat-message state into simple values for the UI: whether external storage is
 * mounted, and a short text summary of a chat message. The summary comes from the message type
 * and, for text messages, the body; other types map to a localized string resource read through
 * the shared getString helper.
 */
package com.solmeza.xbz.hx.util;

import android.content.Context;
import android.os.Environment;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmeza.xbz.R;

public class CommonUtils {
    /**
     * 检测sdcard是否可用
     * 
     * @return
     */
    public static boolean isExitsSdcard() {
        // Only the exact mounted state gives true, so a card that is mounted read-only or absent
        // reports false.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 根据消息内容和消息类型获取消息内容提示
     * 
     * @param message
     * @param context
     * @return
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                    digest = getString(context, R.string.text_locations);
                break;
            case IMAGE: // 图片消息
                digest = getString(context, R.string.text_picture1);
                break;
            case VOICE: // 语音消息
                digest = getString(context, R.string.text_voice);
                break;
            case VIDEO: // 视频消息
                digest = getString(context, R.string.text_video);
                break;
            case TXT: // 文本消息
                    // Text messages are summarised by their own body text instead of a fixed
                    // label.
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                break;
            case FILE: // 普通文件消息
                digest = getString(context, R.string.text_file1);
                break;
            // Any type not listed above is logged and gives an empty summary rather than a label.
            default:
                UltimateLogger.d("error, unknow type");
                return "";
        }

        return digest;
    }
    
    static String getString(Context context, int resId){
        return context.getResources().getString(resId);
    }

}
