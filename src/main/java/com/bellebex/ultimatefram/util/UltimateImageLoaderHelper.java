/*
 * Loads images into ImageViews in two ways. The static loadImage overloads build a URI and pass it
 * to the Universal Image Loader singleton. The URI is the address with a scheme prefix chosen by
 * LoadType and, for HTTP only, a thumbnail suffix. When the caller gives no listener, a shared
 * listener is attached that retries once on out-of-memory. The nested ImageLoadStorage is a
 * separate loader with its own LRU bitmap cache, a looper thread that hands queued tasks to a
 * fixed pool in FIFO or LIFO order, and a MessageHandler callback that applies results. The decode
 * helpers read image bounds first, then decode with a sample size capped by the largest bitmap
 * size computed once in the static initializer.
 */
package com.bellebex.ultimatefram.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

@SuppressWarnings("unused")
public class UltimateImageLoaderHelper extends ImageLoader {

    /**
     * Floor for the largest bitmap side; the static initializer takes the larger of this and the
     * GL max texture size.
     */
    private static final int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
    /**
     * One listener shared by every call that passes no listener; its options field is overwritten
     * on each such call, so it holds whatever options the latest call set.
     */
    private static final UltimateImageLoadingListener mImageLoadingListener;

    /**
     * Singleton loader that does not use Universal Image Loader: tasks queue in mTasks, the looper
     * thread dispatches one per message to mThreadPool, and finished bitmaps go to the cache and
     * back through MessageHandler.
     */
    private static class ImageLoadStorage implements Runnable, MessageHandler.MessageInfo.OnMessageListener {

        /**
         * Starts with zero permits so that addTask can block until the looper thread has created
         * mPoolThreadHandler and released a permit.
         */
        private volatile Semaphore mSemaphore = new Semaphore(0);
        /**
         * Starts with count permits. Each dispatch takes one and each finished task returns one,
         * so the looper thread stalls when the pool is busy. While it stalls, new tasks wait in
         * mTasks, where the FIFO/LIFO choice decides which runs next.
         */
        private Semaphore mPoolSemaphore;
        private Handler mPoolThreadHandler;
        private List<Runnable> mTasks;
        private LruCache<Object, Bitmap> mCache;
        private ExecutorService mThreadPool;
        private Type mType;
        /**
         * Only the first getInstance call creates this, so its count and type fix the pool size
         * and order for the whole process.
         */
        private static ImageLoadStorage load;

        public enum Type {
            FIFO, LIFO;
        }

        private ImageLoadStorage(int count, Type type) {
            init(count, type);
        }

        /**
         * Double-checked creation; arguments passed on any later call are ignored.
         */
        public static ImageLoadStorage getInstance(int count, Type type) {
            if (load == null) {
                synchronized (ImageLoadStorage.class) {
                    if (load == null)
                        load = new ImageLoadStorage(count, type);
                }
            }

            return load;
        }

