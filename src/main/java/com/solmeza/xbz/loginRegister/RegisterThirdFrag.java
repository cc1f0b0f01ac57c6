/*
 * Runs the last registration step, where the user enters a nickname and picks a portrait, then
 * uploads both. Tapping the portrait opens a two-item dialog: the camera writes to a new file
 * named in cameraPath, and the album returns a single picked path. onActivityResult copies
 * whichever path came back into address and tags ivPortrait. The upload only goes ahead once that
 * tag and a nickname are present. The server reply is stored in the "user_info" preferences before
 * MainActivity opens, so a portrait must come back before the upload can run.
 */
package com.solmeza.xbz.loginRegister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.main.MainActivity;

import java.util.Map;

public class RegisterThirdFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {

    private ImageView ivPortrait;
    private EditText etNickName;
    /**
     * Local path of the portrait image, set when a camera capture or an album picture comes
     * back.
     */
    private String address;
    /**
     * File the camera is asked to write; becomes the portrait only once the capture succeeds.
     */
    private String cameraPath;

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        etNickName = (EditText) findViewById(R.id.et_nickname);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_fillInfo);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.iv_choose_image, R.id.btn_homePager);
        // Both the button and the nickname field get their height through mCompatible from the
        // same value, 120.
        mCompatible.compatHeight(new int[]{R.id.btn_homePager, R.id.et_nickname}, 120);
        compatTextSize(etNickName);
        mCompatible.compatSize(R.id.rl_portrait_group, 316);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_register_third;
    }

    @Override
    public void onConnComplete(String json, int flag, Object[] tag) {
        // Only the "nickname" and "user_photo" keys are read from the reply, and they are saved as
        // s_nickname and s_photo in "user_info" before MainActivity starts.
        Map<String, Object> map = JsonFormat.formatJson(json, "nickname",
                "user_photo");
        editPreference("user_info", new String[]{"s_nickname", "s_photo"},
                new Object[]{map.get("nickname"), map.get("user_photo")});
        startActivity(MainActivity.class, null, null, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choose_image:
                // Id 1 reaches onCreateDialog, which ignores the id and always builds the same
                // list.
                showDialog(1, null, null);
                break;
            case R.id.btn_homePager:
                uploadData();
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The order of the addListItem calls fixes the positions that onIOSItemClick switches on:
        // 0 is the camera and 1 is the album.
        IOSListDialog dialog = new IOSListDialog(getActivity());
        return dialog.addListItem(getString(R.string.text_take_photo), 0)
                .addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this);
    }

    /**
     * The request is sent only when improvedInfo passes. It carries sess_id and the nickname as
     * fields and the image at address as the "file" part, with DEFAULT_SIZE_KBS passed along. The
     * reply arrives in onConnComplete.
     */
    private void uploadData() {
        if (improvedInfo()) {
            openUrl(Cons.URL.BASE + "/user/Userinfo/enterInfor", new RequestParams(new String[]{"sess_id",
                    "nickname"}, new String[]{getSessId(), etNickName.getText().toString()}), new RequestFileParams(new String[]{"file"},
                    new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(address, RequestFileParams.DEFAULT_SIZE_KBS)}));
        }
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopup, int flag) {
        progressPopup.setMessage(getString(R.string.text_uploading));
    }

    /**
     * Returning true for every flag shows the progress popup for each request, with the uploading
     * message set in onProgressPopupShow.
     */
    @Override
    public boolean isShowWindow(int flag) {
        return true;
    }


    /**
     * The nickname is checked first and the portrait second, so only the first missing item is
     * toasted. The portrait counts as present by ivPortrait's tag, which onActivityResult sets,
     * not by address.
     */
    private boolean improvedInfo() {
        boolean result = false;
        if (isEmpty(etNickName.getText())) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_please_enter_nickname),
                    null), MessageHandler.WHAT_TOAST);
        } else if (ivPortrait.getTag() == null) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_please_add_a_portrait),
                    null), MessageHandler.WHAT_TOAST);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave address and the tag unchanged, so a portrait picked
        // earlier stays in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // PhotoAlbumActivity.REQUEST_CODE matches the request code used when opening PhotoAlbumActivity below; only
                // the first picked path is used.
                case PhotoAlbumActivity.REQUEST_CODE:
                    address = data.getStringArrayListExtra("pickImage").get(0);
                    break;
                default:
                    // Any request code other than the album's is taken as the camera return, so
                    // the portrait becomes the path chosen before the capture.
                    address = cameraPath;
                    break;
            }
            // Runs for any successful result, including the camera, whose file path was chosen
            // before the capture started.
            ivPortrait.setTag(1);
            UltimateImageLoaderHelper.loadImage(address, ivPortrait, UltimateImageLoaderHelper.LoadType.STORAGE);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        switch (position) {
            case 0:
                // The millisecond timestamp gives each capture its own file, for example
                // "12345.png", so an earlier capture is not reused.
                cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                UltimateService.takePictureOnFragment(this, cameraPath);
                break;
            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // Single mode is requested, yet the result still comes back as the "pickImage"
                // list, of which only index 0 is read.
                intent.putExtra("b_isSingle", true);
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

}
