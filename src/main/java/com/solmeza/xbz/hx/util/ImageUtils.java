/*
 * Derives a thumbnail path beside the original, e.g. /a/b/c.jpg becomes /a/b/thc.jpg.
 */
package com.solmeza.xbz.hx.util;

import java.io.File;

/**
 * 聊天图片路径
 */
public class ImageUtils {

    /**
     * 缩略图与原图在同一目录，文件名前加"th"
     */
    public static String getThumbnailImagePath(String imagePath) {
        File file = new File(imagePath);
        return new File(file.getParentFile(), "th" + file.getName()).getAbsolutePath();
    }
}
