/*
 * Resolves file paths in the app-specific external folders (pictures, downloads or cache) and
 * falls back to internal storage when those are unavailable. Also checks image names by suffix,
 * applies EXIF rotation to a bitmap, and saves an image to a file. saveBitmap builds a URI with a
 * scheme prefix and has ImageLoader load it asynchronously. When loading completes, writePng
 * writes the PNG file and toast posts the outcome through MessageHandler.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Paths in the app's external storage folders, and image file helpers.
 */
@SuppressWarnings("unused")
public class ExternalFileHelper {

    /**
     * Selects the folder getPath resolves into; CACHE maps to the external or the internal cache
     * directory.
     */
    public enum STORAGE_TYPE {
        IMAGE, FILE, CACHE
    }

    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp"};

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A path in the image folder.
     *
     * @see #getPath(String, boolean, STORAGE_TYPE)
     */
    public static String getPath(String fileName, boolean isMkdirs) {
        return getPath(fileName, isMkdirs, STORAGE_TYPE.IMAGE);
    }

    /**
     * A path in the app's external folder of that type (internal storage when no external storage
     * is mounted).
     *
     * @param isMkdirs create the folder when it is missing
     */
    public static String getPath(String fileName, boolean isMkdirs, STORAGE_TYPE type) {
        Context context = UltimateApplication.getAppContext();
        File dir = null;
        // getExternalFilesDir can return null even while storage is mounted, and the null check
        // below covers that case too.
        if (checkSDCard()) {
            switch (type) {
                case IMAGE:
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    break;
                case FILE:
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    break;
                default:
                    dir = context.getExternalCacheDir();
                    break;
            }
        }
        if (dir == null) {
            // In the internal fallback, CACHE uses getCacheDir and the other types use a subfolder
            // named after the type; for example, FILE gives files/file.
            dir = type == STORAGE_TYPE.CACHE ? context.getCacheDir() : new File(context.getFilesDir(), type.name().toLowerCase(Locale.US));
        }
        // A failed mkdirs is only logged and the path is still returned, so a later write to it
        // can fail.
        if (isMkdirs && !dir.exists() && !dir.mkdirs()) {
            UltimateLogger.d("mkdirs failed: " + dir);
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * True for an image file name, and for null (a bitmap given without a file).
     */
    public static boolean isImageFile(String path) {
        if (path == null) return true;
        String lower = path.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    /**
     * Turns the bitmap by the rotation in the file's EXIF data.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            // Only the 90, 180 and 270 rotations are handled. Mirrored orientations and unreadable
            // EXIF leave degree at 0, so the bitmap comes back unchanged.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            UltimateLogger.d("read exif failed: " + path);
        }
        if (degree == 0 || bitmap == null) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance, hence the identity check. Once a new bitmap
        // is made the input is recycled, so callers must use only the returned one.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * Loads the image at address and saves it as a PNG to destPath, then toasts the outcome.
     */
    public static void saveBitmap(Object address, final String destPath, UltimateImageLoaderHelper.LoadType loadType) {
        String uri = String.valueOf(address);
        if (loadType != null) {
            switch (loadType) {
                case STORAGE:
                    uri = "file://" + uri;
                    break;
                case DRAWABLE:
                    uri = "drawable://" + uri;
                    break;
                case ASSETS:
                    uri = "assets://" + uri;
                    break;
                case PROVIDER:
                    if (!uri.startsWith("content://")) uri = "content://" + uri;
                    break;
                default:
                    break;
            }
        }
        // Loading is asynchronous, so this method returns before anything is written, and the
        // outcome shows up only as a toast.
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                toast(writePng(loadedImage, destPath) ? "图片已保存到" + destPath : "图片保存失败");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                toast("图片保存失败");
            }
        });
    }

    private static boolean writePng(Bitmap bitmap, String destPath) {
        if (bitmap == null) return false;
        File file = new File(destPath);
        File parent = file.getParentFile();
        // Missing parent folders are created first; if that fails, nothing is written and false is
        // returned.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect. A false result from compress
            // counts as a failed save.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            UltimateLogger.e("save bitmap failed: " + destPath, e);
            return false;
        } finally {
            // Runs on every path, including when opening or compressing the file fails.
            IOUtil.closeStream(out);
        }
    }

    private static void toast(String text) {
        // Only the text is filled in; the first and third fields of the message info are null.
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, text, null),
                MessageHandler.WHAT_TOAST);
    }
}
