/*
 * Shows a paged feed of posts (tweets) in a recycler list, with an inline comment bar under it,
 * and lets the user like, comment on, reply to and delete posts. openUrl loads the first page and
 * loadMore loads the next one, using the id of the last post received. Every response comes back
 * through onConnComplete, keyed by a request code: 2 is a like toggle, 3 is a posted comment, 4 is
 * a deletion, and any other code except 1 is a feed page. convertItem binds each row and puts that
 * row's views and data map into a DynamicInfo. Popup actions and comment clicks send that
 * DynamicInfo with their request, so the response can update the row in place.
 */
package com.solmeza.xbz.neighbor.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.neighbor.SocialActivity;
import com.solmeza.xbz.neighbor.friends.ChatFriendInfoFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for input resizes, popup actions, the delete dialog, load-more,
 * scrolling and pull refresh. Those events are all handled here against the shared fields below.
 */
public class DynamicFrag extends UltimateMaterialRecyclerFrag implements ResizeLayout.OnResizeListener,
        ActionPopupWindow.OnActionItemClickListener, IOSAlertDialog.OnIOSAlertClickListener,
        UltimateRecyclerView.OnLoadMoreListener, ObservableScrollViewCallbacks, OnRefreshListener {
    /**
     * The comment input bar. OnResize uses its size changes to decide when to close the input.
     */
    private ResizeLayout linReview;
    private EditText etReview;
    private TextView tvSubmit;
    /**
     * The last bottom coordinate reported by OnResize. It is reset to mScreenHeight whenever the
     * input is hidden, so the next comparison starts from the full screen height.
     */
    private int bottom;
    /**
     * The user whose posts are listed. It is sent as user_id in both feed requests. When it is
     * non-empty, the flexible title bar is shown.
     */
    private String mDesignatedUserId;
    /**
     * Created on first use in showActionPopup and reused after that, so one listener registration
     * serves every row.
     */
    private ActionPopupWindow actionPopupWindow;
    /**
     * The tweetid of the last post in the most recent non-empty page. loadMore sends it as
     * nowTweetid. An empty page leaves the previous value in place.
     */
    private String newTweetId;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public boolean getFlexibleVisibility() {
        // Sets mDesignatedUserId as a side effect. initFlexibleBar and both feed requests read
        // that field, so they depend on this having run first.
        mDesignatedUserId = getArgument("s_user_id").get("s_user_id").toString();
        return !TextUtils.isEmpty(mDesignatedUserId);
    }

    @Override
    public View setCustomContentView() {
        // Stacks the list above the input bar in a vertical layout. The input bar stays at the
        // bottom and does not overlap the list.
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);

        // 动态列表
        View lv = LayoutInflater.from(getActivity())
                .inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // A height of 0 with weight 1 lets the list take all the height the input bar leaves free.
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(lv);

        // The input layout is inflated as a ResizeLayout so that initEvent can register OnResize
        // on it.
        linReview = (ResizeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lay_input, null);
        lin.addView(linReview);
        etReview = (EditText) linReview.findViewById(R.id.et_review);
        tvSubmit = (TextView) linReview.findViewById(R.id.tv_submit);

        return lin;
    }

    @Override
    public void initFlexibleBar() {
        // Only a specific user's feed gets a clickable title, made from the s_nickname argument
        // joined to the dynamic label.
        if (!TextUtils.isEmpty(mDesignatedUserId)) {
            setOnFlexibleClickListener();
            setFlexTitle(UltimateUtils.getString(getArgument("s_nickname").get("s_nickname")) + "的"
                    + getString(R.string.text_dynamic));
        }
    }

    @Override
    public void onRightClickListener() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        setOnLoadMoreListener(this);
        Relevance.relevanceView(etReview, tvSubmit);
        linReview.setOnResizeListener(this);

        // Replaces the recycler's floating button with a custom view. That view's click opens the
        // post screen for a result.
        getUltimateRecycler().setFloatingButtonRes(R.layout.lay_dynamic_floating);
        getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ApplyDynamicFrag.REQUEST_CODE is matched in onActivityResult, where a successful post triggers
                // an auto refresh.
                startActivityForResult(SocialActivity.class, new
                        String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{
                        "key_ultimate_frag_jump",
                        ApplyDynamicFrag.class}, ApplyDynamicFrag.REQUEST_CODE);
            }
        });

        setOnRefreshListener(this);
        setScrollViewCallbacks(this);

        // Starting at the screen height means the first resize report, which is smaller, records a
        // new bottom instead of closing the input.
        bottom = mScreenHeight;
        compatTextSize(etReview);
    }

    @Override
    public void openUrl() {
        // First-page request. It uses way "up" and no cursor, and onConnComplete's default branch
        // handles the response.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/index",
                new RequestParams(new String[]{"sess_id", "way", "user_id"},
                        new String[]{getSessId(), "up", mDesignatedUserId}), false);
    }

    @Override
    public void onConnComplete(String content, int position, Object[] obj) {
        // Selects on the request code. Case 1 does nothing. Codes 2 and 3 update one row in place.
        // Code 4 removes a row. Any other code parses a feed page.
        switch (position) {
            case 1:
                break;
            default:
                // Each feed entry is split into its tweet, reply and top JSON parts. convertItem
                // parses these again when it binds the row.
                List<Map<String, Object>> list = JsonFormat.formatArray(content,
                        new String[]{"tweet", "reply", "top"});
                // Takes the cursor from the last entry. With a page of 10 entries, the tweetid
                // inside entry 9's tweet JSON becomes newTweetId.
                if (list.size() > 0) {
                    newTweetId = JsonFormat.formatJson(list.get(list.size() - 1)
                            .get("tweet"), new String[]{"tweetid"}).get("tweetid").toString();
                }

                // A pull refresh first ends the refresh indicator, then passes the list with the
                // true flag. A load-more page goes through the one-argument form.
                if (isRefresh()) {
                    onRefreshComplete();
                    insertAllData(list, true);
                } else {
                    insertAllData(list);
                }
                break;
            case 2:
            case 3:
                // Codes 2 and 3 need the DynamicInfo their request was sent with. Without it there
                // is no row to update.
                if (!(obj[0] instanceof DynamicInfo)) return;
                DynamicInfo info = (DynamicInfo) obj[0];
                LinearLayout linPraiseGroup = info.linPraiseGroup;
                LinearLayout linDynamic = info.linDynamic;
                ImageView ivImg = info.ivImg;
                View vTemp = info.vTemp;
                Map<String, Object> map = info.map;
                switch (position) {
                    case 2:
                        Map<String, Object> m = JsonFormat.formatJson(content,
                                new String[]{"nowTopnumber", "nowIs_top"});
                        TextView tvIcPraise = (TextView) linPraiseGroup.getChildAt(0);
                        TextView top = (TextView) linPraiseGroup.getChildAt(1);

                        // An is_top value of "0" means the user no longer likes the post, so the
                        // hollow grey icon is shown. Any other value shows the filled blue icon.
                        if (m.get("nowIs_top").equals("0")) {
                            tvIcPraise.setText(R.string.text_ic_praise_hollow);
                            tvIcPraise.setTextColor(getResources().getColor(R.color.c_999999));
                        } else {
                            tvIcPraise.setText(R.string.text_ic_praise);
                            tvIcPraise.setTextColor(getResources().getColor(R.color.c_18b4ed));
                        }
                        Object nowTopnumber = m.get("nowTopnumber");
                        top.setText(getString(R.string.text_f_feel_great, nowTopnumber));
                        // Writes the new count and state back into the row's top JSON. A later
                        // rebind, and the popup's like/cancel choice, will then see the change
                        // without reloading.
                        Map<String, Object> topMap = JsonFormat.formatJson(map.get("top"),
                                new String[]{"number", "is_top"});
                        topMap.put("number", nowTopnumber);
                        topMap.put("is_top", m.get("nowIs_top"));
                        map.put("top", JsonFormat.decodeJsonObject(topMap));
                        break;
                    case 3:
                        CommonAdapter adapter = info.adapter;
                        Map<String, Object> comment = JsonFormat.formatJson(content,
                                new String[]{"reply", "tweetid"});
                        // Only a non-empty reply replaces the row's reply JSON. Its items then get
                        // the same row tags that convertItem adds, so replies to the new comments
                        // can update this row too.
                        if (!UltimateUtils.isEmpty(comment.get("reply"))) {
                            map.put("reply", comment.get("reply"));
                            Map<String, Object> formatJson = JsonFormat.formatJson(map.get("reply"),
                                    new String[]{"items"});
                            List<Map<String, Object>> formatArray = JsonFormat.formatArray(
                                    formatJson.get("items"),
                                    new String[]{"replyid", "create_time", "userid",
                                            "content", "referid", "reply_nickname", "reply_photo",
                                            "to_nickname", "to_photo"});
                            for (Map<String, Object> map1 : formatArray) {
                                map1.put("tweetId", info.tweetId);
                                map1.put("positionData", map);
                                map1.put("vTemp", vTemp);
                                map1.put("linDynamic", linDynamic);
                                map1.put("linPraise", linPraiseGroup);
                                map1.put("ivImg", ivImg);
                            }
                            // Swaps the row's comment list for the fresh items. The 6-row cap in
                            // DynamicCommentAdapter still applies.
                            adapter.resetData(formatArray);
                        }
                        break;
                }

                // Same visibility rules as in convertItem, applied to the views held in
                // DynamicInfo. Because && binds tighter than ||, the section shows when the like
                // count is above 0 or the reply is non-empty.
                Map<String, Object> topMap = JsonFormat.formatJson(map.get("top"), new
                        String[]{"number", "is_top"});
                if (!UltimateUtils.isEmpty(map.get("top")) &&
                        Integer.valueOf(topMap.get("number").toString()) > 0 ||
                        !UltimateUtils.isEmpty(map.get("reply"))) {
                    linDynamic.setVisibility(View.VISIBLE);

                    // 拉抻线
                    Compatible.compatSize(ivImg, 36, 22);

                    // The divider shows only when both likes and replies are present. With 3 likes
                    // and no replies it is hidden.
                    if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(topMap.get("number").toString
                            ()) > 0) {
                        if (UltimateUtils.isEmpty(map.get("reply"))) {
                            vTemp.setVisibility(View.GONE);
                        } else {
                            vTemp.setVisibility(View.VISIBLE);
                        }
                    } else {
                        vTemp.setVisibility(View.GONE);
                    }

                    // 点赞区域
                    if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(topMap.get("number")
                            .toString()) > 0) {
                        linPraiseGroup.setVisibility(View.VISIBLE);
                    } else {
                        linPraiseGroup.setVisibility(View.GONE);
                    }
                } else {
                    // Neither likes nor replies, for example a count of 0 and an empty reply, so
                    // the whole section and the like row are hidden.
                    linDynamic.setVisibility(View.GONE);
                    linPraiseGroup.setVisibility(View.GONE);
                }
                break;
            case 4:
                // obj[0] is the row position that onIOSClick passed with the delete request.
                itemRemove((Integer) obj[0]);
                break;
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_dynamic_item;
    }

    /**
     * A successful post triggers a full refresh. A detail screen that returns OK removes the row
     * at its returned position, which defaults to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ApplyDynamicFrag.REQUEST_CODE is the post-tweet screen; DynamicDetailsFrag.REQUEST_CODE is the detail screen, which returns the position of a
        // tweet deleted there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ApplyDynamicFrag.REQUEST_CODE:
                    autoRefresh();
                    break;
                case DynamicDetailsFrag.REQUEST_CODE:
                    itemRemove(data.getIntExtra("position", 0));
                    break;
            }
        } else if (requestCode == DynamicDetailsFrag.REQUEST_CODE) {
            openUrl();
        }
    }

    /**
     * Opens the input for one comment target. A null or empty nickname gives the plain comment
     * hint; otherwise the hint names the user being replied to. The main navigation is hidden
     * while the bar is open.
     */
    private void showInput(final String nickname, final String type, final String replyId, final String
            tweetId, final String userId, final String referId, final Object obj) {
        InputHelper.showInputTextNull(etReview);
        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }

        linReview.setVisibility(View.VISIBLE);
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setNavigationVisibility(View.GONE);
        // The listener is replaced on every call, so submit always posts to the target of the most
        // recent showInput. Type "one" is a comment on the post and "two" is a reply.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 3 returns obj, the row's DynamicInfo, to onConnComplete so that the comment
                // list updates in place.
                openUrl(Cons.URL.BASE + "/sns/tweetTwo/speakTweet",
                        new RequestParams(new String[]{"sess_id", "type", "replyid", "tweetid", "userid", "content", "referid"},
                                new String[]{getSessId(), type, replyId, tweetId, userId, etReview.getText().toString(), referId}), 3, new Object[]{obj});
                hideInput();
            }
        });
    }

    @Override
    public void hideInput() {
        // Acts only while etReview's input is active, so repeated calls from scrolling or
        // refreshing do nothing.
        if (InputHelper.isActive(etReview)) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setNavigationVisibility(View.VISIBLE);
            if (linReview != null) linReview.setVisibility(View.GONE);
            // Resets the baseline so the next resize after reopening is measured from the full
            // screen height.
            bottom = mScreenHeight;
            InputHelper.hideInput(etReview);
        }
    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        // A larger bottom than last time means the input layout grew downward, and the input is
        // closed. For example, going from 1100 to 1800 hides it.
        if (bottom < b) hideInput();
        bottom = b;
    }

    @Override
    public void onRefresh() {
        // A refresh closes any open popup and input, because their rows are about to be replaced.
        dismissActionPopup();
        hideInput();
        openUrl();
    }

    /**
     * Each call rebuilds the reused popup with new action pairs. The tag carries the row's
     * DynamicInfo back to onActionItemClick.
     */
    private void showActionPopup(View view, Object tag, String[]... str) {
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.setTag(tag);
        actionPopupWindow.show(view);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Every dialog id produces the same delete confirmation, with this fragment as its button
        // listener.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_dynamic))
                .setOnIOSAlertClickListener(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
        // Copies the tweetId and position from the bundle built by the row's delete click onto the
        // dialog. onIOSClick receives them back as tag and i.
        alertDialog.setTag(args.getString("tweetId"))
                .setFlag(args.getInt("position"));
    }

    @Override
    public void onIOSClick(View view, Object tag, int i) {
        // Only the positive button deletes. The tweet id is sent, and the position travels as the
        // extra that code 4 reads.
        if (view.getId() == R.id.tv_positive) {
            openUrl(Cons.URL.BASE + "/sns/tweet/deleteTweet",
                    new RequestParams(new String[]{"sess_id", "tweetid"},
                            new String[]{getSessId(), tag.toString()}), 4, i);
        }
    }

    private void dismissActionPopup() {
        if (actionPopupWindow != null && actionPopupWindow.isShowing()) {
            actionPopupWindow.dismiss();
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int position, Object tag, int
            flag) {
        // info.map is the row's live data map, so the like state read below includes earlier
        // in-place updates.
        dismissActionPopup();
        DynamicInfo info = (DynamicInfo) tag;
        switch (position) {
            case 0:
                Map<String, Object> dynamic = JsonFormat.formatJson(info.map.get("top"), new
                        String[]{"number", "is_top"});
                // A post the user already likes ("1") gets deleteTop, and anything else gets
                // pointTop. Both use code 2, so the response updates the like row.
                if (dynamic.containsKey("is_top") && dynamic.get("is_top").equals("1")) {
                    openUrl(Cons.URL.BASE + "/sns/tweet/deleteTop",
                            new RequestParams(new String[]{"sess_id", "tweetid"},
                                    new String[]{getSessId(), info.tweetId}), 2, info);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/tweet/pointTop",
                            new RequestParams(new String[]{"sess_id", "tweetid"},
                                    new String[]{getSessId(), info.tweetId}), 2, info);
                }
                break;
            case 1:
                Map<String, Object> tweet = JsonFormat.formatJson(info.map.get("tweet"),
                        new String[]{"userid"});
                // A top-level comment: no nickname, and empty reply and refer ids, addressed to
                // the post's author.
                showInput(null, "one", "", info.tweetId, tweet.get("userid").toString(), "", info);
                // Calls update on the popup that was just dismissed above.
                actionPopupWindow.update();
                break;
        }
    }

    @Override
    public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
        showOnLoadMore();

        // The next-page request uses way "down" from the newTweetId cursor. The response takes
        // onConnComplete's default branch and is appended.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/index", new RequestParams(new String[]{"sess_id", "way", "nowTweetid", "user_id"},
                new String[]{getSessId(), "down", newTweetId, mDesignatedUserId}), false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Any scroll closes the popup and the input, since their anchors may have moved off
        // screen.
        dismissActionPopup();
        hideInput();
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {

    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {

        // 头像
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);

        final Map<String, Object> map = (Map<String, Object>) item;
        // The tweet JSON is parsed once per bind, and the listeners below capture it along with
        // map.
        final Map<String, Object> tweet = JsonFormat.formatJson(map.get("tweet"), new String[]{
                "mobile", "tweetid", "content", "referid", "create_time", "userid",
                "deleted", "nickname", "photo", "by_me"
        });
        holder.getView(R.id.iv_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the author's profile, keyed by the author's mobile number.
                startActivity(SocialActivity.class, new String[]{
                        "what_ultimate_key", "ultimate_jump_class", "s_mobile"
                }, new Object[]{
                        "key_ultimate_frag_jump",
                        ChatFriendInfoFrag.class,
                        tweet.get("mobile")
                }, false);
            }
        });
        // Captured by the delete, popup and detail listeners of this row.
        final String tweetId = tweet.get("tweetid").toString();
        Map<String, Object> content = JsonFormat.formatJson(tweet.get("content"), new
                String[]{"text", "images"});
        holder.setText(R.id.tv_nickname, tweet.get("nickname"));
        // create_time is in seconds and is converted to milliseconds, so 60 becomes 60000.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(tweet.get(
                "create_time").toString()) * 1000));
        holder.setImageViewByAddress(tweet.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);

        if (isEmpty(content.get("text"))) {
            holder.setVisibility(R.id.tv_dynamic, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_dynamic, View.VISIBLE);
            holder.setText(R.id.tv_dynamic, content.get("text"));
        }

        // Only posts marked by_me "1" get a delete button. Others use INVISIBLE rather than GONE,
        // which keeps the row layout the same.
        if (tweet.get("by_me").equals("1")) {
            holder.setVisibility(R.id.tv_delete, View.VISIBLE);
            holder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tweetId", tweetId);
                    // The position is read when the button is clicked rather than when the row is
                    // bound, so rows shifted by earlier removals still delete the right item.
                    bundle.putInt("position", holder.getLayoutPosition());
                    showDialog(1, bundle, null);
                }
            });
        } else {
            holder.setVisibility(R.id.tv_delete, View.INVISIBLE);
        }

        if (!UltimateUtils.isEmpty(content.get("images"))) {
            GridView gv = (GridView) holder.getView(R.id.gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image viewer with the adapter's full image list and the index that
                    // was tapped.
                    startActivity(DisplayImageActivity.class,
                            new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((DynamicImageAdapter) parent.getAdapter()).getDatum(),
                                    "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            // A new grid adapter is built on every bind from the images array.
            gv.setAdapter(new DynamicImageAdapter(getActivity(), JsonFormat.formatArray(
                    content.get("images")), R.layout.lay_simple_imageview));
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }

        Map<String, Object> mTop = JsonFormat.formatJson(map.get("top"), new String[]{"number", "is_top"});
        // Same rule as in onConnComplete: show the section if the like count is above 0 or there
        // are replies. With no likes and replies present, the section shows but the like row stays
        // hidden.
        if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(mTop.get("number").toString()) > 0 ||
                !UltimateUtils.isEmpty(map.get("reply"))) {
            holder.setVisibility(R.id.lin_dynamic, View.VISIBLE);

            // 拉抻线
            Compatible.compatSize(holder.getView(R.id.iv_img), 36, 22);

            if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(mTop.get("number").toString()) > 0) {
                if (UltimateUtils.isEmpty(map.get("reply"))) {
                    holder.setVisibility(R.id.v_temp, View.GONE);
                } else {
                    holder.setVisibility(R.id.v_temp, View.VISIBLE);
                }
            } else {
                holder.setVisibility(R.id.v_temp, View.GONE);
            }

            // 回复
            List<Map<String, Object>> items =
                    JsonFormat.formatArray(JsonFormat.formatJson(map.get("reply"),
                            new String[]{"items"}).get("items"),
                            new String[]{
                                    "replyid", "create_time", "userid",
                                    "content", "referid", "reply_nickname",
                                    "reply_photo", "to_nickname", "to_photo"});
            // Tags each reply with the post id, the row map and the row's views.
            // DynamicCommentAdapter needs these to build a DynamicInfo when a reply is clicked.
            for (Map<String, Object> reviewItem : items) {
                reviewItem.put("tweetId", tweetId);
                reviewItem.put("positionData", map);
                reviewItem.put("vTemp", holder.getView(R.id.v_temp));
                reviewItem.put("linDynamic", holder.getView(R.id.lin_dynamic));
                reviewItem.put("linPraise", holder.getView(R.id.lin_praise));
                reviewItem.put("ivImg", holder.getView(R.id.iv_img));
            }
            ((ListView) holder.getView(R.id.lv)).setAdapter(new DynamicCommentAdapter(
                    getActivity(), items, R.layout.lay_dynamic_comment_item));

            // 点赞区域
            if (!UltimateUtils.isEmpty(map.get("top")) && Integer.valueOf(mTop.get("number").toString()) > 0) {
                holder.setVisibility(R.id.lin_praise, View.VISIBLE);
                Object number = mTop.get("number");
                holder.setText(R.id.tv_praise_count, getString(R.string.text_f_feel_great,
                        number));
                // A value of "1" means the current user likes the post, shown with the filled blue
                // icon.
                if (mTop.get("is_top").equals("1")) {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_18b4ed));
                } else {
                    holder.setText(R.id.tv_ic_praise, getString(R.string.text_ic_praise_hollow));
                    holder.setTextColor(R.id.tv_ic_praise, getResources().getColor(R.color.c_999999));
                }
            } else {
                holder.setVisibility(R.id.lin_praise, View.GONE);
            }
        } else {
            ((ListView) holder.getView(R.id.lv)).setAdapter(new DynamicCommentAdapter(
                    getActivity(), new ArrayList<Map<String, Object>>(), R.layout.lay_dynamic_comment_item));
            // The comment list was reset to an empty adapter just above, so a recycled row shows
            // no comments from the previous post.
            holder.setVisibility(R.id.lin_dynamic, View.GONE);
        }

        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two icon/label pairs for the popup: first like or cancel, then comment.
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);

                Map<String, Object> top = JsonFormat.formatJson(map.get("top"), new
                        String[]{"number", "is_top"});
                // Read from map at click time, so a like toggled in place since binding picks the
                // correct label.
                if (top.containsKey("is_top") && top.get("is_top").equals("1")) {
                    str[0][1] = getString(android.R.string.cancel);
                } else {
                    str[0][1] = getString(R.string.text_praise);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                // Packs this row's current comment adapter and views so the later response can
                // update them without a rebind.
                showActionPopup(v, new DynamicInfo(tweetId, (CommonAdapter) ((ListView) holder.getView(R.id
                        .lv)).getAdapter(), (LinearLayout) holder.getView(R.id.lin_praise), (LinearLayout) holder.getView(R.id
                        .lin_dynamic), holder.getView(R.id.v_temp), (ImageView) holder.getView(R.id.iv_img), map), str);
            }
        });

        // The text, the lin_temp area and the nickname all open the post's detail screen.
        holder.getView(R.id.tv_dynamic).setOnClickListener(new JumpDynamicDetailListener(tweetId, holder));
        holder.getView(R.id.lin_temp).setOnClickListener(new JumpDynamicDetailListener(tweetId,
                holder));
        holder.getView(R.id.tv_nickname).setOnClickListener(new JumpDynamicDetailListener(tweetId,
                holder));
    }

    @Override
    public void onDestroy() {
        if (actionPopupWindow != null) {
            // Dismisses the reused popup before the fragment is destroyed.
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the tweet detail with DynamicDetailsFrag.REQUEST_CODE; the position lets a deletion there remove the
     * right row on return.
     */
    class JumpDynamicDetailListener implements View.OnClickListener {

        private final String mTweetId;
        private final UltimateRecycleHolder mHolder;

        public JumpDynamicDetailListener(String tweetId, UltimateRecycleHolder holder) {
            mTweetId = tweetId;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // When there is a parent fragment, the detail is started through it; otherwise through
            // this fragment. The position is passed as a string.
            hideInput();
            (getParentFragment() == null ? DynamicFrag.this : (UltimateFragment) getParentFragment()).startFragmentForResult(new
                    DynamicDetailsFrag().setArgument(new String[]{"s_id", "s_position"},
                    new Object[]{mTweetId, String.valueOf(mHolder
                            .getLayoutPosition())}), DynamicDetailsFrag.REQUEST_CODE);
        }
    }

    /**
     * Holds one row's post id, comment adapter, like row, section container, divider, image view
     * and data map. It travels as the extra on like and comment requests.
     */
    private class DynamicInfo {
        private final CommonAdapter adapter;
        private final LinearLayout linPraiseGroup;
        private final String tweetId;
        private final LinearLayout linDynamic;
        private final View vTemp;
        private final Map<String, Object> map;
        private final ImageView ivImg;

        public DynamicInfo(String tId, CommonAdapter ada, LinearLayout linPraise,
                           LinearLayout linDynamic, View vTemp, ImageView ivImg, Map<String,
                Object> map) {
            this.linDynamic = linDynamic;
            tweetId = tId;
            adapter = ada;
            linPraiseGroup = linPraise;
            this.vTemp = vTemp;
            this.map = map;
            this.ivImg = ivImg;
        }
    }

    private class DynamicCommentAdapter extends CommonAdapter {
        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public int getCount() {
            // Shows at most 6 comments. A post with 10 replies lists the first 6.
            return getDatum().size() > 6 ? 6 : getDatum().size();
        }

        /**
         * Builds "nickname: content", or "nickname <reply label> target: content" when referid is
         * set. Both names are coloured. With an empty nickname, the first span covers zero
         * characters.
         */
        @Override
        public void convert(final Object item, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            StringBuffer sb = new StringBuffer();
            String nickname = UltimateUtils.isEmpty(map.get("reply_nickname")) ? "" : map.get("reply_nickname").toString();
            String beNickname = null;
            String content = ": " + map.get("content").toString();
            sb.append(nickname);

            // A non-empty referid marks a reply to another comment, which adds the target's
            // nickname.
            boolean isEmpty = UltimateUtils.isEmpty(map.get("referid"));
            if (!isEmpty) {
                sb.append(" ").append(getString(R.string.text_reply));
                beNickname = UltimateUtils.isEmpty(map.get("to_nickname")) ? "" : map.get("to_nickname").toString();
                sb.append(beNickname);
            }
            sb.append(content);
            SpannableStringBuilder ss = new SpannableStringBuilder(sb);
            // SPAN_EXCLUSIVE_INCLUSIVE and SPAN_EXCLUSIVE_EXCLUSIVE spans, both
            // colouring a name.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0,
                    nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (!isEmpty) {
                // Finds the first occurrence of the target's nickname in the built text and
                // colours that range.
                int index = sb.indexOf(beNickname);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)),
                        index, index + beNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ((TextView) holder.getContentView()).setText(ss);

            final String s = nickname;
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click starts a type "two" reply to this comment. It rebuilds DynamicInfo
                    // from the tags added at bind time, so the response resets this same adapter.
                    showInput(s, "two",
                            map.get("replyid").toString(),
                            map.get("tweetId").toString(),
                            map.get("userid").toString(),
                            map.get("referid").toString(),
                            new DynamicInfo(map.get("tweetId").toString(), DynamicCommentAdapter.this,
                                    (LinearLayout) map.get("linPraise"), (LinearLayout) map.get("linDynamic"),
                                    (View) map.get("vTemp"), (ImageView) map.get("ivImg"), (Map<String, Object>) map.get
                                    ("positionData")));
                }
            });
        }
    }

    /**
     * Loads post images into the grid cells. The size depends on how many images the post has.
     */
    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView view = (ImageView) holder.getContentView();
            // Several images get fixed squares of 270 × mScreenScale; at a scale of 1.5 that is
            // 405 px per side. A single image wraps its content, keeping its aspect ratio, with a
            // minimum of 100 × 200 scaled.
            if (getCount() > 1) {
                view.setAdjustViewBounds(false);
                view.setLayoutParams(new AbsListView.LayoutParams((int) (mScreenScale * 270), (int) (mScreenScale * 270)));
            } else {
                view.setAdjustViewBounds(true);
                view.setMinimumHeight((int) (200 * mScreenScale));
                view.setMinimumWidth((int) (100 * mScreenScale));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(item, view, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }
}
