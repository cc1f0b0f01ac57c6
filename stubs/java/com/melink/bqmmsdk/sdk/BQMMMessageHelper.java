// Stand-in for the BQMM emoji SDK's message helper: message data is [[text, "0"] | [code, "1"], ...].
package com.melink.bqmmsdk.sdk;

import com.melink.bqmmsdk.bean.Emoji;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class BQMMMessageHelper {
    /** The sticker codes in the data. */
    public static List<String> parseFaceMsgData(JSONArray data) {
        List<String> codes = new ArrayList<>();
        for (Object item : parseMixedMsgData(data)) {
            if (item instanceof Emoji) {
                codes.add(((Emoji) item).getEmoCode());
            }
        }
        return codes;
    }

    /** Text items as Strings, sticker items as Emojis. */
    public static List<Object> parseMixedMsgData(JSONArray data) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONArray pair = data.optJSONArray(i);
            if (pair != null) {
                String value = pair.optString(0);
                items.add("1".equals(pair.optString(1)) ? new Emoji(value) : value);
            }
        }
        return items;
    }

    /** Text as it is, each sticker as [code]. */
    public static String parseMixedMsgToString(List<Object> items) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            text.append(item instanceof Emoji ? "[" + ((Emoji) item).getEmoCode() + "]" : item);
        }
        return text.toString();
    }

    public static boolean isMixedMessage(List<Object> items) {
        return !findEmojiFormMixedMsg(items).isEmpty();
    }

    public static List<String> findEmojiFormMixedMsg(List<Object> items) {
        List<String> codes = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Emoji) {
                codes.add(((Emoji) item).getEmoCode());
            }
        }
        return codes;
    }

    /** Splits the text at each [code] of the given stickers. */
    public static List<Object> parseMixedMsg(String text, List<Emoji> emojis) {
        List<Object> items = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (Emoji emoji : emojis) {
                String token = "[" + emoji.getEmoCode() + "]";
                if (text.startsWith(token, i)) {
                    if (i > start) {
                        items.add(text.substring(start, i));
                    }
                    items.add(emoji);
                    start = i + token.length();
                    i = start - 1;
                    break;
                }
            }
        }
        if (start < text.length()) {
            items.add(text.substring(start));
        }
        return items;
    }
}
