/*
 * Shows one post's detail screen (author, date, text, image grid, a row of names from topInfo and
 * a comment list) and lets the user toggle the isTop mark, comment, reply to a comment, delete the
 * post or open a report. initEvent wires the views and sends the detail request, and every server
 * reply arrives in onConnComplete, which branches on request code: 1 and 2 add or remove the
 * user's own name label, 3 reloads comments, 4 returns a result after deletion, and any other code
 * fills the screen. The click handlers read isTop, myNickname and userId, which come from the
 * detail response, so the actions depend on that response having arrived first. relay() runs after
 * each change to the name row or the comment list and recomputes which section containers are
 * visible.
 */
package com.solmeza.xbz.neighbor.dynamic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlowLayout;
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

/**
 * The fragment is itself the listener for text edits, layout resizes, grid and list taps, popup
 * actions, view clicks, scrolls and the delete dialog's buttons, so each callback below acts on
 * the shared fields.
 */
public class DynamicDetailsFrag extends UltimateNetFrag implements TextWatcher, ResizeLayout.OnResizeListener, AdapterView.OnItemClickListener, ActionPopupWindow.OnActionItemClickListener, View.OnClickListener, StateScrollView.OnScrollListener, IOSAlertDialog.OnIOSAlertClickListener {

    private ListView lv;
    private GridView gv;
    private TextView tvNickName;
    private TextView tvDate;
    private TextView tvDynamic;
    private ImageView ivPortrait;
    private FlowLayout flPraiseGroup;
    private TextView tvIcPraise;
    private TextView tvIcReview;
    private LinearLayout linDynamic;
    private View tvDelete;
    private StateScrollView sv;

    private ResizeLayout linReview;
    private EditText etReview;
    private TextView tvSubmit;

    private DynamicCommentAdapter commentAdapter;
    private DynamicImageAdapter imageAdapter;

    /**
     * Passed to setResult after a successful delete, together with the list position this screen
     * was opened for.
     */
    public final static int REQUEST_CODE = 20;

    /**
     * Taken from the s_id argument and sent with every request and with the report screen.
     */
    private String tweetId;

    /**
     * Author id from the detail response, sent as the target of a top-level comment.
     */
    private String userId;
    /**
     * Current user's name from the detail response: request code 1 adds it as a label and code 2
     * searches for it by exact text.
     */
    private String myNickname;
    private String dynamicNickname;

    /**
     * 1:置顶
     * 其他:没有置顶
     */
    private int isTop;

    /**
     * Stays -1 unless the s_position argument is present, and is returned to the caller after a
     * delete.
     */
    private int position = -1;

    /**
     * Last bottom edge reported by linReview. OnResize compares each new edge against it, and
     * hideInput resets it to the screen height.
     */
    private int bottom;

    private ActionPopupWindow actionPopupWindow;

    private View ivImg;
    private View vTemp;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();

        setFlexTitle(R.string.text_details);

        setFlexRightText(getString(R.string.text_report));

        Map<String, Object> map = getArgument(new String[]{"s_id", "s_position"});

        // s_id must be present because toString is called on it directly, while s_position is
        // optional.
        tweetId = map.get("s_id").toString();
        if (!isEmpty(map.get("s_position"))) {
            position = Integer.parseInt(map.get("s_position").toString());
        }
        // A tvSubmit click normally posts a top-level comment, and showInput temporarily swaps in
        // another listener for replies.
        setOnClick(this, new View[]{tvIcReview, tvSubmit, tvDelete});

        gv.setAdapter(imageAdapter = new DynamicImageAdapter(getActivity(), new ArrayList<>(), R.layout.lay_simple_imageview));
        gv.setOnItemClickListener(this);

        lv.setAdapter(commentAdapter = new DynamicCommentAdapter(getActivity(), new ArrayList<>(), R.layout.lay_dynamic_details_item));

        // Replaces the list's layout params with wrap-content and a fixed 100-pixel left margin,
        // overriding the layout file's values.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(100, 0, 0, 0);
        lv.setLayoutParams(p);

