/*
 * Second step of publishing an event: it reuses ApplyDynamicFrag's text box for the description
 * and its image grid for at most one picture. On release it reads the six arguments sent by
 * ActivityReleaseFrag and adds the session id and the description. It posts these as a multipart
 * request to sendEvent, with the picked images as files. Any completion of that request shows a
 * success toast and sets RESULT_OK, which ActivityFrag uses to refresh its list.
 */
package com.solmeza.xbz.neighbor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.neighbor.dynamic.ApplyDynamicFrag;

import java.util.Map;

/**
 * @类名: ActivityReleaseNextFrag
 * @描述:  发布活动：填写活动介绍并上传图片
 */
public class ActivityReleaseNextFrag extends ApplyDynamicFrag {


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        etDynamic.setHint(R.string.text_enter_activity_introduction);
        setFlexTitle(R.string.text_release_activity);
        setFlexRightText(getString(R.string.text_release));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The result and which values are not examined here; every completion is reported as a
        // successful release.
        sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        setActivityResult(Activity.RESULT_OK, null);
        //发布活动成功
    }

    @Override
    public void onRightClickListener() {
        Map<String, Object> argument = getArgument(new String[]{"s_address", "s_limit_num",
                "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time"});
        // The last entry of mDatum is excluded, because the grid's last cell is the add tile, as
        // onItemClick's position check shows. With one picked photo, mDatum.size() is 2 and one
        // file is sent; with none, both arrays are empty.
        String[] fileKeys = new String[mDatum.size() - 1];
        RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[mDatum.size() - 1];
        for (int i = 0; i < fileKeys.length; i++) {
            fileValues[i] = new RequestFileParams.FileParams(mDatum.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        // Every file goes under the same multipart key, file[].
        for (int i = 0; i < fileKeys.length; i++) {
            fileKeys[i] = "file[]";
        }
        // The s_ arguments are Editables and are sent via toString. The l_ arguments are second
        // counts and are sent via String.valueOf. An empty description is sent as an empty string.
        openUrl(Cons.URL.BASE + "/sns/event/sendEvent", new RequestParams(new String[]{"sess_id", "title", "address", "person_limit", "start_time", "end_time", "deadline", "text"},
                new String[]{getSessId(), argument.get("s_title").toString(), argument.get("s_address").toString(), argument.get("s_limit_num").toString(), String.valueOf(argument.get("l_start_time")), String.valueOf(argument.get("l_end_time")), String.valueOf(argument.get("l_end_of_reg_time")), TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()}), new RequestFileParams(fileKeys, fileValues));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the last (add) cell does anything. A size of at most 1 means no photo has
        // been picked yet, so the event is limited to one image.
        if (position == parent.getCount() - 1) {
            if (mDatum.size() <= 1)
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(
                        getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
            else
                sendMessage(null, getString(R.string.text_f_max_images, 1), null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // Position 1 picks a single photo from the album; the camera row goes to the parent.
        if (position == 1) {
            // The album is opened in SELECT_MODE; the request code is PhotoAlbumActivity's own.
            startActivityForResult(new Intent(getActivity(), PhotoAlbumActivity.class).putExtra(PhotoAlbumActivity.SELECT_MODE, true), PhotoAlbumActivity.REQUEST_CODE);
        } else {
            super.onIOSItemClick(data, item, position, tag);
        }
    }

}
