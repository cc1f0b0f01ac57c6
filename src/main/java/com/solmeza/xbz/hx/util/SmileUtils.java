/*
 * Replaces bracketed emoticon codes in text with single characters, and tells whether a string is
 * a known code.
 */
package com.solmeza.xbz.hx.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文字表情：把"[)]"这类表情代码显示成表情符号
 */
public class SmileUtils {

    /**
     * Insertion order fixes the order in which codes are replaced.
     */
    private static final Map<String, String> EMOTICONS = new LinkedHashMap<>();

    static {
        EMOTICONS.put("[:)]", "\u263A");
        EMOTICONS.put("[:(]", "\u2639");
        EMOTICONS.put("[<3]", "\u2665");
        EMOTICONS.put("[*]", "\u2605");
        EMOTICONS.put("[sun]", "\u2600");
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Map.Entry<String, String> entry : EMOTICONS.entrySet()) {
            int index;
            // Each pass searches from the start of the updated text, so "[:)] [:)]" takes two
            // replacements; the loop ends because no replacement contains a code.
            while ((index = builder.toString().indexOf(entry.getKey())) >= 0) {
                builder.replace(index, index + entry.getKey().length(), entry.getValue());
            }
        }
        return builder;
    }

    public static boolean containsKey(String key) {
        return EMOTICONS.containsKey(key);
    }
}
