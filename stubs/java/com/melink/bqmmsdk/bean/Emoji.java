// Stand-in for the BQMM emoji SDK's sticker bean; this stand-in knows only a sticker's code (no images).
package com.melink.bqmmsdk.bean;

import java.io.Serializable;

public class Emoji implements Serializable {
    private final String emoCode;

    public Emoji(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public String getEmoText() {
        return emoCode;
    }

    public String getGuid() {
        return null;
    }

    public String getMainImage() {
        return null;
    }

    public String getPathofImage() {
        return null;
    }

    public String getPackageId() {
        return null;
    }

    public String getThumbail() {
        return null;
    }

    public String getPathofThumb() {
        return null;
    }
}
