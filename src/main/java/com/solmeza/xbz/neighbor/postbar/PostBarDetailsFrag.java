/*
 * Shows one forum post with its images, praise count and replies, and lets the user praise or
 * unpraise it, reply, or delete it. Every server call goes through openUrl and comes back in
 * onConnComplete, where the request code picks the handling: the detail load, sent without a code,
 * lands in the default branch, while 1 is praise, 2 unpraise, 3 reply and 4 delete. The click,
 * scroll, resize and text callbacks share the fields isTop (praise state) and bottom (last layout
 * bottom), plus the state of the reply box. On leaving, the post's list position, praise text,
 * praise state and reply count are handed back under REQUEST_CODE, unless the post was opened as a
 * placed-top item.
 */
package com.solmeza.xbz.neighbor.postbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.ResizeLayout;
import com.bellebex.ultimatefram.view.StateScrollView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ActionPopupWindow;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostBarDetailsFrag extends UltimateNetFrag implements TextWatcher, ResizeLayout.OnResizeListener, AdapterView.OnItemClickListener, ActionPopupWindow.OnActionItemClickListener, IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener, StateScrollView.OnScrollListener {

    /**
     * Request code under which every result of this screen is returned to the caller.
     */
    public static final int REQUEST_CODE = 21;

    private ListView lv;
    private GridView gv;
    private TextView tvNickName;
    private TextView tvDate;
    private TextView tvDynamic;
    private ImageView ivPortrait;
    private TextView tvPraise;
    private TextView tvIcReview;
    private TextView tvIcDelete;

    private StateScrollView sv;

    private ResizeLayout linReview;
    private EditText etReview;
    private TextView tvSubmit;

    private DynamicImageAdapter imageAdapter;
    private DynamicCommentAdapter commentAdapter;

    private String postId;

    /**
     * Praise state of the post: 1 praised, 0 not, null until the detail or a praise call has
     * answered; it picks both the menu label and whether praise or unpraise is sent.
     */
    private Integer isTop;
    /**
     * Index of this post in the caller's list, echoed back so the caller can update that row.
     */
    private int position;
    /**
     * When true, results carry only isPlacedTop instead of position and counts.
     */
    private boolean isPlacedTop;

    private ActionPopupWindow actionPopupWindow;

    /**
     * Bottom edge reported by the last resize of the reply layout; a larger new value means the
     * layout grew, which closes the input. Reset to the screen height whenever input is hidden.
     */
    private int bottom;

    @Override
    public int setContentView() {
        return R.layout.lay_post_bar_details;
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.lv);
        gv = (GridView) findViewById(R.id.gv);

        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);

        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);

        tvPraise = (TextView) findViewById(R.id.tv_praise);
        tvIcReview = (TextView) findViewById(R.id.tv_ic_review);
        tvIcDelete = (TextView) findViewById(R.id.tv_ic_delete);

        sv = (StateScrollView) findViewById(R.id.scrollview);

        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_msg_details);
        setOnFlexibleClickListener();

        // All four argument keys must be present; isReview opens the reply box at once, before the
        // detail has loaded.
        Map<String, Object> map = getArgument(new String[]{"s_id", "s_position", "b_isReview", "b_isPlacedTop"});
        postId = map.get("s_id").toString();
        position = Integer.parseInt(map.get("s_position").toString());
        boolean isReview = Boolean.valueOf(map.get("b_isReview").toString());
        isPlacedTop = Boolean.valueOf(map.get("b_isPlacedTop").toString());

        setOnClick(this, new View[]{tvIcDelete, tvSubmit, tvIcReview});

        gv.setAdapter(imageAdapter = new DynamicImageAdapter(getActivity(), new ArrayList(), R.layout.lay_simple_imageview));
        gv.setOnItemClickListener(this);

        lv.setAdapter(commentAdapter = new DynamicCommentAdapter(getActivity(), new ArrayList(), R.layout.lay_dynamic_details_item));

        // Starting at the screen height means the first resize cannot count as growth.
        bottom = mScreenHeight;

        etReview.addTextChangedListener(this);
        linReview.setOnResizeListener(this);
        lv.setOnItemClickListener(this);
        sv.setOnScrollListener(this);

        Compatible.compatSize(ivPortrait, 130);
        compatTextSize(new TextView[]{etReview});

        if (isReview) {
            showInput(null, null);
        }
        // Sent without a request code, so its response is handled in the default branch of
        // refreshPost.
        openUrl(Cons.URL.BASE + "/sns/forum/detail", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}));
    }

    @Override
    public void onConnComplete(final String result, int which, Object[] tag) {
        switch (which) {
            // Delete succeeded: a normal post returns OK with its position so the caller can drop
            // that row, while a placed-top post returns CANCELED flagged isPlacedTop.
            case 4:
                Intent data = new Intent();
                if (!isPlacedTop) {
                    data.putExtra("position", position);
                    setResult(REQUEST_CODE, Activity.RESULT_OK, data);
                } else {
                    data.putExtra("isPlacedTop", true);
                    setResult(REQUEST_CODE, Activity.RESULT_CANCELED, data);
                }
                break;
            default:
                refreshPost(result, which);
                break;
        }
    }

    /**
     * Applies a response to the views according to its request code; text updates go through
     * sendMessage or a posted Runnable rather than direct view calls.
     */
    private void refreshPost(final String result, int which) {
        switch (which) {
            case 1:
                // Praise done: the new count is shown with its first praiseCount.length()
                // characters colored, so "12" colors characters 0 and 1, which marks the praised
                // state.
                isTop = 1;
                String praiseCount = JsonFormat.formatJson(result, new String[]{"praise_count"}).get("praise_count").toString();
                final SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.text_f_praise1, praiseCount));
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0, praiseCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPraise.post(new Runnable() {
                    @Override
                    public void run() {
                        tvPraise.setText(ssb);
                    }
                });
                break;
            case 2:
                // Unpraise done: the same label is shown without the color span.
                isTop = 0;
                tvPraise.post(new Runnable() {
                    @Override
                    public void run() {
                        tvPraise.setText(getString(R.string.text_f_praise1, JsonFormat.formatJson(result, new String[]{"praise_count"}).get("praise_count")));
                    }
                });
                break;
            case 3:
                // Reply posted: the returned reply list, if any, is added to the comment adapter.
                if (!UltimateUtils.isEmpty(result)) {
                    commentAdapter.addAllDatum(JsonFormat.formatArray(result, new String[]{"replyid", "postid", "create_time", "userid", "userinfo", "touserid", "touserinfo", "content"}), true);
                }
                break;
            default:
                // Detail load: "detail" holds the post, whose "content" nests the text and the
                // image list, and "reply" holds the existing replies.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"detail", "reply"});
                Map<String, Object> info = JsonFormat.formatJson(map.get("detail"), new String[]{"forumid", "forum_title", "postid", "title", "content", "praise_count", "create_time", "userid", "nickname", "photo", "is_praise", "do_delete"});
                Map<String, Object> content = JsonFormat.formatJson(info.get("content"), new String[]{"text", "images"});

                sendMessage(tvNickName, info.get("nickname").toString(), null, MessageHandler.WHAT_SET_TEXT);
                // create_time is in seconds and is scaled to milliseconds, so 1500000000 becomes
                // 1500000000000.
                sendMessage(tvDate, DateFormat.formatRelativeDate(Long.valueOf(info.get("create_time").toString()) * 1000L), null, MessageHandler.WHAT_SET_TEXT);
                UltimateImageLoaderHelper.loadImage(info.get("photo"), ivPortrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

                if (!isEmpty(content.get("text"))) {
                    sendMessage(tvDynamic, content.get("text"), null, MessageHandler.WHAT_SET_TEXT);
                }
                if (!isEmpty(content.get("images"))) {
                    imageAdapter.addAllDatum(JsonFormat.formatArray(content.get("images")), true);
                }

                final String pCount = info.get("praise_count").toString();
                // is_praise seeds isTop, so the first praise menu already shows cancel when the
                // post is praised.
                isTop = Integer.valueOf(info.get("is_praise").toString());
                if (isTop == 1) {
                    tvPraise.post(new Runnable() {
                        @Override
                        public void run() {
                            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.text_f_praise1, pCount));
                            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 0, pCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvPraise.setText(ssb);
                        }
                    });
                } else {
                    sendMessage(tvPraise, getString(R.string.text_f_praise1, pCount), null, MessageHandler.WHAT_SET_TEXT);
                }
                // The delete icon is made visible only when do_delete equals the Integer 1;
                // otherwise it keeps its layout visibility.
                if (info.get("do_delete").equals(1)) {
                    sendMessage(tvIcDelete, null, View.VISIBLE, MessageHandler.WHAT_VISIBLE);
                }
                if (!UltimateUtils.isEmpty(map.get("reply"))) {
                    commentAdapter.addAllDatum(JsonFormat.formatArray(map.get("reply"), new String[]{"replyid", "postid", "create_time", "userid", "userinfo", "touserid", "touserinfo", "content"}), true);
                }
                // Posted on the list so that the scroll to the top runs after the updates queued
                // above.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.smoothScrollTo(0, 0);
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitReply(null);
                break;
            case R.id.tv_ic_review:
                // Two menu rows, each an icon string and a label; the first label is cancel when
                // isTop is 1 and praise otherwise, so null counts as not praised.
                String[][] str = new String[2][2];
                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (isTop != null && isTop == 1) {
                    str[0][1] = getString(android.R.string.cancel);
                } else {
                    str[0][1] = getString(R.string.text_praise);
                }
                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);

                showActionPopup(v, str);
                break;
            case R.id.tv_ic_delete:
                // Dialog id 1 is the only one used, and onCreateDialog builds the delete
                // confirmation whatever the id.
                showDialog(1, null, null);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_postbar)).setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends the delete, with request code 4.
        if (v.getId() == R.id.tv_positive) {
            openUrl(Cons.URL.BASE + "/sns/forum/delete", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 4);
        }
    }

    private void showActionPopup(View v, String[][] str) {
        // The popup is created once and gets fresh text on each show, so the praise label follows
        // the current isTop.
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }

        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.show(v);
    }

    /**
     * Opens the reply box; a nickname turns the hint into a reply to that user, and userId is sent
     * as the reply target.
     */
    private void showInput(String nickname, final String userId) {
        InputHelper.showInputTextNull(etReview);

        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }

        // Submit stays disabled until onTextChanged sees text.
        tvSubmit.setEnabled(false);

        // A one-shot listener carries userId into the reply, then hands clicks back to this
        // fragment, whose onClick submits with a null target.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply(userId);
                tvSubmit.setOnClickListener(PostBarDetailsFrag.this);
            }
        });
    }

    private void submitReply(String userId) {
        // Request code 3 routes the response to the reply branch of refreshPost; the input is
        // hidden right after sending, without waiting for the answer.
        openUrl(Cons.URL.BASE + "/sns/forum/reply", new RequestParams(new String[]{"sess_id", "postid", "userid", "content"}, new String[]{getSessId(), postId, userId, etReview.getText().toString()}), 3);

        hideInput();
    }

    @Override
    public void hideInput() {
        // Acts only while the reply box has input focus, resetting bottom, hint and submit state
        // so the next resize starts again from the screen height.
        if (InputHelper.isActive(etReview)) {
            bottom = mScreenHeight;
            InputHelper.hideInputTextNull(etReview);
            if (etReview != null) {
                etReview.setHint(getString(R.string.text_review));
            }
            if (tvSubmit != null) {
                tvSubmit.setEnabled(false);
            }
        }
    }

    @Override
    public void onLeftClickListener() {
        hideInput();
        Intent data = new Intent();
        // Both branches return CANCELED. praiseCount is the label text before the text_praise
        // string, which is the count the span code treats as the label's leading characters.
        if (!isPlacedTop) {
            data.putExtra("position", position);
            String s = tvPraise.getText().toString();
            if (!isEmpty(s)) {
                data.putExtra("praiseCount", s.substring(0, s.indexOf(getString(R.string.text_praise))));
            }
            data.putExtra("isPraise", isTop);
            // The reply count is the adapter size, so replies posted on this screen are included.
            data.putExtra("reviewCount", commentAdapter.getCount());
            setResult(REQUEST_CODE, Activity.RESULT_CANCELED, data);
        } else {
            data.putExtra("isPlacedTop", true);
            setResult(REQUEST_CODE, Activity.RESULT_CANCELED, data);
        }
    }

    /**
     * A back key down sends the same result as the left title button and returns true to consume
     * the event; other keys go to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent data = new Intent();
            if (!isPlacedTop) {
                data.putExtra("position", position);
                String s = tvPraise.getText().toString();
                if (!isEmpty(s)) {
                    data.putExtra("praiseCount", s.substring(0, s.indexOf(getString(R.string.text_praise))));
                }
                data.putExtra("isPraise", isTop);
                data.putExtra("reviewCount", commentAdapter.getCount());
                setResult(REQUEST_CODE, Activity.RESULT_CANCELED, data);
            } else {
                data.putExtra("isPlacedTop", true);
                setResult(REQUEST_CODE, Activity.RESULT_CANCELED, data);
            }
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }

        return back;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables submit only for non-empty text, so an empty reply cannot be sent with the
        // button.
        if (s.length() > 0 && !isEmpty(s)) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void OnResize(int l, int t, int r, int b) {
        // When the bottom grows, say from 700 to 1200, the input is hidden; when it shrinks, the
        // new value is only recorded.
        if (bottom < b) {
            hideInput();
        }
        bottom = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a reply opens the reply box aimed at that row; a tap on an image opens the
        // viewer over the whole image list, starting at the tapped index.
        if (parent instanceof ListView) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            showInput(UltimateUtils.getString(JsonFormat.formatJson(map.get("touserinfo"), new String[]{"nickname", "photo"}).get("nickname")), UltimateUtils.getString(map.get("userid")));
        } else {
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int index, Object tag, int flag) {
        actionPopupWindow.dismiss();
        switch (index) {
            case 0:
                // A null isTop (detail not loaded) counts as not praised, matching the menu text.
                if (isTop == null || isTop == 0) {
                    // Code 1 praises and code 2 unpraises; their responses update isTop and the
                    // label in refreshPost.
                    openUrl(Cons.URL.BASE + "/sns/forum/praise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 1);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/forum/unpraise", new RequestParams(new String[]{"sess_id", "postid"}, new String[]{getSessId(), postId}), 2);
                }
                break;
            case 1:
                showInput(null, null);
                break;
        }
    }

    @Override
    public void onScroll(int x, int y, int oldx, int oldy) {
        hideInput();
    }

    @Override
    public void onDestroy() {
        // The popup window is dismissed before the fragment is destroyed.
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Image grid adapter whose cell sizing depends on how many images the post has.
     */
    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView imageView = (ImageView) holder.getContentView();
            // With several images, each gets a fixed square of 270 scaled pixels, so 135 at a
            // scale of 0.5. A single image wraps its content, with scaled minimums of 100 wide and
            // 200 high.
            if (getCount() > 1) {
                imageView.setAdjustViewBounds(false);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            } else {
                imageView.setAdjustViewBounds(true);
                imageView.setMinimumHeight((int) (200 * mScreenScale));
                imageView.setMinimumWidth((int) (100 * mScreenScale));
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            holder.setImageViewByAddress(item, imageView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Reply list adapter: each row shows the author, the relative time and the content, prefixed
     * with the addressee when the reply targets another user.
     */
    private class DynamicCommentAdapter extends CommonAdapter {

        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getView(R.id.iv_portrait), 110);

            holder.setVisibility(R.id.tv_ic_temp, View.GONE);

            Map<String, Object> map = (Map<String, Object>) item;
            Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userinfo"), new String[]{"nickname", "photo"});

            holder.setText(R.id.tv_nickname, userInfo.get("nickname"));
            holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(map.get("create_time").toString()) * 1000L));
            holder.setImageViewByAddress(userInfo.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

            StringBuffer sb = new StringBuffer();
            // A touserid of "0" marks a plain reply. Any other value builds text_reply, then the
            // addressee's nickname (or empty), then ": " and the content.
            if (!map.get("touserid").equals("0")) {
                sb.append(getString(R.string.text_reply));

                Map<String, Object> touserInfo = JsonFormat.formatJson(map.get("touserinfo"), new String[]{"nickname", "photo"});
                String beNickname;
                if (UltimateUtils.isEmpty(touserInfo.get("nickname"))) {
                    beNickname = "";
                } else {
                    beNickname = touserInfo.get("nickname").toString();
                }

                sb.append(beNickname);
                sb.append(": " + map.get("content").toString());

                // INVISIBLE keeps the space of tv_reply in the row while tv_reply_nickname shows
                // the name; for plain replies both are GONE.
                holder.setVisibility(R.id.tv_reply, View.INVISIBLE);
                holder.setVisibility(R.id.tv_reply_nickname, View.VISIBLE);
                holder.setText(R.id.tv_reply_nickname, beNickname);
            } else {
                holder.setVisibility(R.id.tv_reply, View.GONE);
                holder.setVisibility(R.id.tv_reply_nickname, View.GONE);
                sb.append(map.get("content").toString());
            }
            holder.setText(R.id.tv_reviews, sb);
        }
    }
}
