/*
 * Builds the form for publishing a new rental or sale listing, or for editing an existing one,
 * with a grid of up to nine photos. The mode comes from the arguments. A non-null s_rent_type
 * means a new listing whose photos stay as local paths and are sent as files with the add request.
 * A null s_rent_type with s equal to "1" loads the listing by id, uploads each newly chosen photo
 * at once and keeps the returned URLs. mDatum is shared by the grid adapter, the result handlers
 * and the submit code, and is kept ending with a null entry that stands for the add-photo cell.
 * Network replies come back through onConnComplete, told apart by the flag passed to openUrl.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布房源
 */
public class HouseApplyReleaseFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds photo paths or URLs shown in the grid. The trailing null entry is the add cell, so
     * every insertion goes before it and the real photos number size() minus one.
     */
    protected List<String> mDatum;
    private HouseImageAdapter mHouseAdapter;
    /**
     * Set when the camera is launched in onIOSItemClick and read back in onActivityResult, which
     * takes the new photo from this path.
     */
    private String address;//临时拍照地址
    /**
     * Filled from i_id in the detail reply and sent back as i_id with the update request.
     */
    private String id;//发布信息的id
    /**
     * Listing type from the detail reply. Editing sends it back unchanged as type, while a new
     * listing sends s_rent_type instead.
     */
    private String type;

    @Override
    public int setContentView() {
        return R.layout.lay_house_apply_release;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_release, R.id.lin_decorate);
        compatTextSize(R.id.et_area, R.id.et_name, R.id.et_room, R.id.et_hall, R.id.et_rest, R.id.et_no_tier,
                R.id.et_all_tier, R.id.et_square, R.id.et_money, R.id.et_describe, R.id.et_nickname, R.id.et_phone_num,
                R.id.rb_sir, R.id.rb_lady);
        GridView gv = (GridView) findViewById(R.id.gv);
        mDatum = new ArrayList<>();
        // Seeds the add-photo sentinel before the adapter is built, so the grid starts with only
        // the add cell.
        mDatum.add(null);
        gv.setOnItemClickListener(this);
        gv.setAdapter(mHouseAdapter = new HouseImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.et_area), (TextView) findViewById(R.id.et_room), (TextView) findViewById(R.id.et_hall), (TextView) findViewById(R.id.et_no_tier), (TextView) findViewById(R.id.et_all_tier), (TextView) findViewById(R.id.tv_decorate), (TextView) findViewById(R.id.et_square), (TextView) findViewById(R.id.et_money),
                (TextView) findViewById(R.id.et_describe), (TextView) findViewById(R.id.et_nickname), (TextView) findViewById(R.id.et_phone_num)}, new int[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 11}, findViewById(R.id.tv_release));
        // A value of "3" switches the labels to a property name and a sale price in 万. A null
        // value with s equal to "1" is edit mode, and anything else keeps the rental title.
        String rentType = getArguments().getString("s_rent_type");
        if (rentType != null && rentType.equals("3")) {
            setText(R.id.tv_name, "楼盘名称");
            setTextHint(R.id.et_name, "请输入楼盘名称");
            setText(R.id.tv_rent, "售        价");
            setTextHint(R.id.et_money, "请输入楼盘售价");
            setText(R.id.tv_money_unit, "万");
            setFlexTitle("发布房源");
        } else if (rentType == null && getArguments().getString("s").equals("1")) {
            setFlexTitle("编辑房源");
            // Request flag 9 makes onConnComplete fill the form from the stored listing.
            openUrl(Cons.URL.BASE + "/user/issue/issueDetail", new RequestParams(new String[]{"sess_id", "id", "issue_type"}, new String[]{getSessId(), getArguments().getString("s_id"), getArguments().getString("s_issue_type")}), 9);
        } else
            setFlexTitle("发布出租");
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        // Flag 9 is the detail reply for edit mode. Its fields are copied into the form and its
        // photo URLs join the grid.
        if (flag == 9) {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"rentalid", "userid", "userid", "landlord", "sex", "head", "mobile", "title", "photo", "place_info", "apartment", "rent", "area", "description", "decoration", "floors", "invalid", "create_time", "i_id", "type"});
            Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"bathroom", "hall", "room"});
            id = map.get("i_id").toString();
            type = map.get("type").toString();
            setText(R.id.et_room, apartment.get("room"));
            setText(R.id.et_hall, apartment.get("hall"));
            setText(R.id.et_rest, apartment.get("bathroom"));
            setText(R.id.et_name, map.get("title"));
            setText(R.id.et_area, map.get("place_info"));
            // Floors are stored as "current/total", the same join that onClick builds with
            // File.separator, so "5/18" puts 5 and 18 into the two fields.
            String[] s = map.get("floors").toString().split("/");
            setText(R.id.et_no_tier, s[0]);
            setText(R.id.et_all_tier, s[1]);
            setText(R.id.tv_decorate, map.get("decoration"));
            setText(R.id.et_square, map.get("area"));
            setText(R.id.et_money, map.get("rent"));
            setText(R.id.et_describe, map.get("description"));
            setText(R.id.et_nickname, map.get("landlord"));
            setText(R.id.et_phone_num, map.get("mobile"));
            ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
            List<String> m = JsonFormat.formatArray(map.get("photo"));
            // Inserting at size() - 1 keeps the sentinel last, so [null] plus two URLs becomes
            // [url1, url2, null].
            mDatum.addAll(mDatum.size() - 1, m);
            mHouseAdapter.notifyDataSetChanged();
        } else if (flag == 3) {
            // Flag 3 is the reply from uploadGoodsImg. Its file array holds the stored URLs, which
            // are added before the sentinel just like loaded photos.
            mDatum.addAll(mDatum.size() - 1, JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"file"}).get("file")));
            mHouseAdapter.notifyDataSetChanged();
        } else if (flag == 1) {
            sendMessage(null, "编辑成功！", null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        } else {
            sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The decorate row opens dialog 2, which onCreateDialog builds from the decoration
            // array.
            case R.id.lin_decorate:
                showDialog(2);
                break;
            case R.id.tv_release:
                // A non-null s_rent_type posts a new listing with the local photos as multipart
                // files. Otherwise the edit branch posts the update with flag 1, sending the photo
                // URLs as a JSON array, i_id from the loaded listing and issue_type "1".
                if (getArguments().getString("s_rent_type") != null) {
                    List<String> list = mHouseAdapter.getDatum();
                    // The arrays are one shorter than the list so the null sentinel is never sent,
                    // and each photo goes under the key photo[].
                    RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[list.size() - 1];
                    String[] fileKeys = new String[list.size() - 1];
                    for (int i = 0; i < list.size() - 1; i++) {
                        fileValues[i] = new RequestFileParams.FileParams(list.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
                        fileKeys[i] = "photo[]";
                    }
                    // Room, hall and bathroom fall back to "0". Floors are joined as current,
                    // separator, total, and sex is the tag of the checked radio button.
                    openUrl(Cons.URL.BASE + "/service/rentalhouse/add", new RequestParams(new String[]{"sess_id", "title", "place_info", "room", "hall", "bathroom", "rent", "type", "area", "description", "decoration", "floors", "landlord", "mobile", "sex"}, new String[]{getSessId(), getTextViewText(R.id.et_name), getTextViewText(R.id.et_area), getTextViewText(R.id.et_room, "0"), getTextViewText(R.id.et_hall, "0"), getTextViewText(R.id.et_rest, "0"), getTextViewText(R.id.et_money), getArguments().getString("s_rent_type"), getTextViewText(R.id.et_square), getTextViewText(R.id.et_describe), getTextViewText(R.id.tv_decorate), getTextViewText(R.id.et_no_tier) + File.separator + getTextViewText(R.id.et_all_tier), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_phone_num), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId())}), new RequestFileParams(fileKeys, fileValues));
                } else
                    openUrl(Cons.URL.BASE + "/user/issue/update", new RequestParams(new String[]{"sess_id", "title", "place_info", "room", "hall", "bathroom", "rent", "type", "area", "description", "decoration", "floors", "landlord", "mobile", "sex", "i_id", "issue_type", "photo"}, new String[]{getSessId(), getTextViewText(R.id.et_name), getTextViewText(R.id.et_area), getTextViewText(R.id.et_room, "0"), getTextViewText(R.id.et_hall, "0"), getTextViewText(R.id.et_rest, "0"), getTextViewText(R.id.et_money), type, getTextViewText(R.id.et_square), getTextViewText(R.id.et_describe), getTextViewText(R.id.tv_decorate), getTextViewText(R.id.et_no_tier) + File.separator + getTextViewText(R.id.et_all_tier), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_phone_num), (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()), id, "1", String.valueOf(JsonFormat.decodeJsonArray(mDatum.subList(0, mDatum.size() - 1).toArray()))}), 1);
                break;
            default:
                // Any other registered click offers taking a photo or choosing one from the album,
                // without the nine-photo check that onItemClick makes.
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
                break;
        }
    }

    /**
     * Only dialog 2 is built here; the photo-source dialog is passed ready-made to showDialog(1,
     * ...).
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        String[] array = getResources().getStringArray(R.array.text_array_decorate_degree);
        IOSListDialog builder = new IOSListDialog(getActivity());
        // The "decorate" tag lets onIOSItemClick tell a decoration choice from a photo-source
        // choice, whose dialog has no tag.
        builder.setTag("decorate");
        for (String string : array) {
            builder.addListItem(string, 0);
        }
        builder.setOnIOSItemClickListener(this);
        return builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last grid cell is the add cell.
        if (position == parent.getCount() - 1) {
            // The adapter count includes the sentinel, so 9 photos give a count of 10 and show the
            // limit message instead of the picker.
            if (mHouseAdapter.getCount() - 1 >= 9)
                sendMessage(null, getString(R.string.text_f_max_images, 9), null, MessageHandler.WHAT_TOAST);
            else
                showDialog(1, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(this));
        } else {
            // Other cells open the full-screen viewer on a copy without the sentinel, at the
            // tapped position. It loads from storage for a new listing and over HTTP when editing.
            List<String> datum = ((CommonAdapter) parent.getAdapter()).getDatum();
            List<String> imageData = new ArrayList<>();
            for (int i = 0; i < datum.size() - 1; i++)
                imageData.add(datum.get(i));
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{imageData, "data_list", (getArguments().getString("s_rent_type") != null ? UltimateImageLoaderHelper.LoadType.STORAGE : UltimateImageLoaderHelper.LoadType.HTTP).ordinal(), position}, false);
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request TAKE_PICTURE returns from the camera, which wrote to the path kept in address; new
                // listings keep the local file, editing uploads it at once.
                case UltimateService.TAKE_PICTURE:
                    if (getArguments().getString("s_rent_type") != null)
                        mHouseAdapter.addDatum(0, address);
                    else {
                        List<String> imgData = new ArrayList<>();
                        imgData.add(address);
                        uploadGoodsImg(imgData);
                    }
                    break;
                // For an album result, a new listing adds each picked path at index 0, so the
                // batch lands in reverse order ahead of older photos. Editing uploads the whole
                // batch instead.
                case PhotoAlbumActivity.REQUEST_CODE:
                    if (getArguments().getString("s_rent_type") != null) {
                        List<String> list = data.getStringArrayListExtra("pickImage");
                        for (String path : list)
                            mHouseAdapter.addDatum(0, path);
                    } else
                        uploadGoodsImg(data.getStringArrayListExtra("pickImage"));
                    break;
            }
        }
    }

    /**
     * 图片上传
     */
    private void uploadGoodsImg(List<String> imgData) {
        // Every file goes under the key file[]. The reply arrives as flag 3, and its URLs are then
        // added to the grid.
        String[] fileKeys = new String[imgData.size()];
        RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[imgData.size()];
        for (int i = 0; i < fileKeys.length; i++)
            fileKeys[i] = "file[]";
        for (int i = 0; i < fileKeys.length; i++)
            fileValues[i] = new RequestFileParams.FileParams(imgData.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
        openUrl(Cons.URL.BASE + "/user/issue/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(fileKeys, fileValues), 3);
        sendMessage(null, "正在上传图片,请稍后!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopup, int which) {
        // Only the upload request, flag 3, gets its own progress message.
        if (which == 3)
            progressPopup.setMessage("正在上传,请稍后!");
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // Any item from a dialog without the decorate tag is a photo source, and it is acted on
        // only when ExternalFileHelper.checkSDCard() passes.
        if (tag != null && tag.equals("decorate"))
            setText(R.id.tv_decorate, item.getText());
        else if (ExternalFileHelper.checkSDCard())
            switch (position) {
                case 0:
                    // Position 0 launches the camera on a new timestamp-named png, whose path is
                    // kept in address for onActivityResult.
                    UltimateService.takePictureOnFragment(this, address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The album may pick only the free slots: with 4 photos the count is 5, so up
                    // to 9 - 4 = 5 more.
                    intent.putExtra("i_max_select", 9 - (mHouseAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
    }

    /**
     * Grid adapter over mDatum. The last position draws the add icon, and every other position
     * draws a removable photo.
     */
    private class HouseImageAdapter extends CommonAdapter {

        public HouseImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object data, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 250);
            DelImageView delIv = (DelImageView) holder.getContentView();
            // A position equal to size() - 1 is the sentinel, drawn as the add icon with its
            // delete button hidden.
            if (HouseApplyReleaseFrag.this.mDatum.size() - 1 == position) {
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_pic, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                // New-listing photos are local files, while edit-mode photos are URLs.
                if (getArguments().getString("s_rent_type") != null)
                    holder.setImageViewByAddress(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
                else
                    holder.setImageViewByAddress(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
            }
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Deleting removes the entry at its bound position from the fragment's list
                    // and refreshes the grid so the positions are rebound.
                    HouseApplyReleaseFrag.this.mDatum.remove(position);
                    HouseImageAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
