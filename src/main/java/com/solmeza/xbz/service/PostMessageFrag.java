/*
 * Lets the user publish a listing or edit one, in one of two forms chosen by the "s_type"
 * argument: "1" shows an image grid and needs photos, and any other value hides the grid and shows
 * a low-price field. A non-null "s_data" argument fills the form from its JSON and keeps the
 * listing's "i_id" for an update. mDatum holds the image entries followed by a trailing null that
 * stands for the add tile, so inserts go before the last slot and uploads skip it. Photos picked
 * while editing are uploaded at once (request 3) and the names the server returns join the grid,
 * while a new post sends local files with the form (request 1).
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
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
import java.util.Map;

/**
 * 发布信息界面
 */
public class PostMessageFrag extends UltimateNetFrag implements IOSListDialog.OnIOSItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Looked up at the end of initEvent, after any prefill; onClick checks these five for
     * emptiness.
     */
    private EditText etTitle, etDescribe, etNickname, etPhoneNum, etArea;
    /**
     * Image entries for the grid plus a final null placeholder for the add tile, so size minus one
     * is the photo count. New posts hold local file paths; edit mode holds values taken from the
     * server.
     */
    protected List<String> mDatum;
    private HouseImageAdapter mHouseAdapter;
    /**
     * address keeps the camera output path from launching the camera until onActivityResult; id is
     * the edited listing's i_id and is set only when s_data is present.
     */
    private String address, id;

    @Override
    public boolean isShowWindow(int which) {
        // Returning true for every request id shows the progress popup for posting, updating and
        // image uploads alike.
        return true;
    }

    @Override
    public int setContentView() {
        return R.layout.lay_post_message;
    }

    @Override
    public void onConnComplete(String returnString, int how, Object... os) {
        // Request 3 is the edit-mode image upload. The "file" array of the reply goes in before
        // the placeholder: with two images plus the placeholder (size 3), the new names are
        // inserted from index 2.
        if (how == 3) {
            mDatum.addAll(mDatum.size() - 1, JsonFormat.formatArray(JsonFormat.formatJson(returnString, new String[]{"file"}).get("file")));
            mHouseAdapter.notifyDataSetChanged();
        } else {
            // Requests other than 3, the new post and the update, end here with a toast and
            // RESULT_OK for the host.
            sendMessage(null, "发布成功", null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        GridView gv = (GridView) findViewById(R.id.gv);
        mDatum = new ArrayList<String>();
        // The null entry is the add tile and must stay last, because convert and onItemClick treat
        // the final position as that tile.
        mDatum.add(null);
        gv.setOnItemClickListener(this);
        gv.setAdapter(mHouseAdapter = new HouseImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
        // getArguments() and its "s_type" must be non-null here, or equals throws.
        if (getArguments().getString("s_type").equals("1")) {
            setFlexTitle("二手物品");
            setViewVisible(R.id.gv, View.VISIBLE);
            setViewVisible(R.id.et_money, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            setText(R.id.tv_mo_ney, "想卖多少");
            setTextHint(R.id.et_title, "一句话描述下宝贝吧");
            setTextHint(R.id.et_describe, "补充下宝贝的来历,成色,两点吧!  (500字以内)");
            if (getArguments().getString("s_data") != null) {
                // Only the fields used below are read. "i_id" and "sex" must be present, since
                // toString and equals are called on them.
                Map<String, Object> map = JsonFormat.formatJson(getArguments().getString("s_data"), new String[]{"id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count", "mobile"});
                id = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
                List<String> m = JsonFormat.formatArray(map.get("photo"));
                // Existing photos are inserted before the placeholder so it stays at the end.
                mDatum.addAll(mDatum.size() - 1, m);
                mHouseAdapter.notifyDataSetChanged();
            }
        } else {
            setFlexTitle("物品求购");
            setViewVisible(R.id.gv, View.GONE);
            setViewVisible(R.id.et_money, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            setText(R.id.tv_mo_ney, "价格范围");
            setTextHint(R.id.et_title, "描述下你想购买的宝贝吧");
            setTextHint(R.id.et_describe, "补充下你想购买宝贝的详情信息吧!  (500字以内)");
            if (getArguments().getString("s_data") != null) {
                Map<String, Object> map = JsonFormat.formatJson(getArguments().getString("s_data"), new String[]{"id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count", "mobile"});
                id = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                // Only the purchase form fills the low price into et_money.
                setText(R.id.et_money, map.get("low_price"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
            }
        }
        setOnFlexibleClickListener();
        compatTextSize(R.id.et_title, R.id.et_describe, R.id.et_money, R.id.et_nickname, R.id.et_phone_num, R.id.rb_sir, R.id.rb_lady);
        setOnClick(this, R.id.tv_release);
        mCompatible.compatHeight(new int[]{R.id.lin_title, R.id.lin_money, R.id.lin_name, R.id.lin_phone_num, R.id.lin_area}, 150);
        etTitle = (EditText) findViewById(R.id.et_title);
        etDescribe = (EditText) findViewById(R.id.et_describe);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etArea = (EditText) findViewById(R.id.et_area);
    }

    @Override
    public void onClick(View v) {
        // The adapter count includes the placeholder, so a count below 3 means fewer than two
        // photos. For example, one photo plus the add tile gives 2 and is rejected. Purchase
        // requests skip this check.
        if (getArguments().getString("s_type").equals("1") && mHouseAdapter.getCount() < 3) {
            //二手物品验证图片
            sendMessage(null, "请选择至少两张图片!", null, MessageHandler.WHAT_TOAST);
        } else if (isEmpty(etTitle.getText()) || isEmpty(etDescribe.getText()) || isEmpty(etNickname.getText()) || isEmpty(etPhoneNum.getText()) || isEmpty(etArea.getText())) {
            // Only title, description, nickname, phone and area are required here; the price
            // fields are sent as entered.
            sendMessage(null, "请完善信息!", null, MessageHandler.WHAT_TOAST);
        } else {
            // A new post sends its photos as files with the form. An edit sends only the stored
            // names as a JSON array, because photos picked while editing were uploaded already.
            if (getArguments().getString("s_data") == null) {
                List<String> list = mHouseAdapter.getDatum();
                // The arrays are sized size - 1 to leave out the placeholder, and each file goes
                // under the repeated key "file[]". For a purchase request the list holds only the
                // placeholder, so no files are attached.
                RequestFileParams.FileParams[] fileValue = new RequestFileParams.FileParams[list.size() - 1];
                String[] fileKey = new String[list.size() - 1];
                for (int i = 0; i < list.size() - 1; i++) {
                    fileValue[i] = new RequestFileParams.FileParams(list.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
                    fileKey[i] = "file[]";
                }
                // Type is sent as "1" or "2" and low_price is blank for second-hand items. The sex
                // value is the tag of the checked radio button.
                openUrl(Cons.URL.BASE + "/service/Secondhands/add", new RequestParams(new String[]{"sess_id", "location", "type", "title", "info", "low_price", "price", "name", "sex", "mobile"}, new String[]{getSessId(), getTextViewText(R.id.et_area), getArguments().getString("s_type").equals("1") ? "1" : "2", getTextViewText(R.id.et_title), getTextViewText(R.id.et_describe), getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money), getTextViewText(R.id.et_price), getTextViewText(R.id.et_nickname), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), getTextViewText(R.id.et_phone_num)}), new RequestFileParams(fileKey, fileValue), 1);
            } else {
                //更新信息
                openUrl(Cons.URL.BASE + "/user/issue/update", new RequestParams(new String[]{"sess_id", "i_id", "issue_type", "location", "type", "title", "info", "low_price", "price", "name", "sex", "mobile", "photo"}, new String[]{getSessId(), id, "2", getTextViewText(R.id.et_area), getArguments().getString("s_type").equals("1") ? "1" : "2", getTextViewText(R.id.et_title), getTextViewText(R.id.et_describe), getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money), getTextViewText(R.id.et_price), getTextViewText(R.id.et_nickname), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), getTextViewText(R.id.et_phone_num), String.valueOf(JsonFormat.decodeJsonArray(mDatum.subList(0, mDatum.size() - 1).toArray()))}), 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request TAKE_PICTURE is the camera result. The photo was written to the path saved in
                // "address" before the camera was launched.
                case UltimateService.TAKE_PICTURE:
                    // In edit mode the photo is uploaded at once and appears only after the server
                    // replies. Otherwise the path goes into the grid at index 0, ahead of the
                    // placeholder.
                    if (getArguments().getString("s_data") != null) {
                        List<String> iconData = new ArrayList<String>();
                        iconData.add(address);
                        uploadGoodsImg(iconData);
                        break;
                    }
                    mHouseAdapter.addDatum(0, address);
                    break;
                // Request PhotoAlbumActivity.REQUEST_CODE is the album picker. Its "pickImage" extra carries the selected
                // paths.
                case PhotoAlbumActivity.REQUEST_CODE:
                    // Same split as the camera case. Outside edit mode each path is put at index
                    // 0, so picks A then B end up ordered B, A.
                    if (getArguments().getString("s_data") != null) {
                        uploadGoodsImg(data.getStringArrayListExtra("pickImage"));
                        break;
                    }
                    List<String> list = data.getStringArrayListExtra("pickImage");
                    for (String path : list) {
                        mHouseAdapter.addDatum(0, path);
                    }
                    break;
            }
        }
    }

    /**
     * Sends every path as a file under "file[]", with the session id, as request 3; the reply is
     * handled by onConnComplete. An empty list sends no files.
     */
    private void uploadGoodsImg(List<String> iconData) {
        String[] k = new String[iconData.size()];
        RequestFileParams.FileParams[] v = new RequestFileParams.FileParams[iconData.size()];
        for (int i = 0; i < k.length; i++) {
            k[i] = "file[]";
        }
        for (int i = 0; i < k.length; i++) {
            v[i] = new RequestFileParams.FileParams(iconData.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        }
        openUrl(Cons.URL.BASE + "/user/issue/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(k, v), 3);
        sendMessage(null, "正在上传图片,请稍后!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow p, int how) {
        // Only uploads get their own popup message; other requests keep the default.
        if (how == 3) p.setMessage("正在上传,请稍后!");
    }

    @Override
    public void initView() {

    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int which, Object tag) {
        // Both options need the SD card; without it, picking an option does nothing.
        if (ExternalFileHelper.checkSDCard()) {
            switch (which) {
                case 0:
                    // The target path is stored in "address" before launching the camera so that
                    // onActivityResult case TAKE_PICTURE can read it back.
                    UltimateService.takePictureOnFragment(this, address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The cap is six photos and count minus one is the current number. With two
                    // photos (count 3), up to 4 more can be picked.
                    intent.putExtra("i_max_select", 6 - (mHouseAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The last position is the add tile.
        if (position == parent.getCount() - 1) {
            // This is the same six-photo cap as the album picker.
            if (mHouseAdapter.getCount() - 1 >= 6) {
                sendMessage(null, getString(R.string.text_f_max_images, 6), null, MessageHandler.WHAT_TOAST);
            } else {
                showDialog(1, new IOSListDialog(getActivity())
                        .addListItem(getString(R.string.text_take_photo), 0)
                        .addListItem(getString(R.string.text_choose_photo), 0)
                        .setOnIOSItemClickListener(this));
            }
        } else {
            // Copies the images without the placeholder. Because images come before it, position
            // indexes this list directly.
            List<String> datum = ((CommonAdapter) parent.getAdapter()).getDatum();
            List<String> imageData = new ArrayList<String>();
            for (int i = 0; i < datum.size() - 1; i++) {
                imageData.add(datum.get(i));
            }
            // Edit mode loads from HTTP and new posts load from storage, matching how convert
            // draws the grid.
            startActivity(DisplayImageActivity.class,
                    new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{imageData, "data_list", (getArguments().getString("s_type") != null && getArguments().getString("s_data") != null ? UltimateImageLoaderHelper.LoadType.HTTP : UltimateImageLoaderHelper.LoadType.STORAGE).ordinal(), position}, false);
        }
    }

    /**
     * Binds each grid cell as a DelImageView; the cell at the last position is the add tile and
     * has no delete mark.
     */
    private class HouseImageAdapter extends CommonAdapter {


        public HouseImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object data, Holder holder, final int position) {
            // Cells are scaled from a base size of 250.
            Compatible.compatSize(holder.getContentView(), 250);
            DelImageView delIv = (DelImageView) holder.getContentView();
            if (mDatum.size() - 1 == position) {
                delIv.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_pic, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                if (getArguments().getString("s_type") != null && getArguments().getString("s_data") != null) {
                    UltimateImageLoaderHelper.loadImageByNormalOption(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP);
                } else {
                    UltimateImageLoaderHelper.loadImageByNormalOption(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
                }
            }
            // The listener is set on every cell, including the add tile whose delete mark is
            // hidden. position is captured at bind time, and notifyDataSetChanged rebinds all
            // cells so later deletes use current positions.
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    mDatum.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

}
