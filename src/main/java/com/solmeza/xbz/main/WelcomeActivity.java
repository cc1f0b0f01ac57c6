/*
 * Splash screen that shows a bundled image and then uses start() to pick the guidance pages, the
 * login screen or the main screen. After 666 ms it requests a start image from the server. If no
 * code-200 reply has arrived by the WAIT_TIME timer, start runs at 2000 ms. A code-200 reply sets
 * mIsLoading, which makes that timer skip, loads the remote image and runs start WAIT_TIME later.
 * For example, a reply at 900 ms moves the jump to 2900 ms, while a reply after 2000 ms finds
 * mIsJump already set and only swaps the image.
 */
package com.solmeza.xbz.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.BaseActivity;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.hx.HXSDKHelper;
import com.solmeza.xbz.loginRegister.LoginActivity;

import java.util.Map;

public class WelcomeActivity extends BaseActivity implements MultiPartStringRequest.RequestListener, ImageLoadingListener {

    private ImageView iv;
    private boolean mIsJump;
    private boolean mIsLoading;
    private boolean mIsLoadSucc;
    private boolean mIsJumpGuidance;
    private final int WAIT_TIME = 2000;


    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected View setCustomContentView() {
        iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        UltimateImageLoaderHelper.loadImage(R.drawable.icon_welcome, iv, UltimateImageLoaderHelper.LoadType.DRAWABLE);
        return iv;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestNet.simplePostReq(Cons.URL.BASE + "/user/auth/startScreen", new RequestParams(new String[]{"client_id"}, new String[]{"1"}), null, 0, WelcomeActivity.this);
            }
        }, 666);


        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading && !mIsJump && !isFinishing()) {
                    start();
                }
            }
        }, WAIT_TIME);

    }

    @Override
    public void onResponse(Object json, int flag, Object... tag) {
        // Replies whose code is not 200 are ignored, which leaves the first timer to call start.
        Object ret = JsonFormat.simpleFormat(json, false).get("code");
        if (UltimateUtils.isMessage200(ret)) {
            mIsLoading = true;
            Map<String, Object> map = JsonFormat.formatJson(json, "data");
            // The image URL is nested as data → start_interface and is loaded over HTTP into the
            // same view that shows the bundled image.
            map = JsonFormat.formatJson(map.get("data"), "start_interface");
            UltimateImageLoaderHelper.loadImageByNormalOption(map.get("start_interface"), iv, UltimateImageLoaderHelper.LoadType.HTTP);

            iv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !mIsJump) {
                        start();
                    }
                }
            }, WAIT_TIME);
        }
    }

    @Override
    public void onError(VolleyError error, int flag, Object... tag) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on the splash, and default handling returns only after start
        // has shown the guidance pages.
        if (mIsJumpGuidance) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 跳转到引导页、主页或登录页
     */
    private void start() {
        mIsJump = true;
        int guidance = (int) UltimatePreferenceHelper.get("ui_display", "i_guidance").get("i_guidance");
        // A stored 0 means the guide has not been shown. The value is set to 1 before the guide
        // opens, so later launches skip it.
        if (guidance == 0) {
            mIsJumpGuidance = true;
            UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
            // The fragment is created without arguments, so GuidanceFrag runs in GUIDANCE_HOME
            // mode and ends with its LoginActivity button.
            startFragment(new GuidanceFrag());
        } else {
            String sessId = (String) UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id");
            // MainActivity opens only when there is a session id and HXSDKHelper reports a login;
            // if either is missing, LoginActivity opens.
            if (TextUtils.isEmpty(sessId) || !HXSDKHelper.getInstance().isLogined()) {
                startActivity(LoginActivity.class, true);
            } else {
                startActivity(MainActivity.class, true);
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mIsLoadSucc = true;

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mIsLoadSucc = true;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mIsLoadSucc = true;
    }
}
