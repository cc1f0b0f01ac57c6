// Stand-in for the BQMM emoji SDK's string helper: URL-decodes a sticker address.
package com.melink.baseframe.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {
    public static String decodestr(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
