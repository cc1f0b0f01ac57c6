/*
 * Builds a property-service booking form in which the user picks an address, a service type and a
 * service content that depends on it, a visit time, a free-text note and photos, then sends them
 * all as one multipart request. Network replies come back through onConnComplete, keyed by the
 * `which` code given to openUrl: 1 returns top categories, 2 returns subcategories of the chosen
 * type, 3 answers the submission and 4 returns the default address. Category replies are passed to
 * showDialog as the tag, and onCreateDialog turns them into list dialogs whose listeners store the
 * chosen cateid in serviceTypeId or serviceContentId. The photo grid's list ends with a null
 * placeholder that draws as the add tile, and new photos are inserted at index 0 so the
 * placeholder stays last.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.personal_center.OrderFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself handles the time picker callback, the form's clicks and taps on grid tiles.
 */
public class PropertyServiceFrag extends UltimateNetFrag implements TimePopupWindow.OnTimeSelectListener, View.OnClickListener, AdapterView.OnItemClickListener {

    protected EditText etIndividual;
    protected TextView tvAddress, tvServiceType, tvServiceContent, tvChooseTime;
    /**
     * Epoch milliseconds of the chosen visit time, set only in onTimeSelect; it stays 0 until a
     * time is picked, but submission checks the time text before it reads this field.
     */
    protected long time;
    protected UploadImageAdapter mUploadImageAdapter;
    private TimePopupWindow pwTime;
    /**
     * imagePath is the file the camera is asked to write; the two ids are cateid values taken from
     * the category replies.
     */
    private String imagePath, serviceTypeId, serviceContentId;
    /**
     * Filled only from the address picker's result; the default address reply sets the address
     * text but neither of these.
     */
    protected String phone, consigneename;

    protected class UploadImageAdapter extends CommonAdapter {
        @Override
        public int getCount() {
            // Five photos plus the placeholder make six entries, so the count drops to 5 and the
            // add tile disappears once the grid is full.
            int count = super.getCount();
            return count == 6 ? 5 : count;
        }

