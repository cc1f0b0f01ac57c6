/*
 * A post-composing screen that collects text and up to nine local images, then sends them as one
 * multipart request. mDatum holds image paths in grid order and keeps a null add-image entry at
 * the end, so size minus one is the number of chosen images. Tapping that last cell offers camera
 * or album; onActivityResult inserts the returned paths at the front and refreshes the adapter.
 * The send button is re-enabled both from afterTextChanged and from the adapter's
 * notifyDataSetChanged, when there is text or at least one image. Sending builds one file part per
 * image plus the session id and text; the reply's message is toasted and completion returns
 * RESULT_OK.
 */
package com.solmeza.xbz.neighbor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态
 */
public class ApplyDynamicFrag extends UltimateNetFrag implements AdapterView.OnItemClickListener, TextWatcher, IOSListDialog.OnIOSItemClickListener {
    public static final int REQUEST_CODE = 19;

    protected EditText etDynamic;
    private GridView gv;
    /**
     * Image paths with the newest first and the null placeholder always last.
     */
    protected List<String> mDatum;
    private ImageAdapter adapter;

    /**
     * Output path of the most recent camera capture, set just before the camera is launched.
     */
    protected String address;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Send starts disabled because a new post has neither text nor images.
        setFlexRightTextEnable(false);
        setFlexTitle(R.string.text_dynamic);
        setFlexRightText(getString(R.string.text_send));
        setOnFlexibleClickListener();

        mDatum = new ArrayList<>();
        // trailing null entry is the "add image" cell
        mDatum.add(null);
        gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
        etDynamic.addTextChangedListener(this);

        compatTextSize(new TextView[]{etDynamic});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_dynamic;
    }

    @Override
    public void initView() {
        etDynamic = (EditText) findViewById(R.id.et_dynamic);
        gv = (GridView) findViewById(R.id.gv);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Completion hides the keyboard and hands RESULT_OK with no data back to the host
        // activity.
        hideInput();
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public void onResponse(String response, int flag, Object... tag) {
        super.onResponse(response, flag, tag);

        // Shows only the message field of the JSON reply as a toast.
        sendMessage(null, JsonFormat.formatJson(response, new String[]{"message"}).get("message"), null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onRightClickListener() {
        // Leaves out the trailing null placeholder: three images give size 4 and count 3, so the
        // loops read indices 0 to 2 and never the null.
        int count = mDatum.size() - 1;

        String[] keys = new String[count];
        RequestFileParams.FileParams[] fileParams = new RequestFileParams.FileParams[count];

        for (int i = 0; i < keys.length; i++) {
            fileParams[i] = new RequestFileParams.FileParams(mDatum.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }

        for (int i = 0; i < keys.length; i++) {
            // Every file part shares the same key file[], repeated once per image.
            keys[i] = "file[]";
        }

        // An empty text box is sent as an empty string; with no images the key and file arrays are
        // empty.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/sendTweet"
                , new RequestParams(new String[]{"sess_id", "text"}
                , new String[]{getSessId(), TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()})
                , new RequestFileParams(keys, fileParams));
    }

    //对话框
    @Override
    public void onProgressPopupShow(final ProgressPopupWindow progressPopup, int which) {
        // Every popup id falls to the default branch, which clears the progress message.
        switch (which) {
            default:
                progressPopup.setMessage(null);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the add placeholder, reacts to taps; image cells are removed through
        // their own delete buttons.
        if (position == parent.getCount() - 1) {
            showDialog(1, new IOSListDialog(getActivity())
                            .addListItem(getString(R.string.text_take_photo), 0)
                            .addListItem(getString(R.string.text_choose_photo), 0)
                            .setOnIOSItemClickListener(this));
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // Caps the post at nine images: with nine chosen the size is 10, so a toast is shown and
        // neither camera nor album opens.
        if (mDatum.size() - 1 >= 9) {
            sendMessage(null, getString(R.string.text_f_max_images, 9), null, MessageHandler.WHAT_TOAST);
        } else {
            switch (position) {
            case 0:
                // The target path is kept in address so that the camera result for request code TAKE_PICTURE
                // can add it; only one pending capture is remembered.
                UltimateService.takePictureOnFragment(this, address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                break;
            case 1:
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                // The album may pick only the remaining slots; for example, four chosen images
                // leave 9 - 4 = 5.
                intent.putExtra("i_max_select", 9 - (mDatum.size() - 1));
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables send when the text has a non-blank character or at least one image exists, which
        // means size above 1 because of the placeholder.
        if ((s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) || mDatum.size() > 1)
            setFlexRightTextEnable(true);
        else
            setFlexRightTextEnable(false);
    }

    /**
     * Draws the placeholder as an add icon without a delete button, and every other entry as a
     * stored image that can be deleted.
     */
    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 230);

            final DelImageView delIv = (DelImageView) holder.getContentView();
            // The last position is the placeholder, because new paths are only ever inserted at
            // index 0.
            if (mDatum.size() - 1 == position) {
                delIv.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                UltimateImageLoaderHelper.loadImageByNormalOption(item, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
            }

            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Removes the entry from the shared list, then refreshes so the grid redraws
                    // and the send state is checked again.
                    mDatum.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // getCount includes the placeholder, so a count above 1 means at least one image
            // remains.
            if (getCount() > 1 || etDynamic.getText().length() > 0)
                setFlexRightTextEnable(true);
            else
                setFlexRightTextEnable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing and skip the refresh.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case UltimateService.TAKE_PICTURE:
                // Inserting at the front keeps the null add cell last.
                mDatum.add(0, address);
                break;
            case PhotoAlbumActivity.REQUEST_CODE:
                // Request code PhotoAlbumActivity.REQUEST_CODE matches the album launch in onIOSItemClick; "pickImage" is read
                // only after RESULT_OK.
                List<String> list = data.getStringArrayListExtra("pickImage");
                // Each picked path goes to index 0, so the picked list ends up in reverse order
                // ahead of older images.
                for (String path : list)
                    mDatum.add(0, path);
                break;
            }
            // One refresh after either kind of insertion redraws the grid and updates the send
            // button through the adapter's override.
            adapter.notifyDataSetChanged();
        }
    }
}
