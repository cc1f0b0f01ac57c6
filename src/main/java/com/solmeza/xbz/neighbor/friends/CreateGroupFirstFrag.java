/*
 * First step of creating a group, in which the user enters a name and an introduction and must
 * choose a portrait. The portrait comes from the camera or the album through the list dialog, and
 * onActivityResult stores its path in imagePath and shows it. Next posts the name, introduction
 * and image file to the make-group endpoint. The reply's groupid, together with the photo path and
 * name, opens CreateGroupSecondFrag in place of this screen.
 */
package com.solmeza.xbz.neighbor.friends;

import android.app.Activity;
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
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 创建群 编写群名称 简介
 */
public class CreateGroupFirstFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {

    private EditText etName;
    private EditText etIntroduce;
    private ImageView ivPortrait;
    /**
     * Stays null until a picture comes back; Next refuses to submit while it is null.
     */
    private String imagePath;
    /**
     * The target file of the latest camera request. It is copied into imagePath only when a result
     * comes back.
     */
    private String cameraPath;

    @Override
    public int setContentView() {
        return R.layout.lay_create_group_first;
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etIntroduce = (EditText) findViewById(R.id.et_introduce);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_enter_group_name);
        compatTextSize(etIntroduce, etName);
        Compatible.compatHeight(new View[]{etName, etIntroduce}, new int[]{146, 350});
        mCompatible.compatSize(new int[]{R.id.iv_portrait, R.id.iv_add}, new int[]{250, 250});
        mCompatible.compatHeight(new int[]{R.id.tv_next}, new int[]{130});
        setOnClick(this, R.id.tv_next, R.id.iv_add);
        // Links the name and introduction inputs to the Next button.
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.et_introduce)}, new int[]{2, 1}, findViewById(R.id.tv_next));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Only groupid is read from the reply.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"groupid"});
        // The name is read from the field when the reply arrives and passed on with the image path
        // and the new group id.
        replaceFragment(new CreateGroupSecondFrag()
                .setArgument(new String[]{"s_photo", "s_group_name", "s_group_id"}, new Object[]{imagePath, etName.getText().toString(), map.get("groupid")}), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // A portrait is required; without one, only a toast is shown and no request is
                // sent.
                if (imagePath == null) {
                    sendMessage(null, getString(R.string.text_please_add_a_portrait), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                // The text fields are sent as typed, and the image is uploaded as the file part
                // under the size limit DEFAULT_SIZE_KBS.
                openUrl(Cons.URL.BASE + "/sns/hxgroupTwo/makeGroup", new RequestParams(new String[]{"sess_id", "group_name", "describe"}, new String[]{getSessId(), etName.getText().toString(), etIntroduce.getText().toString()}),
                        new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams(imagePath, RequestFileParams.DEFAULT_SIZE_KBS)));
                break;

            case R.id.iv_add:
                showDialog(1, new IOSListDialog(getActivity())
                        .addListItem(getString(R.string.text_take_photo), 0)
                        .addListItem(getString(R.string.text_choose_photo), 0)
                        .setOnIOSItemClickListener(this));
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Every request here shows the window.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any OK result refreshes the portrait. Album picks (PhotoAlbumActivity.REQUEST_CODE) use the picked path; other
        // results take the camera output path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 图片来源
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album returns a list of paths; only the first is used, so the list must
                    // be non-empty.
                    List<String> list = data.getStringArrayListExtra("pickImage");
                    imagePath = list.get(0);
                    break;
                default:
                    imagePath = cameraPath;
                    break;
            }
            // The portrait view becomes visible and loads the chosen image from local storage.
            setViewVisible(new int[]{R.id.iv_portrait}, new int[]{View.VISIBLE});
            UltimateImageLoaderHelper.loadImage(imagePath, ivPortrait, UltimateImageLoaderHelper.LoadType.STORAGE);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag){
        // The positions follow the order in which the items were added: 0 takes a photo and 1
        // opens the album.
        switch (position){
            case 0:
                // A timestamped file name keeps each capture distinct. imagePath takes this path
                // only when the camera returns a result.
                cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true);
                UltimateService.takePictureOnFragment(this, cameraPath);
                break;

            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // Asks the album for a single image, which matches the one path read in
                // onActivityResult.
                intent.putExtra("b_isSingle", true);
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }
}