        public UploadImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public void convert(final Object data, Holder holder, final int position) {
            DelImageView delIv = (DelImageView) holder.getContentView();
            Compatible.compatSize(delIv, 172);
            // The last visible tile is the placeholder only while the list holds fewer than six
            // entries; with six, position 4 is a real photo.
            if (position == getCount() - 1 && getDatum().size() < 6) {
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(com.solmeza.xbz.R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // The delete button is hidden on the placeholder tile, so only photos can be
                    // removed this way.
                    itemRemove(position);
                }
            });
        }

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(getString(com.solmeza.xbz.R.string.text_property_service));
        setOnFlexibleClickListener();
        setOnClick(this, R.id.lin_add_address_group, R.id.tv_submit_order, R.id.lin_service_type_group, R.id.lin_service_content_group, R.id.tv_choose_time);
        // Request 4 fetches the default address without a loading window, so the form opens with
        // that address filled in.
        openUrl(Cons.URL.BASE + "/main/addrecenter/getDefaultAddress", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 4, false);
        compatTextSize(etIndividual);
        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.lin_temp, R.id.lin_temp1, R.id.tv_submit_order, R.id.lin_temp2}, new int[]{50, 281, 120, 140, 140});
        mCompatible.compatHeight(new int[]{R.id.lin_add_address_group, R.id.lin_service_type_group, R.id.lin_service_content_group}, 146);
        mCompatible.compatHeight(new int[]{R.id.v_temp1, R.id.v_temp2, R.id.v_temp3}, 30);
        Compatible.compatHeight(etIndividual, 295);

        GridView gv = (GridView) findViewById(R.id.gv);
        // A single null entry is the add-photo placeholder, so a fresh grid shows only the add
        // tile.
        List<Object> datum = new ArrayList<>();
        datum.add(null);
        gv.setAdapter(mUploadImageAdapter = new UploadImageAdapter(getActivity(), datum, com.solmeza.xbz.R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
    }

    @Override
    public int setContentView() {
        return com.solmeza.xbz.R.layout.lay_property_service;
    }

    @Override
    public boolean isShowWindow(int flag) {
        // Category lists and the submission, requests 1 to 3, answer true here; other codes fall
        // back to the base rule.
        if (flag == 1 || flag == 2 || flag == 3)
            return true;
        return super.isShowWindow(flag);
    }

    @Override
    public void initView() {
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvServiceType = (TextView) findViewById(R.id.tv_service_type);
        tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
        tvChooseTime = (TextView) findViewById(R.id.tv_choose_time);
        etIndividual = (EditText) findViewById(R.id.et_your_need);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1:
                showDialog(1, null, result);
                break;
            case 2:
                showDialog(2, null, result);
                break;
            case 3:
                sendMessage(null, getString(com.solmeza.xbz.R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"}, new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(com.solmeza.xbz.R.string.text_service_order), 1}, false);
                break;
            case 4:
                // Only the address text is taken from the reply; phone and consignee name stay
                // unset until the picker is used.
                Map<String, Object> map = JsonFormat.formatJson(result, "address");
                setText(tvAddress, map.get("address"));
                break;
        }
    }

    private class OnServiceTypeClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // The tag is the map list stored in onCreateDialog, and list items were built in that
            // same order, so position finds the tapped category's cateid.
            String newTypeId = (String) ((Map) (((List) tag).get(position))).get("cateid");
            // A new type makes the old content choice invalid, so it is cleared; picking the same
            // type again keeps it.
            if (!TextUtils.equals(newTypeId, serviceTypeId)) {
                serviceContentId = null;
                tvServiceContent.setText("");
            }
            serviceTypeId = newTypeId;
            tvServiceType.setText(item.getText());
        }
    }

    private class OnServiceContentClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            serviceContentId = (String) ((Map) (((List) tag).get(position))).get("cateid");
            tvServiceContent.setText(item.getText());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        switch (id) {
            case 1:
                // Both dialogs parse the reply the same way and show cate_name for each entry;
                // they differ only in the listener that receives the choice.
                List<Map<String, Object>> mapList = JsonFormat.formatArray(tag, "cateid", "parentid", "cate_name", "communityid", "zone_id");
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(mapList.get(i).get("cate_name").toString(), 0));
                }
                // The parsed list is kept as the dialog's tag so the listener can map a tapped
                // position back to its cateid.
                return new IOSListDialog(getActivity()).setOnIOSItemClickListener(new OnServiceTypeClickListener()).setIOSListData(data).setTag(mapList);
            case 2:
                mapList = JsonFormat.formatArray(tag, "cateid", "parentid", "cate_name", "communityid", "zone_id");
                data = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(mapList.get(i).get("cate_name").toString(), 0));
                }
                return new IOSListDialog(getActivity()).setOnIOSItemClickListener(new OnServiceContentClickListener()).setIOSListData(data).setTag(mapList);
        }
        return super.onCreateDialog(id, args, tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_add_address_group:
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.lin_service_type_group:
                // The type dialog is fetched once and then reused; the content list is fetched
                // again on every tap because it depends on the current type.
                if (findDialog(1) == null)
                    openUrl(Cons.URL.BASE + "/service/property/topCategory", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                else
                    showDialog(1, null, null);
                break;
            case R.id.lin_service_content_group:
                // Both the shown type text and its id must be present before subcategories can be
                // requested with that cateid.
                if (!TextUtils.isEmpty(tvServiceType.getText()) && !TextUtils.isEmpty(serviceTypeId))
                    openUrl(Cons.URL.BASE + "/service/property/secondCategory", new RequestParams(new String[]{"sess_id", "cateid"}, new String[]{getSessId(), serviceTypeId}), 2);
                else
                    sendMessage(null, getString(com.solmeza.xbz.R.string.text_please_select_service_type_first), null, MessageHandler.WHAT_TOAST);
                break;
            case R.id.tv_choose_time:
                hideInput();
                // The popup is created on first use and reused, and it opens on the current date
                // each time.
                if (pwTime == null) {
                    pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                    pwTime.setOnTimeSelectListener(this);
                }
                pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.tv_submit_order:
                // Checks run in order (time, address, content, then lead time); the first one that
                // fails shows its toast and stops the submission.
                if (TextUtils.isEmpty(tvChooseTime.getText().toString())) {
                    sendMessage(null, getString(com.solmeza.xbz.R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    sendMessage(null, getString(com.solmeza.xbz.R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                if (TextUtils.isEmpty(tvServiceContent.getText())) {
                    sendMessage(null, getString(com.solmeza.xbz.R.string.text_please_select_required_service), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                // 2 * 3600 * 1000 is 7,200,000 ms, so at 10:00 a visit at 11:30 is rejected and
                // one at 12:00 is accepted.
                if (time < System.currentTimeMillis() + 2 * 3600 * 1000L) {
                    sendMessage(null, "预约时间应至少大于当前两小时", null, MessageHandler.WHAT_TOAST);
                    break;
                }
                // The list size minus one leaves out the placeholder, which stays last.
                String[] fileKeys = new String[mUploadImageAdapter.getDatum().size() - 1];
                // With three photos the list holds four entries, so three file slots are sent;
                // with no photos both arrays are empty.
                RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[mUploadImageAdapter.getDatum().size() - 1];
                for (int i = 0; i < fileKeys.length; i++) {
                    fileValues[i] = new RequestFileParams.FileParams(mUploadImageAdapter.getItem(i).toString(), RequestFileParams.DEFAULT_SIZE_KBS);
                }
                for (int i = 0; i < fileKeys.length; i++) {
                    // Every photo goes under the same key, so the server receives them as one
                    // repeated field.
                    fileKeys[i] = "file[]";
                }
                // visit_time is parsed back from the shown text, so it keeps only minute precision
                // and drops the seconds held in time.
                openUrl(Cons.URL.BASE + "/service/property/addAppoint", new RequestParams(new String[]{"sess_id", "cateid", "visit_time", "message", "address"}, new String[]{getSessId(), serviceContentId, DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm") + "", etIndividual.getText().toString(), tvAddress.getText().toString()}), new RequestFileParams(fileKeys, fileValues), 3);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the photos and the address unchanged.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // Inserting at index 0 keeps the placeholder last; imagePath was set when the
                    // camera was launched.
                    mUploadImageAdapter.addDatum(0, imagePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    mUploadImageAdapter.addAllDatum(0, data.getStringArrayListExtra("pickImage"));
                    break;
                case MyAddressFrag.REQUEST_CODE_ADDRESS:
                    if (data != null) {
                        // The picker returns the chosen address as JSON in the "data" extra, from
                        // which the address, phone and consignee name are read.
                        Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), "phone", "consigneename", "address");
                        setText(tvAddress, map.get("address"));
                        phone = map.get("phone").toString();
                        consigneename = map.get("consigneename").toString();
                    }
                    break;
            }
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int flag) {
        // Stored as epoch milliseconds for the two-hour check, while the text field holds the
        // minute-precision form that is sent.
        time = date.getTime();
        tvChooseTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same test as convert, so a tap on the add tile opens the source dialog and any
        // other tap opens the viewer.
        if (position == mUploadImageAdapter.getCount() - 1 && mUploadImageAdapter.getDatum().size() < 6) {
            showDialog(3, new IOSListDialog(getActivity()).addListItem(getString(com.solmeza.xbz.R.string.text_take_photo), 0).addListItem(getString(com.solmeza.xbz.R.string.text_choose_photo), 0).setOnIOSItemClickListener(new UploadImageDialogClickListener()));
        } else {
            ArrayList<Object> data = new ArrayList<>();
            // The placeholder is left out, so the viewer gets only real image paths.
            data.addAll(((UploadImageAdapter) parent.getAdapter()).getDatum().subList(0, mUploadImageAdapter.getDatum().size() - 1));
            // The tapped position is passed unchanged as the starting index, which works because
            // photos occupy positions 0 to n-1 before the placeholder.
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{data, "data_list", UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false);
        }
    }

    private class UploadImageDialogClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            switch (position) {
                case 0:
                    // imagePath is stored before launching so that the TAKE_PICTURE result knows
                    // which file the camera wrote.
                    UltimateService.takePictureOnFragment(PropertyServiceFrag.this, imagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // This branch runs only while the add tile shows, when the count equals the
                    // list size; with two photos the count is 3, so up to 3 more may be picked,
                    // for five in total.
                    intent.putExtra("i_max_select", 5 - (mUploadImageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before the fragment goes so it does not stay attached to a
        // destroyed window.
        if (pwTime != null) {
            pwTime.dismiss();
        }
        super.onDestroy();
    }

}
