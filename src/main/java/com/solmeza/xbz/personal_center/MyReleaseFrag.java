/*
 * Shows the user's own posts, each with an option button that opens a small edit/delete menu.
 * Every network reply comes back through onConnComplete and is routed by its flag: 1 is a delete,
 * 9 is a post-detail fetch for editing, and any other flag is treated as the list load. The menu
 * popup is created once for id 1 and refilled from a Bundle in onPreparePopup before each show.
 * Returning from either editor reloads the list through onActivityResult.
 */
package com.solmeza.xbz.personal_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.service.HouseApplyReleaseFrag;
import com.solmeza.xbz.service.PostMessageFrag;

import java.util.Map;

/**
 * 我的发布
 */
public class MyReleaseFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener
{
    /**
     * Reloads the list whatever the request code or result, so edits made in HouseApplyReleaseFrag
     * or PostMessageFrag appear on return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag)
    {
        switch (flag)
        {
            case 1:
                // tag[0] is the row position that the delete request passed as an extra argument,
                // so only that row is removed from the list.
                itemRemove((Integer) tag[0]);
                break;
            case 2:
                onRefresh();
                break;
            case 9:
                // The detail reply is parsed only to read "type"; the editor receives that type
                // together with the raw JSON string as s_data.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "type", "title", "mobile", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count"});
                // Uses request code 1 so that returning from the editor triggers the reload in
                // onActivityResult.
                startFragmentForResult(new PostMessageFrag().setArgument(new String[]{"s_type", "s_data"}, new Object[]{map.get("type"), result}), 1);
                break;
            default:
                onRefreshComplete();
                insertAllData(JsonFormat.formatArray(result, new String[]{"id", "rentalid", "photo", "title", "rent", "see_count", "invalid", "create_time", "floors", "decoration", "description", "area", "apartment", "place_info", "mobile", "sex", "landlord", "userid", "type", "issue_type", "see_count", "imageurl"}), true);
                break;
        }
    }

    @Override
    public void openUrl()
    {
        openUrl(Cons.URL.BASE + "/user/issue/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void initFlexibleBar()
    {
        setFlexTitle("我的发布");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        super.initEvent(savedInstanceState);
        // Registers this fragment so that a pull-to-refresh calls onRefresh, which re-requests the
        // list.
        setOnRefreshListener(this);
    }

    @Override
    public int getItemViewRes()
    {
        return R.layout.lay_my_release_item;
    }

    @Override
    public void onRefresh()
    {
        openUrl();
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object tag)
    {
        // Popup id 1 is the post menu, sized through compatibleSize(500) by compatibleSize(184);
        // other ids go to the parent.
        return id == 1 ? new ShopMenuPopup(getActivity(), R.layout.lay_shop_menu, Compatible.compatibleSize(500), Compatible.compatibleSize(184), true) : super.onCreatePopup(id, args, tag);
    }

    @Override
    protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object o)
    {
        if (id == 1)
        {
            ShopMenuPopup menuPopup = (ShopMenuPopup) popup;
            // These args come from the Bundle built in convertItem's option click, so the menu
            // acts on the row that was tapped.
            menuPopup.setGoodsId(args.getString("id"));
            menuPopup.setPosition(args.getInt("position"));
            menuPopup.setUser(args.getString("issue_type"));
            TextView v = (TextView) o;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            menuPopup.setTagView(v);
            // Places the menu to the left of the button and one button-height higher; for example,
            // a button at (600, 800) with height 40 and a menu width of 500 gives (90, 760).
            menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - menuPopup.getWidth() - 10, location[1] - v.getHeight());
        }
        else
            super.onPreparePopup(id, popup, args, o);
    }

    /**
     * Menu for one post, holding the post id, row position, issue type and the tapped label;
     * onPreparePopup sets all four before each show.
     */
    class ShopMenuPopup extends UltimatePopupWindow implements View.OnClickListener
    {
        private String mGoodsId;
        private int mPosition;
        private TextView mTv;
        /**
         * Holds the post's issue_type, which decides which editor the edit option opens.
         */
        private String user;

        public ShopMenuPopup(Context context, int resId, int width, int height, boolean focusable)
        {
            super(context, resId, width, height, focusable);
        }

        @Override
        protected void initView()
        {
        }

        @Override
        protected void initEvent()
        {
            setOnClick(this, R.id.lin_edit, R.id.lin_del);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.lin_edit:
                    // Issue type "1" opens HouseApplyReleaseFrag directly in edit mode; other
                    // types first fetch the post detail under flag 9 and edit it in
                    // PostMessageFrag.
                    if (user.equals("1"))
                    {
                        startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s", "s_id", "s_issue_type"}, new Object[]{"1", mGoodsId, user}),
                                1);
                    }
                    else
                        openUrl(Cons.URL.BASE + "/user/issue/issueDetail", new RequestParams(new String[]{"sess_id", "id", "issue_type"}, new String[]{getSessId(), mGoodsId, user}), 9);
                    break;
                case R.id.lin_del:
                    // Sends mPosition as the tag so that the flag 1 reply can remove the matching
                    // row.
                    openUrl(Cons.URL.BASE + "/user/issue/delete", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), mGoodsId}), 1, mPosition);
                    break;
            }
            // The menu closes after either choice, which runs onDismiss and restores the option
            // label.
            dismiss();
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setGoodsId(String id)
        {
            mGoodsId = id;
        }

        public void setPosition(int position)
        {
            mPosition = position;
        }

        public void setTagView(TextView tv)
        {
            mTv = tv;
        }

        @Override
        public void onDismiss()
        {
            super.onDismiss();
            // Puts back the "more" label that the option click swapped out while the menu was
            // open.
            mTv.setText(R.string.text_ic_more_operation);
        }
    }

    @Override
    public void convertItem(Object data, final UltimateRecycleHolder holder, final int position)
    {
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 236);
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setImageViewByAddress(map.get("imageurl"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_name, map.get("title"));
        // Passes create_time to formatUnixDate and shows only month and day after the "发布于"
        // prefix.
        holder.setText(R.id.tv_time, "发布于" + DateFormat.formatUnixDate(Long.valueOf(map.get("create_time").toString()), "MM-dd"));
        holder.setText(R.id.tv_browse, map.get("see_count"));
        holder.setOnClickListener(R.id.tv_option, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((TextView) v).setText(R.string.text_ic_bg_scan);
                Bundle bundle = new Bundle();
                bundle.putString("id", map.get("id").toString());
                // Reads the holder's current layout position at click time, not the position
                // captured at bind time, which can be stale after earlier rows have been removed.
                bundle.putInt("position", holder.getLayoutPosition());
                bundle.putString("issue_type", map.get("issue_type").toString());
                showPopupWindow(1, bundle, v);
            }
        });
    }
}
