/*
 * Shows and edits the user's profile. At startup a GET to editData fills the portrait, nickname,
 * birthday, sex and signature, and caches nickname and photo in the user_info preference. Each row
 * opens a sub-screen or a picker. Nickname and signature screens return RESULT_OK, which triggers
 * a reload. Sex, birthday and a new portrait file are posted straight to editData. Every completed
 * request lands in the same onConnComplete, which always parses the response as profile fields.
 * The address field carries the image path from the picture listener to onActivityResult.
 */
package com.solmeza.xbz.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Describe:我的资料
 */
public class MyDataFrag extends UltimateNetFrag implements View.OnClickListener {
    public static final int REQUEST_CODE = 34;
    /**
     * Path of the portrait image: set before the camera starts, or from the album result, and read
     * again when uploading.
     */
    private String address;
    private ImageView ivPortrait;
    private TimePopupWindow pwTime;
    /**
     * Signature from the last profile load, passed to SignatureFrag so it opens with the current
     * text.
     */
    private String signature;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_data);
        // Sizes are in design units applied through mCompatible; six rows share the height 170.
        mCompatible.compatSize(R.id.rl_portrait_group, 250);
        mCompatible.compatSize(R.id.iv_choose_image, 100);
        mCompatible.compatHeight(R.id.lin_temp, 506);
        mCompatible.compatHeight(new int[]{R.id.lin_nickname, R.id.lin_sex, R.id.lin_birthday,
                R.id.lin_shipping_address, R.id.lin_login_password, R.id.lin_qr_code}, 170);
        setOnClick(this, new int[]{R.id.lin_personalized_signature, R.id.lin_nickname,
                R.id.lin_sex, R.id.lin_birthday, R.id.lin_shipping_address,
                R.id.lin_login_password, R.id.iv_choose_image, R.id.tv_exit, R.id.lin_qr_code});
        // The first load starts here, so the labels stay as in the layout until the response
        // arrives.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The profile is loaded with a GET; the same endpoint is also used for saving edits.
        openUrl(Cons.URL.BASE + "/user/myinfo/editData", Request.Method.GET,
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new Object[0]);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_my_data;
    }

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> aMap = JsonFormat.formatJson(result,
                new String[]{"photo", "nickname", "sex", "birthday", "signature"});

        // signature must be present in the response; it is read with toString, and the cached copy
        // is what SignatureFrag receives.
        signature = aMap.get("signature").toString();

        UltimateImageLoaderHelper.loadImage(aMap.get("photo"), ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // An empty birthday is parsed as "0" instead of failing in Long.valueOf; any other value
        // must be a whole number.
        setText(new int[]{R.id.tv_nickname, R.id.tv_birthday}, new Object[]{aMap.get("nickname"),
                DateFormat.formatUnixDate(Long.valueOf(isEmpty(aMap.get("birthday")) ? "0"
                        : aMap.get("birthday").toString()), "yyyy-MM-dd")});

        // Caches nickname and photo under s_nickname and s_photo in user_info on each successful
        // load.
        editPreference("user_info", new String[]{"s_nickname", "s_photo"},
                new Object[]{aMap.get("nickname"), aMap.get("photo")});
        // Sex codes match the dialog order in onClick: "0" shows secret, "2" woman, any other
        // value man, so a "1" from position 1 shows man.
        if (aMap.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
        } else if (aMap.get("sex").equals("2")) {
            setText(R.id.tv_sex, getString(R.string.text_woman));
        } else setText(R.id.tv_sex, getString(R.string.text_man));
        setText(R.id.tv_signature, aMap.get("signature"));
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        UltimateImageLoaderHelper.loadImage("error",
                ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onLeftClickListener() {
        // Leaving through the bar reports RESULT_OK with no data.
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is consumed here; it sets the same result as the
        // bar's back button.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) return super.onKeyDown(keyCode, event);
        setActivityResult(Activity.RESULT_OK, null);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored, so a cancelled camera or album leaves the portrait and
        // address as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ModifyNickname.REQUEST_CODE:
                case SignatureFrag.REQUEST_CODE:
                    //重新获取
                    getUserInfo();
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    //选择图片完成
                    List<String> path = data.getStringArrayListExtra("pickImage");
                    // Only the first picked path is used; the album was opened with b_isSingle
                    // set.
                    this.address = path.get(0);
                // Falls through from PhotoAlbumActivity.REQUEST_CODE so the picked path is shown and uploaded; TAKE_PICTURE arrives from
                // the camera, whose file path was set in ChoosePicListener.
                case UltimateService.TAKE_PICTURE:
                    //拍照完成
                    UltimateImageLoaderHelper.loadImage(this.address, ivPortrait, UltimateImageLoaderHelper.LoadType.STORAGE);
                    //提交服务器
                    openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                            new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                            new RequestFileParams(new String[]{"file"},
                                    new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(address, RequestFileParams.DEFAULT_SIZE_KBS)}),
                            Boolean.valueOf(false), new Object[0]);
                    // The upload sends the session id plus the file at address; the path is
                    // limited by RequestFileParams.DEFAULT_SIZE_KBS.
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_qr_code: //二维码
                replaceFragment(new MyQRCodeFrag(), true);
                break;
            case R.id.iv_choose_image: //选择头像
                // The choice between camera and album is handled by ChoosePicListener.
                UltimateService.showSimpleImageListDialog(getActivity(), new ChoosePicListener());
                break;
            case R.id.lin_nickname: //昵称
                startFragmentForResult(new ModifyNickname(), ModifyNickname.REQUEST_CODE);
                break;
            case R.id.lin_sex: //性别
                // Item order is the sex code sent to the server: position 0 secret, 1 man, 2
                // woman, matching the checks in onConnComplete.
                List<IOSListDialog.IOSListItem> data = new ArrayList<IOSListDialog.IOSListItem>();
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_secret), 0));
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_man), 0));
                data.add(new IOSListDialog.IOSListItem(getString(R.string.text_woman), 0));
                UltimateService.showIOSListDialog(getActivity(), data, new ChooseSexListener());
                break;
            case R.id.lin_birthday:
                // The time popup is built on the first tap and reused afterwards, reopened at the
                // bottom with today's date; onDestroy dismisses it.
                if (pwTime == null) {
                    pwTime = UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect());
                } else
                    pwTime.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.lin_personalized_signature: //个性签名
                // Passes the signature cached by the last profile load under s_signature.
                startFragmentForResult(new SignatureFrag().setArgument(new String[]{"s_signature"}, new Object[]{signature}),
                        SignatureFrag.REQUEST_CODE);
                break;
            case R.id.lin_shipping_address: //收货地址
                replaceFragment(new MyAddressFrag(), true);
                break;
            case R.id.lin_login_password: //登录密码
                replaceFragment(new ModifyPasswordFrag(), true);
                break;
            case R.id.tv_exit: //退出
                startMainEntryAct();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the reused time popup before the fragment goes away, so it is not left
        // showing.
        if (pwTime != null) pwTime.dismiss();
        super.onDestroy();
    }

    /**
     * Position 0 starts the camera and position 1 the album; other positions do nothing.
     */
    private class ChoosePicListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object adapter) {
            switch (position) {
                case 0: //拍照
                    // A timestamp file name gives each photo its own path; the camera result is
                    // handled under request code TAKE_PICTURE.
                    address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                    // The camera writes to address, which onActivityResult reads under
                    // TAKE_PICTURE for display and upload.
                    UltimateService.takePictureOnFragment(MyDataFrag.this, address);
                    break;
                case 1: //选择照片
                    Intent gallery = new Intent(getActivity(), PhotoAlbumActivity.class);
                    gallery.putExtra("b_isSingle", true);
                    // PhotoAlbumActivity.REQUEST_CODE must match the case in onActivityResult that reads "pickImage".
                    startActivityForResult(gallery, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    /**
     * Posts the tapped position as the sex value, so tapping woman at position 2 sends "2"; the
     * label changes only through the completion handler.
     */
    private class ChooseSexListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object adapter) {
            //修改性别
            openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                    new RequestParams(new String[]{"sess_id", "sex"}, new String[]{getSessId(), position + ""}),
                    Boolean.valueOf(false), new Object[0]);
        }
    }

    /**
     * Checks a picked birthday, shows it, and posts it in seconds.
     */
    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {

        @Override
        public void onTimeSelect(Date date, Object adapter, int position) {
            // A date at or after the current moment is rejected with a toast, and nothing is sent.
            if (date.getTime() >= System.currentTimeMillis()) {
                sendMessage(null, "好像还没出生!", null, MessageHandler.WHAT_TOAST);
                return;
            }
            String time = DateFormat.formatDate(date.getTime(), "yyyy-MM-dd");
            // The label is updated before the server replies; a failed post leaves the new text
            // showing.
            setText(R.id.tv_birthday, time);
            //上传服务器
            openUrl(Cons.URL.BASE + "/user/myinfo/editData",
                    new RequestParams(new String[]{"sess_id", "birthday"}, new String[]{getSessId(), (date.getTime() / 1000) + ""}),
                    Boolean.valueOf(false), new Object[0]);
        }
    }
}