        private void init(int count, Type type) {
            new Thread(this).start();
            // Budget is one eighth of the maximum heap in bytes, for example 32 MB of a 256 MB
            // heap, matching sizeOf, which counts bytes.
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            int cacheSize = maxMemory / 8;

            mCache = new LruCache<Object, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(Object key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            mThreadPool = Executors.newFixedThreadPool(count);

            mPoolSemaphore = new Semaphore(count);
            // Synchronized because addTask runs on callers' threads while getTask runs on the
            // looper thread.
            mTasks = Collections.synchronizedList(new LinkedList<Runnable>());
            // A null type falls back to LIFO, so the most recently requested images load first.
            mType = type == null ? Type.LIFO : type;
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is created so the Handler binds to this
            // thread's queue.
            Looper.prepare();

            // Each message runs exactly one queued task, so the number of messages matches the
            // number of tasks added.
            mPoolThreadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mThreadPool.execute(getTask());
                    try {
                        mPoolSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Lets a caller blocked in addTask proceed now that the handler exists.
            mSemaphore.release();
            // Blocks this thread for its lifetime, processing dispatch messages.
            Looper.loop();
        }

        /**
         * Does nothing for a null view or an empty address; otherwise serves from the cache or
         * queues a decode sized to the view.
         */
        public void loadImage(final Object address, final ImageView imageView, final LoadType loadType) {
            if (imageView == null || UltimateUtils.isEmpty(address)) return;

            Bitmap bitmap = getBitmapFromCache(address);
            // Tagging happens before any work, so a later call on the same view replaces the tag
            // and onMessageFinish drops the older result.
            imageView.setTag(address);
            if (bitmap == null) {
                addTask(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        // STORAGE and ASSETS expect a String address and DRAWABLE an Integer
                        // resource id; HTTP and PROVIDER only log.
                        switch (loadType) {
                            case STORAGE:
                                String path = (String) address;
                                bitmap = decodeFile(path, imageView);
                                if (bitmap != null)
                                    bitmap = ExternalFileHelper.rotateBitmapByDegree(bitmap, path);
                                break;
                            case ASSETS:
                                bitmap = decodeAssets((String) address, imageView);
                                break;
                            case DRAWABLE:
                                bitmap = decodeDrawable((Integer) address, imageView);
                                break;
                            default:
                                UltimateLogger.d("Temporary does not support this operation " + loadType.name());
                                break;
                        }

                        // Only successful decodes are cached and posted; on failure the view keeps
                        // its current image.
                        if (address != null && bitmap != null) {
                            mCache.put(address, bitmap);
                            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(imageView, address, bitmap, ImageLoadStorage.this), MessageHandler.WHAT_TEMP);
                        }
                        // The permit is returned on success and failure alike, otherwise the
                        // looper thread would eventually block for good.
                        mPoolSemaphore.release();
                    }
                });
            } else {
                // A cache hit still goes through MessageHandler, so the bitmap is applied through
                // the same tag check as a fresh decode.
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(imageView, address, bitmap, this), MessageHandler.WHAT_TEMP);
            }
        }

        private void addTask(Runnable runnable) {
            // Waits only while the looper thread has not yet published its handler.
            if (mPoolThreadHandler == null) try {
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mTasks.add(runnable);
            // The message's what value is not read by handleMessage; only the message count
            // matters.
            if (mPoolThreadHandler != null)
                mPoolThreadHandler.sendEmptyMessage(95109);
        }

        private Bitmap getBitmapFromCache(Object address) {
            return mCache.get(address);
        }

        private synchronized Runnable getTask() {
            // FIFO removes the oldest task, LIFO the newest.
            return mType == Type.FIFO ? mTasks.remove(0) : (mType == Type.LIFO ? mTasks.remove(mTasks.size() - 1) : null);
        }

        @Override
        public void onMessageFinish(MessageHandler.MessageInfo message, int resultCode, int requestCode) {
            ImageView iv = (ImageView) message.getView();
            // Applies the bitmap only if the view's tag still equals the message's text, so a view
            // re-tagged for another address keeps its newer image.
            if (iv.getTag() != null && iv.getTag().equals(message.getText()))
                iv.setImageBitmap((Bitmap) message.getTag());
        }
    }

    public static void loadImageByNormalOption(Object address, ImageView iv, LoadType type) {
        loadImage(address, iv, type, OPTIONS_NORMAL);
    }

    public static void loadImageByNormalOption(Object address, ImageView iv, LoadType type, ImageLoadingListener loadingListener) {
        // Resolves to the overload taking thumbnail, options and listener, with no thumbnail.
        loadImage(address, iv, type, null, OPTIONS_NORMAL, loadingListener);
    }

    public static void loadImage(Object address, ImageView iv) {
        // A bare address is treated as HTTP.
        loadImage(address, iv, LoadType.HTTP);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type) {
        loadImage(address, iv, type, null, null, null, null);
    }

    public static void loadImage(Object address, ImageView iv, THUMBNAIL thumbnail) {
        loadImage(address, iv, LoadType.HTTP, thumbnail);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail) {
        loadImage(address, iv, type, thumbnail, null, null, null);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, DisplayImageOptions options) {
        loadImage(address, iv, type, null, options, null, null);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, ImageLoadingListener listener) {
        loadImage(address, iv, type, thumbnail, listener, null);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, ImageLoadingListener listener,
                                 ImageLoadingProgressListener progressListener) {
        loadImage(address, iv, type, thumbnail, null, listener, progressListener);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options) {
        loadImage(address, iv, type, thumbnail, options, null, null);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options,
                                 ImageLoadingListener listener) {
        loadImage(address, iv, type, thumbnail, options, listener, null);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options,
                                 ImageLoadingProgressListener listener) {
        loadImage(address, iv, type, thumbnail, options, null, listener);
    }

    public static void loadImage(Object address, ImageView iv, LoadType type, THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener,
                                 ImageLoadingProgressListener progressListener) {
        // agreement is the scheme prefix and sThumbnail the HTTP-only suffix; both stay null for a
        // null or unlisted type, leaving the address unchanged.
        String agreement = null;
        String sThumbnail = null;
        if (type != null)
            switch (type) {
                case HTTP:
                    // Thumbnail suffixes only apply to remote images
                    if (thumbnail != null && !UltimateUtils.isEmpty(address))
                        switch (thumbnail) {
                            case T_100:
                                sThumbnail = "!100";
                                break;
                            case T_300:
                                sThumbnail = "!300";
                                break;
                            case T_500:
                                sThumbnail = "!500";
                                break;
                            default:
                                break;
                        }
                    break;
                case STORAGE:
                    agreement = "file://";
                    break;
                case PROVIDER:
                    agreement = "content://";
                    break;
                case DRAWABLE:
                    agreement = "drawable://";
                    // Drawable loads always use OPTIONS_NORMAL, replacing any options the caller
                    // passed.
                    options = OPTIONS_NORMAL;
                    break;
                case ASSETS:
                    agreement = "assets://";
                    break;
                default:
                    break;
            }

        StringBuilder sb = new StringBuilder();
        if (agreement != null)
            sb.append(agreement);
        if (!UltimateUtils.isEmpty(address))
            sb.append(address);
        if (sThumbnail != null)
            sb.append(sThumbnail);

        // The shared listener keeps these options so that its out-of-memory retry can reuse them.
        if (listener == null) {
            mImageLoadingListener.setDisplayImageOptions(options);
            listener = mImageLoadingListener;
        }
        ImageLoader.getInstance().displayImage(sb.toString(), iv, options, listener, progressListener);
    }

    public static DisplayImageOptions getImageOptionsLoad() {
        return mOptionsLoad;
    }

    public static DisplayImageOptions.Builder getCloneImageOptionsLoad() {
        // Returns a fresh builder, seeded from mOptionsLoad when it is set, so callers can derive
        // options without changing the shared instance.
        return mOptionsLoad == null ? new DisplayImageOptions.Builder() : new DisplayImageOptions.Builder().cloneFrom(mOptionsLoad);
    }

    public static DisplayImageOptions OPTIONS_NORMAL;
    private static DisplayImageOptions mOptionsLoad;

    public enum LoadType {
        HTTP, DRAWABLE, STORAGE, ASSETS, PROVIDER;

        /**
         * Looks up by declaration order: 0 is HTTP and 4 is PROVIDER; any other value, such as -1
         * or 5, returns null.
         */
        public static LoadType valueOf(int value) {
            LoadType thisType = null;
            for (LoadType type : LoadType.values())
                if (type.ordinal() == value) {
                    thisType = type;
                    break;
                }
            return thisType;
        }
    }

    public enum THUMBNAIL {
        T_500, T_300, T_100;
    }

    public static Bitmap getThumbnail(ContentResolver cr, long origId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks MediaStore for the micro-sized thumbnail of the video with this id.
        return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
    }

    /**
     * Returns a frame taken by getFrameAtTime with no time argument, or null if setDataSource or
     * the frame grab throws a RuntimeException.
     */
    public static Bitmap getThumbnail(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs in finally so the retriever is freed even when reading fails.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String filepath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // A bounds-only pass fills outWidth and outHeight without allocating pixels; the second
        // pass decodes for real.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight);

        return BitmapFactory.decodeFile(filepath, options);
    }

    public static Bitmap decodeFile(String filepath, ImageView imageView) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        options.inJustDecodeBounds = false;
        // Same two-pass decode, with the target size taken from the view instead of explicit
        // numbers.
        options.inSampleSize = calcSampleSize(imageView, options);

        return BitmapFactory.decodeFile(filepath, options);
    }

    public static Bitmap decodeDrawable(int resId, ImageView imageView) {
        Resources res = imageView.getResources();

        final TypedValue value = new TypedValue();
        // Opens the resource only to fill value with the resource's density, which then becomes
        // the decode's target density.
        res.openRawResource(resId, value);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTargetDensity = value.density;
        // Each pass opens a new stream because the bounds pass has already consumed the previous
        // one.
        BitmapFactory.decodeStream(res.openRawResource(resId), null, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calcSampleSize(imageView, options);

        return BitmapFactory.decodeStream(res.openRawResource(resId), null, options);
    }

    public static Bitmap decodeAssets(String name, ImageView imageView) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            // An IOException here is printed and the decode continues with whatever bounds were
            // set; the second open failing leaves the result null.
            BitmapFactory.decodeStream(imageView.getContext().getAssets().open(name), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = calcSampleSize(imageView, options);

        try {
            bitmap = BitmapFactory.decodeStream(imageView.getContext().getAssets().open(name), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static ImageSize getImageViewSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
        // Uses Universal Image Loader's rules for a view's target size, with the screen size in
        // pixels as the fallback.
        return ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView),
                new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    public static int calcSampleSize(ImageView imageView, BitmapFactory.Options options) {
        ImageSize imageSize = getImageViewSize(imageView);
        return calcSampleSize(options, imageSize.getWidth(), imageSize.getHeight());
    }

    /**
     * Samples down only when both sides exceed the request. Example: 4000x3000 against 1000x800
     * gives integer quotients 4 and 3, so 4. The texture cap can still raise the result.
     */
    public static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            int widthRatio = Math.round(width / reqWidth);
            int heightRatio = Math.round(height / reqHeight);

            inSampleSize = Math.max(widthRatio, heightRatio);
        }

        return considerMaxTextureSize(width, height, inSampleSize);
    }

    /**
     * Raises scale one step at a time until both sides fit. Example: 5000x1000 at scale 1 against
     * a 2048 cap needs 3, since 5000/2 is 2500 but 5000/3 is 1666.
     */
    private static int considerMaxTextureSize(int srcWidth, int srcHeight, int scale) {
        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();

        while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
            scale++;
        }

        return scale;
    }

    private static ImageSize maxBitmapSize;

    static {
        // Largest decodable bitmap: the GL max texture size, but at least 2048
        int[] maxSize = new int[1];
        // maxSize starts at 0, so if the query writes nothing the 2048 floor is what applies; both
        // limits use the same value.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        int maxWidth = maxSize[0];
        int maxHeight = maxSize[0];

        maxWidth = Math.max(maxWidth, DEFAULT_MAX_BITMAP_DIMENSION);
        maxHeight = Math.max(maxHeight, DEFAULT_MAX_BITMAP_DIMENSION);
        maxBitmapSize = new ImageSize(maxWidth, maxHeight);

        // Assigned here because the final static field must be set during class initialization.
        mImageLoadingListener = new UltimateImageLoadingListener();
    }

    private final static class UltimateImageLoadingListener implements ImageLoadingListener {

        private DisplayImageOptions mOptions;

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only out-of-memory failures retry. The type is null so the already prefixed URI is
            // reused as is, and the retry uses a plain listener so a second failure does not retry
            // again.
            if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                loadImage(imageUri, (ImageView) view, null, null, mOptions, new SimpleImageLoadingListener());
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        /**
         * Set by loadImage just before each load that falls back to this listener.
         */
        public void setDisplayImageOptions(DisplayImageOptions displayImageOptions) {
            mOptions = displayImageOptions;
        }

    }
}
