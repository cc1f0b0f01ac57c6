/*
 * Map from form field name to the path, bitmap and size target of one upload part, used as the
 * upload files of a MultiPartRequest. Keys are compared by identity, so the same field name can
 * appear more than once, e.g. two "photo" entries both become separate parts.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import java.util.IdentityHashMap;

public class RequestFileParams extends
        IdentityHashMap<String, RequestFileParams.FileParams> {

    /**
     * Size target that turns compression off in MultiPartStack and keeps the image at its original
     * quality.
     */
    public static final int FULL_SIZE = -1;// full picture
    public static final int DEFAULT_SIZE_KBS = 200;

    /**
     * constructor,initiate the mapKey and Params
     * 
     * @param fileKey index key,
     * @param params serial
     */
    public RequestFileParams(String[] fileKey, FileParams... params) {
        super();
        if (fileKey != null && params != null) {
            // fileKey[i] pairs with params[i]; params needs at least as many entries as fileKey or
            // the indexing throws, and extra params are ignored.
            for (int i = 0; i < fileKey.length; i++) {
                // A new String is a distinct object, so repeated field names don't replace each
                // other under identity comparison.
                this.put(new String(fileKey[i]), params[i]);
            }
        }
    }

    /**
     * make sure the files not null
     * 
     * @param key
     * @param value
     * @return
     */
    @Override
    public FileParams put(String key, FileParams value) {
        // A null key or value is ignored and null is returned, so the map never holds a null entry
        // for MultiPartStack to read.
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value);
    }

    public static class FileParams {
        private final String mFilePath;
        private final Bitmap mBitmap;
        private final long mSizeKbs;

        public FileParams(String path) {
            // A path alone means the file is uploaded at full size.
            this(path, FULL_SIZE);
        }

        public FileParams(String path, int sizeKbs) {
            this(path, null, sizeKbs);
        }

        public FileParams(String path, Bitmap fileBitmap, long sizeKbs) {
            mFilePath = path;
            mBitmap = fileBitmap;
            mSizeKbs = sizeKbs;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public long getSizeKbs() {
            return mSizeKbs;
        }

        @Override
        public String toString() {
            return "Filepath:" + mFilePath + "\tBitmap:" + mBitmap
                    + "\tSizeKbs:" + mSizeKbs;
        }
    }
}