        // Starting at full screen height means the first shrink, when the keyboard opens, is not
        // taken as a close.
        bottom = mScreenHeight;
        etReview.addTextChangedListener(this);
        linReview.setOnResizeListener(this);
        lv.setOnItemClickListener(this);
        sv.setOnScrollListener(this);
       Compatible.compatSize(ivPortrait, 130);
        mCompatible.compatSize(R.id.iv_img,36,22);
        // Sent without a request code, and the fields the default branch parses match this detail
        // request.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/infoDetial",
                new RequestParams(new String[]{"sess_id", "tweetid"}, new String[]{getSessId(), tweetId}));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_dynamic_details;
    }

    @Override
    public void initView() {

        lv = (ListView) findViewById(R.id.lv);

        gv = (GridView) findViewById(R.id.gv);

        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        flPraiseGroup = (FlowLayout) findViewById(R.id.fl_praise_group);
        tvIcPraise = (TextView) findViewById(R.id.tv_ic_praise);
        tvIcReview = (TextView) findViewById(R.id.tv_ic_review);
        linDynamic = (LinearLayout) findViewById(R.id.lin_dynamic);
        ivImg = findViewById(R.id.iv_img);
        vTemp = findViewById(R.id.v_temp);
        tvDelete = findViewById(R.id.tv_delete);
        sv = (StateScrollView) findViewById(R.id.scrollview);
        linReview = (ResizeLayout) findViewById(R.id.lin_review);
        etReview = (EditText) findViewById(R.id.et_review);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void onConnComplete(String json, int reqCode, Object[] obj) {

        switch (reqCode) {
            case 1:
                isTop = 1;
                tvIcPraise.setText(R.string.text_ic_praise);
                tvIcPraise.setTextColor(getResources().getColor(R.color.c_18b4ed));

                TextView view = new TextView(getActivity());
                view.setTextColor(getResources().getColor(R.color.c_18b4ed));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(47));
                view.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, 0);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Child 0 is never treated as a name, so the label gets no separator when only
                // that child exists. Example: children [fixed] gives "Ann", and children [fixed,
                // "Bob"] gives " , Ann".
                if (flPraiseGroup.getChildCount() <= 1) {
                    view.setText(myNickname);
                } else {
                    view.setText(" , " + myNickname);
                }
                flPraiseGroup.addView(view);
                // Called after the row changes so the name row and its container become visible
                // once a name exists.
                relay();
                break;
            case 2:
                isTop = 0;
                tvIcPraise.setText(R.string.text_ic_praise_hollow);
                tvIcPraise.setTextColor(getResources().getColor(R.color.c_999999));
                // This undoes case 1 by removing the child view that holds the current user's
                // name, wherever it sits in the group after the first fixed child.
                int index = -1;
                for (int k = flPraiseGroup.getChildCount() - 1; k >= 1; k--) {
                    View child = flPraiseGroup.getChildAt(k);
                    if (child instanceof TextView) {
                        String name = ((TextView) child).getText().toString();
                        if (name.equals(myNickname) || name.equals(" , " + myNickname)) {
                            index = k;
                            break;
                        }
                    }
                }
                // Index 0 is never removed because the scan stops at 1, so no match leaves the row
                // unchanged.
                if (index >= 1) {
                    flPraiseGroup.removeViewAt(index);
                    // If the removed label was first, the new first label loses its separator.
                    // Example: [fixed, "Ann", " , Bob"] with myNickname "Ann" becomes [fixed,
                    // "Bob"].
                    if (index == 1 && flPraiseGroup.getChildCount() > 1 && flPraiseGroup.getChildAt(1) instanceof TextView) {
                        TextView first = (TextView) flPraiseGroup.getChildAt(1);
                        String text = first.getText().toString();
                        if (text.startsWith(" , ")) {
                            first.setText(text.substring(3));
                        }
                    }
                }
                relay();
                break;
            case 3:
                // Comments are nested under reply.items. When reply is empty the adapter and
                // visibility are left untouched.
                Map<String, Object> replyInfoMap = JsonFormat.formatJson(json, "reply");
                if (!UltimateUtils.isEmpty(replyInfoMap.get("reply"))) {
                    Map<String, Object> itemsMap = JsonFormat.formatJson(replyInfoMap.get("reply"), "items");

                    List<Map<String, Object>> listMap = JsonFormat.formatArray(itemsMap.get("items"), "replyid",
                            "tweetid", "create_time", "userid", "content", "referid",
                            "reply_nickname", "reply_photo", "to_nickname", "to_photo");
                    commentAdapter.addAllDatum(listMap, true);
                    relay();
                }
                break;
            case 4: {
                // Hands back the opening position, -1 if none was given, so the caller can drop
                // that entry.
                Intent i = new Intent();
                i.putExtra("position", position);
                setResult(REQUEST_CODE, Activity.RESULT_OK, i);
                break;
            }
            default:
                // Detail response: tweetInfo holds the post and the viewer's name, topInfo the
                // names for the row, replyInfo the comments, and is_top the current flag.
                Map<String, Object> dynamicMap = JsonFormat.formatJson(json, "tweetInfo", "topInfo", "replyInfo", "is_top");

                Map<String, Object> tweetInfoMap = JsonFormat.formatJson(dynamicMap.get("tweetInfo"),
                        "tweetid", "content", "referid", "create_time", "deleted", "nickname", "photo", "userid", "my_nickname", "by_me");
                userId = UltimateUtils.getString(tweetInfoMap.get("userid"));
                myNickname = UltimateUtils.getString(tweetInfoMap.get("my_nickname"));
                Map<String, Object> contentMap = JsonFormat.formatJson(tweetInfoMap.get("content"), "text", "images");

                // nickname must be present because toString is called on it directly, and the
                // value is kept for later use.
                dynamicNickname = tweetInfoMap.get("nickname").toString();
                sendMessage(tvNickName,dynamicNickname ,null, MessageHandler.WHAT_SET_TEXT);
                // create_time is multiplied by 1000 before formatting, so a value of 60 becomes
                // 60000.
                sendMessage(tvDate, DateFormat.formatRelativeDate(Long.valueOf(tweetInfoMap.get("create_time").toString()) * 1000),null, MessageHandler.WHAT_SET_TEXT);
                UltimateImageLoaderHelper.loadImage(tweetInfoMap.get("photo"), ivPortrait, UltimateImageLoaderHelper.THUMBNAIL.T_300);

                if (!UltimateUtils.isEmpty(contentMap.get("text"))) {
                    sendMessage(tvDynamic, contentMap.get("text"),null, MessageHandler.WHAT_SET_TEXT);
                }

                if (!UltimateUtils.isEmpty(contentMap.get("images"))) {
                    imageAdapter.addAllDatum(JsonFormat.formatArray(contentMap.get("images")), true);
                }

                // equals(1) compares against a boxed Integer, so the delete button appears only
                // when the parsed value is an Integer equal to 1.
                if (tweetInfoMap.get("by_me").equals(1)) {
                    sendMessage(tvDelete,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
                }

                // The first name gets no separator and each later one is prefixed with " , ", the
                // same format that case 2 searches for when removing a label.
                List<Map<String, Object>> TopInfoListMap = JsonFormat.formatArray(dynamicMap.get("topInfo"), "top_nickname");
                for (int i = 0; i < TopInfoListMap.size(); i++) {
                    TextView v = new TextView(getActivity());
                    v.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(47));
                    v.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, 0);
                    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (i == 0) {
                        v.setText(UltimateUtils.getString(TopInfoListMap.get(i).get("top_nickname")));
                    } else {
                        v.setText(" , " + UltimateUtils.getString(TopInfoListMap.get(i).get("top_nickname")));
                    }
                    flPraiseGroup.addView(v);
                    relay();
                }

                // is_top is parsed from its string form. Only the value 1 changes the icon, and
                // any other value leaves the icon set by the layout.
                isTop = Integer.valueOf(dynamicMap.get("is_top").toString());
                if (isTop == 1) {
                    tvIcPraise.setText(R.string.text_ic_praise);
                    tvIcPraise.setTextColor(getResources().getColor(R.color.c_18b4ed));
                }

                if (!UltimateUtils.isEmpty(dynamicMap.get("replyInfo"))) {
                    List<Map<String, Object>> replyInfoListMap = JsonFormat.formatArray(dynamicMap.get("replyInfo"), "replyid",
                            "tweetid", "create_time", "userid", "content", "referid",
                            "reply_nickname", "reply_photo", "to_nickname", "to_photo");
                    commentAdapter.addAllDatum(replyInfoListMap, true);
                    relay();
                }

                // Posted to the list so the scroll to the top runs after the new rows are laid out
                // rather than before.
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
    public void onRightClickListener() {
        // Opens the report screen with flag "1" and this post's id, adding it to the back stack.
        replaceFragment(new ReportFrag().setArgument(new String[]{"s_flag", "s_id"},
                new Object[]{"1", tweetId}), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key's ACTION_DOWN goes to onLeftClickListener and is consumed. Every other key
        // and action, including the back key's ACTION_UP, falls through to super.
        boolean isKeyDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onLeftClickListener();
                    isKeyDown = true;
                }
                break;
        }
        if (!isKeyDown) {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_review:

                // Each row holds an icon string and a label. Row 0's label reads cancel when isTop
                // is 1 and praise otherwise, matching the request that onActionItemClick sends.
                String[][] str = new String[2][2];

                str[0][0] = getString(R.string.text_ic_praise_hollow);
                if (isTop == 1) {
                    str[0][1] = getString(android.R.string.cancel);
                } else {
                    str[0][1] = getString(R.string.text_praise);
                }

                str[1][0] = getString(R.string.text_ic_msg1);
                str[1][1] = getString(R.string.text_review);
                showActionPopup(v, str);
                break;
            case R.id.tv_submit:
                // The default submit path sends type "one" with empty replyid and referid, which
                // posts a comment on the post itself.
                submitReply("one", "", tweetId, userId, "");
                break;
            case R.id.tv_delete:
                // Id 1 is passed through, but onCreateDialog ignores it.
                showDialog(1);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int resId, Bundle arg, Object obj) {
        // Builds the same delete confirmation for every dialog id, with this fragment handling its
        // buttons.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_delete_this_dynamic)).
                setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object object, int type) {
        switch (v.getId()) {
            case R.id.tv_positive:
                // Only the positive button acts, and it sends the delete under code 4 so the
                // response sets the result.
                openUrl(Cons.URL.BASE + "/sns/tweet/deleteTweet", new RequestParams(new String[]{"sess_id",
                        "tweetid"}, new String[]{getSessId(), tweetId}), 4);
                break;
        }
    }

    private void showActionPopup(View v, String[][] str) {
        // The popup is created once and reused, and build and setActionText run on each show so
        // row 0 reflects the current isTop.
        if (actionPopupWindow == null) {
            actionPopupWindow = new ActionPopupWindow(getActivity());
            actionPopupWindow.setOnActionItemClickListener(this);
        }
        actionPopupWindow.build();
        actionPopupWindow.setActionText(str);
        actionPopupWindow.show(v);
    }

    /**
     * @param type     one:回复动态
     *                 two:对他人的评论进行回复
     */
    private void showInput(String nickname, final String type, final String replyId, final String tweetId, final String userId, final String referId) {
        // type "one" targets the post itself, and "two" replies to the comment given by replyId
        // and referId, with the commenter's name shown in the hint.
        InputHelper.showInputTextNull(etReview);
        if (isEmpty(nickname)) {
            etReview.setHint(getString(R.string.text_review));
        } else {
            etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? "" : nickname));
        }
        // Submit stays disabled until onTextChanged sees text in the field.
        tvSubmit.setEnabled(false);
        // A one-shot listener carries the reply target. After submitting it restores the fragment
        // as listener, so the next plain submit posts a top-level comment again.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply(type, replyId, tweetId, userId, referId);
                tvSubmit.setOnClickListener(DynamicDetailsFrag.this);
            }
        });
    }

    private void submitReply(String type, String replyId, String tweetId, String userId, String referId) {
        // The field's text is read into the request before hideInput runs. The response arrives as
        // code 3, which reloads the comment list.
        openUrl(Cons.URL.BASE + "/sns/tweetTwo/speakTweet", new RequestParams(new String[]{"sess_id", "type", "replyid", "tweetid",
                "userid", "content", "referid"}, new String[]{
                getSessId(), type, replyId, tweetId, userId, etReview.getText().toString(), referId}), 3);
        hideInput();

    }

    @Override
    public void hideInput() {
        // Acts only while the field has the input focus, so repeated scroll and resize calls do
        // nothing once the keyboard is already hidden.
        if (InputHelper.isActive(etReview)) {
            if (etReview != null) {
                // Resetting bottom keeps the next keyboard open from being mistaken for a close.
                bottom = mScreenHeight;
                InputHelper.hideInputTextNull(etReview);
                etReview.setHint(getString(R.string.text_review));
                setEnable(tvSubmit, false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Submit is enabled only when the text is non-empty and also passes isEmpty, and any other
        // content disables it.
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
        // A larger bottom edge means the keyboard closed. Example: bottom 1920 and the keyboard
        // opens at b=1100, so nothing hides and bottom becomes 1100. Then b=1920 is greater than
        // 1100, so hideInput runs.
        if (bottom < b) {
            hideInput();
        }
        bottom = b;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The comment list is a ListView and the image grid is not, so this check routes each tap
        // to the right handler.
        if (parent instanceof ListView) {
            Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);
            // Every listed key must be present on the comment map because toString is called on
            // each. The reply goes to that comment's author and carries its replyid and referid.
            showInput(data.get("reply_nickname").toString(), "two", data.get("replyid").toString(), tweetId, data.get("userid").toString(), data.get("referid").toString());
        } else {
            // Opens the image viewer with the grid's whole data list and the tapped index, so the
            // viewer starts on that image.
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    @Override
    public void onActionItemClick(ActionPopupWindow actionPopupWindow, int position, Object object, int type) {
        // The popup is dismissed before the request is sent, whichever row was tapped.
        actionPopupWindow.dismiss();
        switch (position) {
            case 0:
                // With isTop 0 the pointTop call is sent under code 1, and any other value sends
                // deleteTop under code 2. Each response updates the icon and the name row.
                if (isTop == 0) {
                    openUrl(Cons.URL.BASE + "/sns/tweet/pointTop", new RequestParams(new String[]{"sess_id",
                            "tweetid"}, new String[]{getSessId(), tweetId}), 1);
                } else {
                    openUrl(Cons.URL.BASE + "/sns/tweet/deleteTop", new RequestParams(new String[]{"sess_id",
                            "tweetid"}, new String[]{getSessId(), tweetId}), 2);
                }
                break;
            case 1:
                // Row 1 opens the keyboard for a top-level comment with no nickname, so the hint
                // stays generic.
                showInput(null, "one", "", tweetId, userId, "");
                break;
        }
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Any scroll of the page hides the keyboard.
        hideInput();
    }

    private void relay() {
        // If names and comments both exist, all three containers show. If neither exists,
        // linDynamic hides. Otherwise vTemp hides and the name row shows only when it holds a name
        // beyond child 0.
        if (flPraiseGroup.getChildCount() > 1 && lv.getAdapter().getCount() > 0) {
            sendMessage(vTemp,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
            sendMessage(linDynamic,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
            sendMessage(flPraiseGroup,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
        } else if (flPraiseGroup.getChildCount() == 1 && lv.getAdapter().getCount() <= 0) {
            sendMessage(linDynamic,null,View.GONE,MessageHandler.WHAT_VISIBLE);
        } else {
            sendMessage(vTemp,null,View.GONE,MessageHandler.WHAT_VISIBLE);
            sendMessage(linDynamic,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
            if (flPraiseGroup.getChildCount() > 1) {
                sendMessage(flPraiseGroup,null,View.VISIBLE,MessageHandler.WHAT_VISIBLE);
            } else {
                sendMessage(flPraiseGroup,null,View.GONE,MessageHandler.WHAT_VISIBLE);

            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before teardown so it does not outlive the fragment.
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Renders one comment row. A row with a referid is a reply and shows its target's name, while
     * a row without one shows only the content.
     */
    private class DynamicCommentAdapter extends CommonAdapter {

        public DynamicCommentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object object, Holder holder, int position) {
            // Sizes the portrait each time a row is bound, because recycled rows may have a
            // different size.
            Compatible.compatSize(holder.getView(R.id.iv_portrait),110);
            holder.setVisibility(R.id.tv_ic_temp, View.GONE);
            Map<String, Object> map = (Map<String, Object>) object;
            holder.setText(R.id.tv_nickname, map.get("reply_nickname"));
            holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd HH:mm"));
            holder.setImageViewByAddress(map.get("reply_photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);

            StringBuffer sb = new StringBuffer();

            // An empty referid marks a top-level comment.
            boolean isOne = UltimateUtils.isEmpty(map.get("referid"));
            if (!isOne) {
                // A reply's text is the reply string, the target name (or "" if missing), ": " and
                // the content. Example: target "Bob" with content "hi" gives the reply string
                // followed by "Bob: hi".
                sb.append(DynamicDetailsFrag.this.getString(R.string.text_reply));
                String beNickname = "";
                if (!UltimateUtils.isEmpty(map.get("to_nickname"))) {
                    beNickname = map.get("to_nickname").toString();
                }
                sb.append(beNickname);
                sb.append(": ");
                sb.append(map.get("content").toString());

                // INVISIBLE rather than GONE keeps tv_reply's space in the layout, while the name
                // view is shown.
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

    /**
     * Binds each image URL into the grid cell's ImageView.
     */
    private class DynamicImageAdapter extends CommonAdapter {

        public DynamicImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object object, Holder holder, int position) {
            ImageView iv = (ImageView) holder.getContentView();

            // Several images get fixed cells of size 270. A single image instead wraps its content
            // with a minimum size scaled by mScreenScale, for example 300 by 150 at a scale of
            // 1.5.
            if (getCount() > 1) {
                Compatible.compatSize(iv,270);
                iv.setAdjustViewBounds(false);
            } else {
                iv.setMinimumHeight((int) (200 * mScreenScale));
                iv.setAdjustViewBounds(true);
                iv.setMinimumWidth((int) (100 * mScreenScale));
                iv.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
            }
            holder.setImageViewByAddress(object, iv, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }
}
