/*
 * Full-screen image pager that shows a list of image addresses passed in the launching intent, in
 * one of two modes. In load mode a download icon saves the current image to the public Pictures
 * folder, a tap closes the screen, and a text indicator shows the page number. In review mode the
 * indicator is removed, and the right button of a top bar toggles whether the current image is
 * picked. The pick list starts as a copy of every image and is returned through setResult when the
 * screen closes. On each page change, onPageSelected updates mCurrentPosition, the indicator text
 * and the pick icon together.
 */
package com.bellebex.ultimatefram.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayImageActivity extends UltimateActivity implements View.OnClickListener,FlexibleBar.OnFlexibleBarClickListener{
    /**
     * Extra keys read in initEvent: IMAGE_DATA carries the images, as a List of strings when
     * DATA_TYPE is DATA_TYPE_LIST or as JSON passed through JsonFormat.formatArray when it is
     * DATA_TYPE_JSON; LOAD_TYPE is an int later given to LoadType.valueOf.
     */
    public static final String IMAGE_DATA = "c_data";
    public static final String POSITION = "i_position";
    public static final String LOAD_TYPE = "i_load_type";
    public static final String DATA_TYPE = "s_data_type";
    public static final String DATA_TYPE_JSON = "data_json";
    public static final String DATA_TYPE_LIST = "data_list";
    /**
     * DISPLAY_MODE selects DISPLAY_LOAD or DISPLAY_REVIEW; an empty or absent value falls back to
     * DISPLAY_LOAD.
     */
    public static final String DISPLAY_MODE = "s_display_mode";
    public static final String DISPLAY_LOAD = "load";
    public static final String DISPLAY_REVIEW = "review";
    /**
     * Assigned only in review mode; every method that touches it checks the mode first.
     */
    private FlexibleBar flexibleBar;
    /**
     * Duration in milliseconds of each bar slide in toggleBar.
     */
    private static final int ANIMATION_DURATION = 400;

    @Override
    public int setContentView() {
        return R.layout.lay_display_image;
    }

    @Override
    public void initView() {
        ((ViewGroup) findViewById(R.id.frame_content)).addView(vp = new DisplayImageViewPager(this));
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> argument = getExtras(LOAD_TYPE,DATA_TYPE,POSITION,DISPLAY_MODE);
        mDisplayMode = UltimateUtils.isEmpty(argument.get(DISPLAY_MODE))?DISPLAY_LOAD:argument.get(DISPLAY_MODE).toString();
        // Unboxing cast: LOAD_TYPE must be present in the extras.
        mLoadType = (int) argument.get(LOAD_TYPE);
        // DATA_TYPE must be present and equal to one of the two constants, because later steps
        // read mDatum.
        if (argument.get(DATA_TYPE).equals(DATA_TYPE_LIST))
            mDatum = (List<String>) getExtras(IMAGE_DATA).get(IMAGE_DATA);
        else if (argument.get(DATA_TYPE).equals(DATA_TYPE_JSON))
            mDatum = JsonFormat.formatArray(getExtras(IMAGE_DATA).get(IMAGE_DATA));
        DisplayImageOptions.Builder builder = UltimateImageLoaderHelper.getCloneImageOptionsLoad();
        builder.showImageOnLoading(null);
        builder.showImageOnLoading(0);
        mDisplayImageOptions = builder.build();
        // The adapter gets no view list; its pages come from mDatum through getCount and
        // instantiateItem.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(null);
        vp.setAdapter(mAdapter);
        vp.addOnPageChangeListener(new ImagePageChangeListener());
        // Load mode shows the download icon, drawing its glyph from the bundled icon font.
        if(mDisplayMode.equals(DISPLAY_LOAD)){
            TextView tvDownload = (TextView) findViewById(R.id.tv_ic_download);
            tvDownload.setVisibility(View.VISIBLE);
            setOnClick(this, tvDownload);
            tvDownload.setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
        }else if(mDisplayMode.equals(DISPLAY_REVIEW)){
            ((ViewGroup)getWindow().getDecorView()).removeView(findViewById(R.id.rl_load));
            ((ViewGroup)getWindow().getDecorView()).removeView(tvIndicator);
            // Review mode: after rl_load and the indicator are taken off the decor view, it wires
            // the done button and the bar, then copies every image into the pick list so all
            // images start picked.
            findViewById(R.id.rl_review).setVisibility(View.VISIBLE);
            tvDone = (TextView) findViewById(R.id.tv_done);
            tvDone.setOnClickListener(this);
            flexibleBar = (FlexibleBar) findViewById(R.id.flexible);
            flexibleBar.setOnFlexibleClickListener(this);
            flexibleBar.getRightTextView().setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
            flexibleBar.setRightTextSize(70);
            mPickDatum = new ArrayList<>();
            mPickDatum.addAll(mDatum);
        }
        // With no POSITION extra the pager opens on the first image.
        mCurrentPosition = UltimateUtils.isEmpty(argument.get(POSITION)) ? 0 : (int) argument.get(POSITION);
        // ViewPager fires no onPageSelected when setCurrentItem targets the page already shown, so
        // page 0 sets its indicator and pick icon here; a start position such as 3 triggers
        // onPageSelected(3), which does the same work.
        if (mCurrentPosition == 0){
            setIndicator(mCurrentPosition);
            setReviewPick();
        }
        else
            vp.setCurrentItem(mCurrentPosition);
        // The reverse-drawing flag is true so DepthPageTransformer can layer the outgoing page
        // under the incoming one.
        vp.setPageTransformer(true,new DepthPageTransformer());
        // With nine or fewer images the offscreen limit equals the count, keeping every page
        // alive; 5 images give a limit of 5. Larger sets keep the pager's default limit.
        if (mDatum.size() <= 9)
            vp.setOffscreenPageLimit(mDatum.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ic_download) {
            // Saves the visible page's image as Pictures/<current millis>.png, resolving its
            // source with the same LoadType used to display it.
            ExternalFileHelper.saveBitmap(mDatum.get(vp.getCurrentItem()), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png", UltimateImageLoaderHelper.LoadType.valueOf(mLoadType));
        }else if (v.getId() == R.id.tv_done) {
            // Done returns RESULT_OK along with the pick list.
            onReviewFinish(RESULT_OK);
        }
    }

    /**
     * Fills text_f_indicator with a one-based position and the total, so index 2 of 5 images
     * passes 3 and 5. It is skipped in review mode, where the indicator view was removed.
     */
    private void setIndicator(int index) {
        if(!mDisplayMode.equals(DISPLAY_REVIEW)) {
            CharSequence text = getString(R.string.text_f_indicator, index + 1, vp.getAdapter().getCount());
            tvIndicator.setText(text);
        }
    }

    @Override
    public void onLeftClickListener() {
        // The left bar button cancels, but the pick list is still attached to the result.
        onReviewFinish(RESULT_CANCELED);
    }

    /**
     * Both result codes send the current pick list under "pickImage"; in load mode mPickDatum is
     * never created, so the extra holds null.
     */
    private void onReviewFinish(int resultCode){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("pickImage",mPickDatum);
        setResult(resultCode,intent);
        finish();
    }

    @Override
    public  synchronized void onRightClickListener() {
        // A picked address is removed and an unpicked one is appended at the end, so the returned
        // order can differ from mDatum; the icon is then refreshed.
        String urlPath = mDatum.get(mCurrentPosition);
        if(mPickDatum.contains(urlPath))
            mPickDatum.remove(urlPath);
        else
            mPickDatum.add(urlPath);
        setReviewPick();
    }

    @Override
    public void onTitleClickListener() {

    }



    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Keeps mCurrentPosition in step with the pager, so the pick toggle and the icon act
            // on the visible image.
            mCurrentPosition = index;
            setIndicator(mCurrentPosition);
            setReviewPick();
        }

    }

    private class ImagePagerAdapter extends UltimatePagerAdapter {

        public ImagePagerAdapter(List<View> datum) {
            super(datum);
        }

        @Override
        public int getCount() {
            return mDatum == null ? 0 : mDatum.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflates a new page for every position without reusing views. A tap toggles the bars
            // in review mode and closes the activity otherwise.
            View convertView = getLayoutInflater().inflate(R.layout.lay_display_image_detail, null);
            PhotoView iv = (PhotoView) convertView.findViewById(R.id.iv_img);
            ProgressBar pro = (ProgressBar) convertView.findViewById(R.id.pro_bar);
            iv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if(mDisplayMode.equals(DISPLAY_REVIEW)){
                        toggleBar();
                    }else{
                        finish();
                    }
                }
            });
            // The page's progress bar is handed to LoadingListener, which shows it while this load
            // runs.
            UltimateImageLoaderHelper.loadImage(mDatum.get(position), iv, UltimateImageLoaderHelper.LoadType.valueOf(mLoadType), null, mDisplayImageOptions, new LoadingListener(pro));
            view.addView(convertView);
            return convertView;
        }

        /**
         * Ties one page's progress bar to its own load: shown on start and hidden on success or
         * failure.
         */
        private class LoadingListener extends SimpleImageLoadingListener {

            private final ProgressBar mPro;

            public LoadingListener(ProgressBar pro) {
                super();
                mPro = pro;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mPro.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Chooses a toast text for each failure type and posts it through MessageHandler;
                // a type without a case leaves message null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, message, null), MessageHandler.WHAT_TOAST);
                mPro.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mPro.setVisibility(View.GONE);
            }
        }
    }


    private static class DisplayImageViewPager extends ViewPager {
        public DisplayImageViewPager(Context context) {
            super(context);
        }

        public DisplayImageViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Defaults to not intercepting, so if the base implementation throws, the touch stays
            // with the child PhotoView.
            boolean v = false;
            try {
                v = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                // touch interception errors from zoomed images are ignored
            }
            return v;
        }
    }

    private ViewPager vp;
    private TextView tvIndicator;
    private TextView tvDone;
    /**
     * Index into mDatum of the visible page, read by the pick toggle and setReviewPick.
     */
    private int mCurrentPosition;
    private List<String> mDatum;
    /**
     * Created only in review mode; read by onRightClickListener, setReviewPick and onReviewFinish.
     */
    private ArrayList<String> mPickDatum;



    private DisplayImageOptions mDisplayImageOptions;
    private int mLoadType;
    private String mDisplayMode;

    /**
     * In review mode, a picked current image shows xe60e in colour c_18b4ed and an unpicked one
     * shows xe60d in opaque white; load mode is left untouched.
     */
    private void setReviewPick() {
        if (mDisplayMode.equals(DISPLAY_REVIEW)) {
            if(mPickDatum.contains(mDatum.get(mCurrentPosition))) {
                flexibleBar.setRightText(R.string.xe60e);
                flexibleBar.setRightTextColor(getResources().getColor(R.color.c_18b4ed));
            }else{
                flexibleBar.setRightText(R.string.xe60d);
                flexibleBar.setRightTextColor(0xFFFFFFFF);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcess;
        // Back is consumed in every mode and ends through onReviewFinish with RESULT_CANCELED;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onReviewFinish(RESULT_CANCELED);
            isProcess = true;
        } else {
            isProcess = super.onKeyDown(keyCode, event);
        }
        return isProcess;
    }

    /**
     * Starts true, matching bars that are visible at launch; only toggleBar flips it.
     */
    private boolean isBarShow=true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // In review mode every gain or loss of focus flips the bars, so the first focus gain
        // slides them out of view.
        if(mDisplayMode.equals(DISPLAY_REVIEW)){
            toggleBar();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void toggleBar() {
        // Hiding moves tvDone down and the bar up by their own heights; with a 120 px bar its
        // translationY runs from 0 to -120 over 400 ms, and showing runs the reverse. Heights are
        // read at call time, so the views must already be laid out.
        if (isBarShow) {
            isBarShow = false;
            ObjectAnimator animA= ObjectAnimator.ofFloat(tvDone, "translationY", new float[] { 0.0F, tvDone.getHeight() })
                    .setDuration(ANIMATION_DURATION);
            animA.start();
            ObjectAnimator animB= ObjectAnimator.ofFloat(flexibleBar, "translationY", new float[] { 0.0F, -flexibleBar.getHeight() })
                    .setDuration(ANIMATION_DURATION);
            animB.start();
        } else {
            isBarShow = true;
            ObjectAnimator animA=ObjectAnimator.ofFloat(tvDone, "translationY", new float[] { tvDone.getHeight
                    (), 0.0F })
                    .setDuration(ANIMATION_DURATION);
            animA.start();
            ObjectAnimator animB=ObjectAnimator.ofFloat(flexibleBar, "translationY", new float[] { -flexibleBar.getHeight(), 0.0F })
                    .setDuration(ANIMATION_DURATION);
            animB.start();
        }
    }
}
