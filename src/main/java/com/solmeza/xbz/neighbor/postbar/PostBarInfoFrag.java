/*
 * Shows one forum's posts: a pinned-post list as the scrolling header, a post list that pages by
 * post id, and a publish button below it. Every server call passes a request code that
 * onConnComplete switches on: 0 or any unknown code for list pages, 1 for joining or leaving the
 * forum, 2 for deleting a post, 3 for praising and 4 for unpraising. Row maps from the server are
 * edited in place after praise, detail-screen or delete results, so convertItem always binds from
 * current data. mBottomPostId, isAttention and mTopDatum are shared between the request methods
 * and the response handlers.
 */
package com.solmeza.xbz.neighbor.postbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.UnSlipListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能:【邻里圈】贴吧界面
 */
public class PostBarInfoFrag extends UltimateMaterialRecyclerFrag
        implements OnRefreshListener, AdapterView.OnItemClickListener,
        View.OnClickListener, ActionPopupWindow.OnActionItemClickListener, IOSAlertDialog.OnIOSAlertClickListener,
        UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    public static final int REQUEST_CODE = 11;
    private String name;
    private String forumId;

    private UltimateMaterialRecyclerView lv;
    private UltimateRecycleAdapter adapter;
    private CommonAdapter topAdapter;
    private ListView lvTop;
    /**
     * 帖子底部的ID，每次加载更多传入的ID！
     */
    private String mBottomPostId;
    /**
     * Chooses the title-bar right text and what a right click does. It starts from the s_attention
     * argument and is later replaced by the server's is_add value.
     */
    private boolean isAttention;
    private ActionPopupWindow actionPopupWindow;
    /**
     * Backs the pinned-post adapter; a failed page request clears it so the header empties.
     */
    private List mTopDatum;

    @Override
    @TargetApi(value = 9)
    public void initEvent(Bundle savedInstanceState) {
        // The base setup runs first; the recycler view and adapter are then fetched from it.
        super.initEvent(savedInstanceState);
        lv = getUltimateRecycler();
        adapter = getAdapter();
        lv.setOnRefreshListener(this);

        // 修改分割线
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        // The current decoration is removed before the custom one is added, so rows never get two
        // dividers.
        lv.addItemDecoration(new CustomItemDecoration(getActivity(), 1, 13, getResources().getColor(R.color.c_f5f5f5)));

        //添加TopHead
        lvTop = new UnSlipListView(getActivity());
        lvTop.setVerticalScrollBarEnabled(false);
        lvTop.setPadding((int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13), 0);
        lvTop.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvTop.setBackgroundColor(Color.WHITE);
        mTopDatum = new ArrayList<>();
        // Pinned rows are bound by PostBarTopAdapter, and their clicks reach the AdapterView
        // onItemClick below.
        lvTop.setAdapter(topAdapter = new PostBarTopAdapter(getActivity(), mTopDatum, R.layout.lay_post_bar_top_item));
        lvTop.setOnItemClickListener(this);
        // The pinned list is attached as the recycler's parallax header, so it scrolls together
        // with the posts.
        lv.setParallaxHeader(lvTop);
        /*事件*/
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void initFlexibleBar() {

        Map<String, Object> argument = getArgument(new String[]{"s_id", "s_name", "s_attention"});
        forumId = argument.get("s_id").toString();
        name = argument.get("s_name").toString();
        // The forum counts as followed only when s_attention equals the string "1"; any other
        // value means not followed.
        isAttention = argument.get("s_attention").equals("1");
        if (isAttention) {
            setFlexRightText(getString(R.string.text_cancel_attention));
        } else {
            setFlexRightText(getString(R.string.text_attention));
        }
        setOnFlexibleClickListener();
        setFlexTitle(name);
    }

    @Override
    public int setContentView() {
        // The layout is built in code by setCustomContentView, not inflated from a resource id.
        return 0;
    }

    @Override
    public View setCustomContentView() {
        // Vertical layout with the recycler on top and the publish button pinned below it.
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View lv = inflater.inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // A height of 0 with weight 1 lets the recycler take all the height the button leaves.
        lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(lv);

        TextView tv = new TextView(getActivity());
        // Clicking the button calls onClick, which opens the publish screen.
        tv.setOnClickListener(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, (int) ScreenInfo.dip2Px(15), 0, (int) ScreenInfo.dip2Px(15));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
        tv.setText(R.string.text_publish_topic);

        lin.addView(tv);
        return lin;
    }

    @Override
    public void openUrl() {
        // Loads the first page for this forum with no minpostid cursor. Its response falls into
        // the default branch of onConnComplete.
        openUrl(Cons.URL.BASE + "/sns/forum/index",
                new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}));
    }

    @Override
    public void onRightClickListener() {
        // Leaving a followed forum needs confirmation through DIALOG_LEAVE_FORUM. Joining is sent
        // at once as request 1, and isShowWindow returns true for 1.
        if (isAttention) {
            showDialog(DIALOG_LEAVE_FORUM, null, null);
        } else {
            openUrl(Cons.URL.BASE + "/sns/forum/addForum",
                    new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}), 1);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page. The default branch of onConnComplete then
        // replaces both the header and the list.
        openUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ApplyPostBarFrag.REQUEST_CODE comes from the publish button and PostBarDetailsFrag.REQUEST_CODE from the detail screen. A
        // successful detail result means the post was removed at the returned position.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //回复发帖
                case ApplyPostBarFrag.REQUEST_CODE:
                    lv.autoRefresh();
                    break;
                case PostBarDetailsFrag.REQUEST_CODE:
                    // A missing position extra defaults to 0, so the first row would be removed.
                    adapter.itemRemove(data.getIntExtra("position", 0));
                    break;
            }
        } else {
            // Results that are not OK from the detail screen are still read for changes. A
            // pinned-post flag forces a full reload, and otherwise the row's praise and reply data
            // are patched in place.
            if (requestCode == PostBarDetailsFrag.REQUEST_CODE) {
                //评论或者回复之后变化，点赞之后变化
                if (data.hasExtra("isPlacedTop") && data.getBooleanExtra("isPlacedTop", false)) {
                    lv.autoRefresh();
                } else {
                    int position = data.getIntExtra("position", 0);
                    String praiseCount = data.getStringExtra("praiseCount");
                    int reviewCount = data.getIntExtra("reviewCount", 0);
                    int isPraise = data.getIntExtra("isPraise", 0);
                    // The row's own map is changed and then re-bound through itemChange. For
                    // example, praiseCount "" with reviewCount 3 keeps the old praise_count but
                    // sets reply_count to 3. is_praise is stored as an int because convertItem
                    // compares it with Integer 0.
                    Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                    if (!UltimateUtils.isEmpty(praiseCount)) {
                        map.put("praise_count", praiseCount);
                    }
                    map.put("reply_count", reviewCount);
                    map.put("is_praise", isPraise);
                    adapter.itemChange(position);
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // The result comes back under ApplyPostBarFrag.REQUEST_CODE, and a successful result auto-refreshes the list.
        startFragmentForResult(new ApplyPostBarFrag().setArgument(new String[]{"s_topic", "s_forumid"}, new Object[]{name, forumId}), ApplyPostBarFrag.REQUEST_CODE);
    }

    /**
     * 显示ActionPopup,点赞和评论都用它
     *
     * @param v       当前的View
     * @param tag     PostInfo数据
     * @param actions 动作字符串，二维数组
     */
    private void showActionPopup(View v, Object tag, String[][] actions) {
        // The popup is created once and reused. build, setActionText and setTag then reset its
        // labels and its PostInfo for each row before it is shown.
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(actions);
        actionPopupWindow.setTag(tag);
        actionPopupWindow.show(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a pinned post's details with b_isPlacedTop true. The position passed is the index
        // in the pinned list, not in the post list.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        //这里map为实际的data！
        startFragmentForResult(new PostBarDetailsFrag()
                .setArgument(new String[]{"s_id", "s_position", "b_isPlacedTop"},
                        new Object[]{map.get("postid"), position, true}), PostBarDetailsFrag.REQUEST_CODE);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long itemID, int type) {
        // Opens a normal post's details. The position comes back through onActivityResult to
        // remove or patch this row.
        Map<String, Object> map = (Map<String, Object>) data;
        startFragmentForResult(new PostBarDetailsFrag()
                .setArgument(new String[]{"s_id", "s_position"},
                        new Object[]{map.get("postid"), position}), PostBarDetailsFrag.REQUEST_CODE);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // Only a failed page request (code 0) reaches the base handling and empties the pinned
        // header. Failed join, delete or praise requests are ignored here.
        if (which == 0) {
            super.onConnError(result, which, tag);
            mTopDatum.clear();
            topAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Asks for posts after mBottomPostId, the last post id of the previous page, under the
        // default response branch.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/sns/forum/more",
                new RequestParams(new String[]{"sess_id", "forumid", "minpostid"}, new String[]{getSessId(), forumId, mBottomPostId}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            //加入或者取消贴吧
            case 1:
                // An is_add value equal to Integer 1 means the forum is now followed; any other
                // value means it is not. The right text is switched to match.
                isAttention = JsonFormat.formatJson(result, new String[]{"is_add"}).get("is_add").equals(1);
                if (isAttention) {
                    setFlexRightText(getString(R.string.text_cancel_attention));
                } else {
                    setFlexRightText(getString(R.string.text_attention));
                }
                break;
            //删除帖子
            case 2:
                // tag[0] holds the row position that onIOSClick passed with the delete request.
                adapter.itemRemove((int) tag[0]);
                break;
            //点赞
            case 3:
            case 4:
                // Praise (3) and unpraise (4) share the PostInfo tag and the praise_count parsing.
                // The tag's TextView is updated directly, without a rebind.
                PostInfo info = (PostInfo) tag[0];
                String praiseCount = JsonFormat.formatJson(result, new String[]{"praise_count"}).get("praise_count").toString();
                switch (which) {
                    //点赞
                    case 3:
                        // The count is coloured from index 0 to its length, so text_f_praise1 must
                        // begin with the count. For example, "12" colours characters 0 to 2.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.text_f_praise1, praiseCount));
                        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0, praiseCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        info.tvPraise.setText(ssb);
                        // Updating the map makes a later rebind show the same state, and makes the
                        // popup offer the opposite action next time.
                        info.map.put("is_praise", 1);
                        break;
                    //取消点赞
                    case 4:
                        info.tvPraise.setText(getString(R.string.text_f_praise1, praiseCount));
                        info.map.put("is_praise", 0);
                        break;
                }
                // praise_count is stored as a String here. convertItem calls toString on it, so
                // either type binds the same way.
                info.map.put("praise_count", praiseCount);
                break;
            case 0:
            default:
                // The page response holds "top" (pinned posts) and "info" (regular posts). content
                // inside each of them is itself JSON.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"top", "info"});

                List<Map<String, Object>> info1 = JsonFormat.formatArray(map.get("info"),
                        new String[]{"postid", "forumid", "userid",
                                "content", "create_time",
                                "update_time", "top_time",
                                "lastreply_time", "reply_count", "praise_count",
                                "del", "nickname",
                                "photo", "forum_title",
                                "is_praise", "do_delete"});
                if (info1.size() > 0) {
                    // The last post id of each page becomes the minpostid cursor for the next
                    // loadMore call. An empty page leaves this cursor unchanged.
                    mBottomPostId = info1.get(info1.size() - 1).get("postid").toString();
                }
                // The first page or a refresh, even an empty one, replaces the pinned top posts
                // and the list. A load-more page just appends posts.
                if (isRefresh() || adapter.getAdapterItemCount() == 0) {
                    // Ends the refresh spinner before the header and list data are replaced.
                    lv.onRefreshComplete();
                    topAdapter.resetData(JsonFormat.formatArray(map.get("top"),
                            new String[]{"postid", "title",
                                    "content", "nickname",
                                    "photo", "forum_title"}));
                    adapter.insertAll(info1, true);
                } else if (info1.size() > 0) {
                    insertAllData(info1);
                }
                break;
        }

    }

    @Override
    public boolean isShowWindow(int which) {
        // Request 1 (join or leave) always uses the window; every other code defers to the base
        // rule.
        return which == 1 || super.isShowWindow(which);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_post_bar_info_item;
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // The portrait view is resized for the screen before the image is loaded into it.
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 130);

        final Map<String, Object> map = (Map<String, Object>) data;

        map.get("forumid").toString();

        // create_time is in seconds and is multiplied by 1000 for milliseconds. For example,
        // 1500000000 becomes 1500000000000 before relative formatting.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000));
        holder.setText(R.id.tv_nickname, map.get("nickname"));
        holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

        // content is parsed as JSON holding the post text and an optional images array.
        Map<String, Object> content = JsonFormat.formatJson(map.get("content"), new String[]{"text", "images"});
        String cate = map.get("forum_title").toString();
        // The span runs from 0 to cate.length()+1 to colour the "#" and the forum title. For
        // example, cate "Pets" colours indices 0 to 5, which is "#Pets", and leaves the two spaces
        // and the text plain.
        holder.setForegroundColorSpanText(R.id.tv_dynamic, "#" + cate + "  " + content.get("text"),
                new int[]{0},
                new int[]{cate.length() + 1},
                new int[]{getResources().getColor(R.color.c_18b4ed)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});

        //发帖的人可以删除
        if (map.get("do_delete").equals(1)) {
            // The delete icon shows only when do_delete equals Integer 1, which marks posts the
            // user may delete.
            holder.setVisibility(R.id.tv_ic_delete, View.VISIBLE);
            holder.getView(R.id.tv_ic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("postid", map.get("postid").toString());
                    // The position is read when the icon is clicked, not at bind time, so it stays
                    // right after earlier rows are removed.
                    bundle.putInt("position", holder.getLayoutPosition());
                    showDialog(DIALOG_DELETE_POST, bundle, null);
                }
            });
        } else {
            // Rows are recycled, so the icon must be hidden again here. INVISIBLE keeps its space
            // in the layout, unlike GONE.
            holder.setVisibility(R.id.tv_ic_delete, View.INVISIBLE);
        }
        //如果有图片
        if (!UltimateUtils.isEmpty(content.get("images"))) {
            // Tapping a thumbnail opens DisplayImageActivity with the grid adapter's whole image
            // list and the tapped index.
            GridView gv = (GridView) holder.getView(R.id.gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((DynamicImageAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            ((GridView) holder.getView(R.id.gv)).setAdapter(new DynamicImageAdapter(getActivity(),
                    JsonFormat.formatArray(
                            content.get("images")),
                    R.layout.lay_simple_imageview));
            // The grid is shown only when images exist. It is set to GONE otherwise, so a recycled
            // row never keeps another post's pictures.
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }

        // The praise label is plain when is_praise is Integer 0. Otherwise its leading count is
        // coloured, in the same way as in onConnComplete case 3.
        String praiseCount = map.get("praise_count").toString();

        String praise = getString(R.string.text_f_praise1, praiseCount);
        if (map.get("is_praise").equals(0)) {
            holder.setText(R.id.tv_praise, praise);
        } else {
            holder.setForegroundColorSpanText(R.id.tv_praise,
                    praise,
                    new int[]{0},
                    new int[]{praiseCount.length()},
                    new int[]{getResources().getColor(R.color.c_18b4ed)},
                    new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
        }
        // The reply count is formatted into text_f_comments.
        holder.setText(R.id.tv_comment, getString(R.string.text_f_comments, map.get("reply_count")));
        // The popup's first entry is praise or cancel, chosen from the map's is_praise at click
        // time; the second is review. PostInfo carries the praise TextView, post id, map and
        // current layout position.
        holder.getView(R.id.tv_ic_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一个点赞，第二个评论
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (map.get("is_praise").equals(0)) {
                    str[0][1] = getString(R.string.text_praise);
                } else {
                    str[0][1] = getString(android.R.string.cancel);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, new PostInfo(((TextView) holder.getView(R.id.tv_praise)), map.get("postid").toString(), map, holder.getLayoutPosition()), str);
            }
        });
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int position, Object tag,
                                  int flag) {
        // The popup is dismissed before any action, since it is reused for the next row.
        actionPopupWindow.dismiss();
        PostInfo info = (PostInfo) tag;
        switch (position) {
            case 0:
                // Praise versus unpraise is decided by the first label's text. This relies on the
                // label set in convertItem being exactly text_praise when the post is not praised.
                if (actionPopupWindow.getText(0).equals(getString(R.string.text_praise))) {
                    openUrl(Cons.URL.BASE + "/sns/forum/praise",
                            new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), info.postId}), 3, info);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/forum/unpraise",
                            new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), info.postId}), 4, info);
                }
                break;
            case 1:
                // Opens details with b_isReview true, under the same request code, so the returned
                // counts patch this row.
                startFragmentForResult(new PostBarDetailsFrag()
                        .setArgument(new String[]{"s_id", "s_position", "b_isReview"},
                                new Object[]{info.map.get("postid"), info.position, true}), PostBarDetailsFrag.REQUEST_CODE);
                break;
        }
    }

    /**
     * Dialog ids for onCreateDialog and onPrepareDialog: deleting a post and leaving the forum.
     */
    private static final int DIALOG_DELETE_POST = 0x001;
    private static final int DIALOG_LEAVE_FORUM = 0x002;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Unknown ids return a null dialog.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DELETE_POST:
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_postbar))
                        .setOnIOSAlertClickListener(this);
                break;
            case DIALOG_LEAVE_FORUM:
                // The "attention" tag lets onIOSClick tell leaving the forum apart from deleting a
                // post, whose tag is the post id set in onPrepareDialog.
                dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_cancel_attention1))
                        .setOnIOSAlertClickListener(this).setTag("attention");
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        switch (id) {
            case DIALOG_DELETE_POST:
                IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
                // The dialog is reused, so the post id and position are refreshed from args each
                // time before it is shown. DIALOG_DELETE_POST therefore needs a non-null bundle.
                alertDialog.setTag(args.getString("postid")).setFlag(args.getInt("position"));
                break;
        }
    }

    @Override
    public void onIOSClick(View view, Object tag, int flag) {
        // Only the positive button acts; the other buttons do nothing here.
        if (view.getId() == R.id.tv_positive) {
            if (tag.equals("attention")) {
                openUrl(Cons.URL.BASE + "/sns/forum/unaddForum",
                        new RequestParams(new String[]{"sess_id", "forumid"}, new String[]{getSessId(), forumId}), 1);
            } else {
                // The post id travels as the dialog tag, and the row position as the flag. The
                // flag is passed on as request 2's tag for itemRemove.
                openUrl(Cons.URL.BASE + "/sns/forum/delete",
                        new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), tag.toString()}), 2, flag);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The shared popup is dismissed so it is not left showing once the fragment is destroyed.
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Holds one row's state for a popup action: the TextView updated on a praise result, the post
     * id sent to the server, the row map changed in place, and the layout position used to open
     * details.
     */
    private class PostInfo {
        TextView tvPraise;
        String postId;
        Map<String, Object> map;
        int position;

        public PostInfo(TextView tvPraise, String postId, Map<String, Object> map, int position) {
            this.tvPraise = tvPraise;
            this.postId = postId;
            this.map = map;
            this.position = position;
        }
    }

    /**
     * Sizes each image by how many the post has. Several images get fixed squares of 270 times
     * mScreenScale (for example, 135 px at scale 0.5). A single image wraps its content, with
     * minimums of 200 high and 100 wide, also scaled.
     */
    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView view = (ImageView) holder.getContentView();

            if (getCount() > 1) {
                // Bounds adjustment is turned off for the fixed squares and on for the single
                // wrapped image, so that image keeps its aspect ratio.
                view.setAdjustViewBounds(false);
                view.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            } else {
                view.setAdjustViewBounds(true);
                view.setMinimumHeight((int) (200 * mScreenScale));
                view.setMinimumWidth((int) (100 * mScreenScale));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            holder.setImageViewByAddress(item, view, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Binds each pinned post as a single line of text taken from its content JSON.
     */
    private class PostBarTopAdapter extends CommonAdapter {

        public PostBarTopAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Only the "text" field of the pinned post's content JSON is shown; any images in it
            // are ignored.
            holder.setText(R.id.tv_content, JsonFormat.formatJson(((Map<String, Object>) item).get("content"), new String[]{"text"}).get("text"));
        }
    }
}
