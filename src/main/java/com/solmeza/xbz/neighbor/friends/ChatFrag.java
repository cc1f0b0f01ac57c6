/*
 * Shows one chat conversation and lets the user send text, BQMM stickers and mixed emoji text,
 * pictures, map locations and recorded voice to a single contact or group. initEvent reads the
 * receiver, chat type and title from the arguments and the user's nickname and photo from
 * preferences, then loads the matching EMConversation. Every outgoing message goes through
 * sendEMMessage, which adds it to that conversation and refreshes the list. The network send
 * starts later, when ChatListAdapter binds the new row. The adapter draws the `messages` array
 * snapshot, which onBackground rebuilds from the conversation and swaps in on the UI thread. The
 * fragment registers itself for SDK message events in onResume and unregisters in onStop, so
 * incoming messages and receipts trigger refreshes only while it is in the foreground.
 */
package com.solmeza.xbz.neighbor.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.imageview.ProgressImageView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.easemob.util.LatLng;
import com.easemob.util.VoiceRecorder;
import com.melink.baseframe.bitmap.BitmapCreate;
import com.melink.baseframe.utils.DensityUtils;
import com.melink.baseframe.utils.StringUtils;
import com.melink.bqmmsdk.bean.Emoji;
import com.melink.bqmmsdk.sdk.BQMM;
import com.melink.bqmmsdk.sdk.BQMMMessageHelper;
import com.melink.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.melink.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.melink.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.melink.bqmmsdk.ui.store.EmojiDetail;
import com.melink.bqmmsdk.widget.AnimatedGifDrawable;
import com.melink.bqmmsdk.widget.AnimatedImageSpan;
import com.melink.bqmmsdk.widget.BQMMSendButton;
import com.melink.bqmmsdk.widget.GifMovieView;
import com.melink.bqmmsdk.widget.UpdateListener;
import com.solmeza.xbz.hx.activity.ChatActivity;
import com.thirdparty.bumptech.glide.Glide;
import com.solmeza.xbz.R;
import com.solmeza.xbz.hx.DemoHXSDKHelper;
import com.solmeza.xbz.hx.HXSDKHelper;
import com.solmeza.xbz.hx.VoicePlayClickListener;
import com.solmeza.xbz.hx.util.CommonUtils;
import com.solmeza.xbz.hx.util.ImageUtils;
import com.solmeza.xbz.hx.util.SmileUtils;
import com.solmeza.xbz.view.PasteEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the SDK event listener, the pull-to-refresh listener for older history, and the click
 * handler for the input bar icons and edit box.
 */
public class ChatFrag extends UltimateFragment implements EMEventListener,
		OnRefreshListener, View.OnClickListener {
	// --------------------file request code
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/**
	 * Request codes passed to or compared in onActivityResult. Of these, EMPTY_HISTORY,
	 * COPY_AND_PASTE, GROUP_DETAIL and DOWNLOAD_VOICE are acted on there, next to the camera,
	 * album and map codes owned by other classes.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_NET_DISK = 9;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	private TextView tvIcMore;
	private TextView tvIcFace;
	private UltimateRefreshRecyclerView lv;
	private PasteEditText etMsg;
	private ViewPagerIndicator mVp;
	private ChatListAdapter mAdapter;
	private TextView tvIcInputMode;
	private TextView tvVoiceControl;
	/**
	 * Drawable names "ztx1" through "ztx53", filled by initVpData; EmojiAdapter resolves each name
	 * with getIdentifier, and setEmojiAdapter pages them.
	 */
	private List<String> emojiList;
	/**
	 * Entries for the "more" panel: each map holds a display "name", a drawable id under "photo"
	 * (read as Integer by MoreAdapter) and a "type" key that MoreItemClickListener switches on.
	 */
	private List<Map<String, Object>> moreList;
	private EMConversation conversation;
	private TextView tvRecord;
	private View rlRecordContainer;
	private ImageView ivRecord;
	private VoiceRecorder voiceRecorder;
	/**
	 * Microphone animation frames; recordImageHandler indexes this 14-element array by msg.what,
	 * so any value it receives must lie in 0 to 13.
	 */
	private Bitmap[] recordImages;
	/**
	 * Screen-dim wake lock that keeps the screen on during press-to-speak recording; it is
	 * released on finger up, on a recording start failure, and in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Id of the voice message whose playing animation should be drawn; handleVoiceMessage animates
	 * a row only when its id equals this and VoicePlayClickListener.isPlaying is true.
	 */
	public String playMsgId;
	/**
	 * Snapshot of the conversation that ChatListAdapter renders; it is reassigned on the UI thread
	 * in onBackground, and a null value makes the adapter report zero items.
	 */
	private EMMessage[] messages;
	/**
	 * Set by toggleEmoji when the soft keyboard is open; the pre-draw listener waits for the soft
	 * keyboard to disappear, then shows the emoji keyboard and clears this flag.
	 */
	private boolean mPendingShowPlaceHolder;
	private String mPhoto;
	private String mNickname;
	private String mTitle;
	private BQMM bqmmsdk;
	private BQMMKeyboard bqmmKeyboard;
	/**
	 * Preference key for the last measured soft keyboard height, reused as the emoji keyboard
	 * height so the two panels occupy the same space.
	 */
	private final String LAST_KEYBOARD_HEIGHT = "i_last_keyboard_height";
	private BQMMSendButton bqmmSend;
	/**
	 * Pixel threshold: the gap between the input bar and the screen bottom must exceed this before
	 * a keyboard is considered open.
	 */
	private int DISTANCE_SLOP = 80;
	private EMGroup group;
	/**
	 * Conversation index that resendEMMessage reads when a voice download result arrives.
	 */
	private int resendPos;
	/**
	 * Contact or group id: it keys the conversation, is set as the receipt of every outgoing
	 * message, and filters incoming events in onEvent.
	 */
	private String toChatReceiver;
	private String toChatReceiverPhoto;
	private ClipboardManager clipboard;
	/**
	 * One of the ChatActivity chat-type constants; it picks the conversation type, the title-bar
	 * button text and target, and whether outgoing messages are marked GroupChat.
	 */
	private int chatType;
	/**
	 * Clipboard prefix that marks pasted text as an image path; the REQUEST_CODE_COPY_AND_PASTE
	 * branch strips it and sends the remainder as a picture.
	 */
	public static final String COPY_IMAGE = "EASEMOBIMG";
	/**
	 * Path of the picture being sent; selectPicFromCamera stores it before launching the camera
	 * because the camera result carries no path back.
	 */
	private String address;
	/**
	 * Number of messages loaded per database page, both on first open and on each pull-to-refresh.
	 */
	private final int pageSize = 20;
	/**
	 * Reused rectangle for getInputBottom, which runs on every pre-draw pass, so no new Rect is
	 * allocated per frame.
	 */
	private Rect tmp = new Rect();
	/**
	 * Values stored in the "txt_msgType" message attribute; handleTextMessage switches on them to
	 * pick sticker, mixed-emoji or plain text rendering.
	 */
	public static final String EMOJITYPE = "emojitype";
	public static final String FACETYPE = "facetype";

	@Override
	public int setContentView() {
		return R.layout.lay_chat;
	}

	@Override
	public void initView() {
		lv = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
		etMsg = (PasteEditText) findViewById(R.id.et_msg);
		tvVoiceControl = (TextView) findViewById(R.id.tv_voice_control);
		mVp = (ViewPagerIndicator) findViewById(R.id.vp);
		tvIcInputMode = (TextView) findViewById(R.id.tv_ic_input_mode);
		tvIcFace = (TextView) findViewById(R.id.tv_ic_face);
		tvRecord = (TextView) findViewById(R.id.tv_record);
		rlRecordContainer = findViewById(R.id.rl_record_container);
		ivRecord = (ImageView) findViewById(R.id.iv_record);
		tvIcMore = (TextView) findViewById(R.id.tv_ic_more);
		bqmmKeyboard = (BQMMKeyboard) findViewById(R.id.bqmm_keyboard);
		bqmmSend = (BQMMSendButton) findViewById(R.id.bqmm_send);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		mIsFinish = true;
		compatTextSize(R.id.bqmm_send);
		// Must follow initView, because initBQMM hands etMsg, bqmmKeyboard and bqmmSend to the SDK
		// and registers a pre-draw listener on etMsg.
		initBQMM();
		recordImages = new Bitmap[] {
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_01),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_02),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_03),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_04),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_05),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_06),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_07),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_08),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_09),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_10),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_11),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_12),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_13),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.record_animate_14)
		};
		// The four argument keys are required: i_chatType is unboxed from Integer and s_title is
		// read through toString, so a missing value of either throws a NullPointerException here.
		Map<String, Object> argument = getArgument("s_title", "i_chatType",
				"s_receiver", "s_receiver_photo");
		toChatReceiver = (String) argument.get("s_receiver");
		toChatReceiverPhoto = (String) argument.get("s_receiver_photo");
		chatType = (Integer) argument.get("i_chatType");
		// Nickname and photo of the signed-in user, attached later by sendEMMessage as the
		// "nickname" and "photo" attributes of every outgoing message.
		Map<String, Object> preference = getPreference("user_info",
				"s_nickname", "s_photo");
		mNickname = (String) preference.get("s_nickname");
		mPhoto = (String) preference.get("s_photo");
		initVpData();
		mTitle = argument.get("s_title").toString();
		setFlexTitle(mTitle);
		setOnFlexibleClickListener();
		setFlexRightTextSize(60);
		// Group chats fetch the EMGroup and get the group button text; the right button then opens
		// ChatGroupMgr instead of the friend profile (see onRightClickListener).
		if (chatType == ChatActivity.CHATTYPE_GROUP) {
			onGroupViewCreation();
			setFlexRightText(getString(R.string.text_ic_two_people));
		} else
			setFlexRightText(getString(R.string.text_ic_single_chat));
		lv.setHasFixedSize(false);
		lv.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter is created with no data list; it counts and fetches items from the
		// `messages` array through its own overrides.
		lv.setAdapter(mAdapter = new ChatListAdapter(getActivity(), null, 0));
		lv.setItemAnimator(new DefaultItemAnimator());
		lv.getItemAnimator().setAddDuration(300);
		lv.getItemAnimator().setRemoveDuration(300);
		// Replaces the list's current decoration with a spacing decoration of 20 units scaled by
		// mScreenScale.
		lv.removeItemDecoration(lv.getCurrentItemDecoration());
		lv.addItemDecoration(new CustomItemDecoration(null,
				1, (int) (20 * mScreenScale)));
		lv.setDefaultOnRefreshListener(this);
		mVp.setIndicatorFillColor(getResources().getColor(R.color.c_5a626d));
		mVp.setIndicatorPageColor(getResources().getColor(R.color.c_959698));
		mVp.setIndicatorRadius(2);
		mVp.setOnlyIndicator(false);
		// Fixes the height of the more/emoji pager at 350 scaled units.
		Compatible.compatHeight(mVp, 350);
		etMsg.addTextChangedListener(new UltimateTextWatcher(
				new ChatEditChangeListener()));
		findViewById(R.id.tv_voice_control).setOnTouchListener(
				new PressToSpeakListen());
		setOnClick(this, tvIcMore, tvIcFace, tvIcInputMode, etMsg);
		// The recorder reports progress through recordImageHandler, which swaps the microphone
		// frame shown in ivRecord.
		voiceRecorder = new VoiceRecorder(recordImageHandler);
		mCompatible.compatHeight(new int[] { R.id.lin_temp, R.id.et_msg },
				new int[] { 150, 112 });
		compatTextSize(etMsg);
		clipboard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen from turning off while the user holds the record
		// button; PressToSpeakListen acquires it on press.
		wakeLock = ((PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "chat_record");
		// Chat rooms skip conversation loading and the list touch handler; conversation stays
		// null, and onBackground returns early when it is null.
		if (chatType != ChatActivity.CHATTYPE_CHATROOM) {
			onConversationInit();
			onListViewCreation();
		}
	}

	/**
	 * Hands the edit box, keyboard and send button to the BQMM SDK, routes its send events to
	 * sendFaceText or sendText, sizes the emoji keyboard from the stored height, and installs the
	 * pre-draw listener that swaps between the soft keyboard and the emoji keyboard.
	 */
	private void initBQMM() {
		bqmmsdk = BQMM.getInstance();
		etMsg.setBQMMEditViewEmojiSize(0,
				DensityUtils.dip2px(getActivity(), 26));
		bqmmsdk.setEditView(etMsg);
		bqmmsdk.setKeyboard(bqmmKeyboard);
		bqmmsdk.setSendButton(bqmmSend);
		bqmmsdk.load();
		bqmmsdk.setBqmmSendMsgListener(new IBqmmSendMessageListener() {

			@Override
			public void onSendFace(Emoji face) {
				List<Object> listFace = new ArrayList<Object>();
				listFace.add(face);
				JSONArray msgCodes = getMixedMessageCodes(listFace);
				sendFaceText(face.getEmoText(), msgCodes, FACETYPE);

			}

			// Mixed input is flattened to text with "[emoText]" placeholders; only when the SDK
			// reports a real mix is the code array attached, otherwise the text goes out as a
			// plain text message.
			@Override
			public void onSendMixedMessage(List<Object> emojis,
					boolean isMixedMessage) {
				String msgString = getMixedMessageString(emojis);
				if (isMixedMessage) {
					JSONArray msgCodes = getMixedMessageCodes(emojis);
					sendFaceText(msgString, msgCodes, EMOJITYPE);
				} else {
					sendText(msgString);
				}

			}
		});
		// 250dp is used until a real soft keyboard height has been measured and stored.
		int defaultHeight = DensityUtils.dip2px(getActivity(), 250);
		int height = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
				LAST_KEYBOARD_HEIGHT, defaultHeight);
		ViewGroup.LayoutParams params = bqmmKeyboard.getLayoutParams();
		if (params != null) {
			params.height = height;
			bqmmKeyboard.setLayoutParams(params);
		}
		etMsg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					// Runs before every draw of etMsg; returning false cancels the current frame
					// so the next one is drawn after the panel visibility change has been laid
					// out.
					@Override
					public boolean onPreDraw() {
						// Waiting to show the emoji keyboard: while the soft keyboard is still up,
						// its height is measured and stored; once it is gone, the emoji keyboard
						// is shown in its place. Example: screen height 1920 and input bottom 1100
						// give distance 820, which is above 80 and becomes the new keyboard
						// height.
						if (mPendingShowPlaceHolder) {
							if (isKeyboardVisible()) {
								ViewGroup.LayoutParams params = bqmmKeyboard
										.getLayoutParams();
								int distance = getDistanceFromInputToBottom();
								// A changed height is written with apply, so the next initBQMM
								// sizes the emoji keyboard to match the soft keyboard.
								if (distance > DISTANCE_SLOP
										&& distance != params.height) {
									params.height = distance;
									bqmmKeyboard.setLayoutParams(params);
									PreferenceManager
											.getDefaultSharedPreferences(getActivity())
											.edit().putInt(LAST_KEYBOARD_HEIGHT, distance)
											.apply();
								}
							} else {
								refreshList();
								showBqmmKeyboard();
								mPendingShowPlaceHolder = false;
							}
							return false;

						} else if (isBqmmKeyboardVisible()
								&& isKeyboardVisible()) {
							// hide the emoji keyboard once the soft keyboard
							// is shown
							refreshList();
							hideBqmmKeyboard();
							return false;
						}
						return true;
					}
				});
	}

	/**
	 * Builds the msg_data array: each Emoji becomes [emoCode, "1"], and any other element becomes
	 * [its text, "0"]. Example: a list holding "hi" then an Emoji with code C gives
	 * [["hi","0"],[C,"1"]].
	 */
	private JSONArray getMixedMessageCodes(List<Object> emojis) {
		List<JSONArray> msgCodeList = new ArrayList<JSONArray>();
		for (int i = 0; i < emojis.size(); i++) {
			JSONArray codeList = new JSONArray();
			if (emojis.get(i) instanceof Emoji) {
				codeList.put(((Emoji) emojis.get(i)).getEmoCode());
				codeList.put("1");
			} else {
				codeList.put(emojis.get(i).toString());
				codeList.put("0");
			}
			msgCodeList.add(codeList);
		}
		// The JSONArray collection constructor wraps each inner array as one element, so the
		// result is an array of pairs.
		JSONArray data = new JSONArray(msgCodeList);
		return data;
	}

	/**
	 * Concatenates plain parts as-is and wraps each Emoji's text in brackets. Example: "ok"
	 * followed by an Emoji with text "smile" gives "ok[smile]".
	 */
	private String getMixedMessageString(List<Object> emojis) {
		StringBuffer sendMsg = new StringBuffer();
		for (int i = 0; i < emojis.size(); i++) {
			if (emojis.get(i) instanceof Emoji) {
				sendMsg.append("[" + ((Emoji) emojis.get(i)).getEmoText() + "]");
			} else {
				sendMsg.append(emojis.get(i).toString());
			}
		}
		return sendMsg.toString();
	}

	/**
	 * Empty content sends nothing. The type decides the txt_msgType marker; a FACETYPE send leaves
	 * the typed text in the box, while any other type clears it after sending.
	 */
	public void sendFaceText(String content, JSONArray msgData, String type) {
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			if (type.equals(FACETYPE)) {
				message.setAttribute("txt_msgType", FACETYPE);
				message.setAttribute("msg_data", msgData);
			} else if (type.equals(EMOJITYPE)) {
				message.setAttribute("txt_msgType", EMOJITYPE);
				message.setAttribute("msg_data", msgData);
			}
			// sendEMMessage adds the receiver, the profile attributes and the conversation entry;
			// the network send starts when the adapter binds the row.
			sendEMMessage(message, txtBody);
			if (!type.equals(FACETYPE)) {
				etMsg.setText("");
			}
		}
	}

	/**
	 * Estimates whether the soft keyboard is open from the gap below the input bar. With the emoji
	 * keyboard hidden, a gap over 80 counts; with it shown, for example at height 650, the gap
	 * must exceed 730 so the emoji keyboard alone is not mistaken for a soft keyboard.
	 */
	private boolean isKeyboardVisible() {
		return (getDistanceFromInputToBottom() > DISTANCE_SLOP &&
				!isBqmmKeyboardVisible()) ||
				(getDistanceFromInputToBottom() > bqmmKeyboard.getHeight() + DISTANCE_SLOP &&
						isBqmmKeyboardVisible());
	}

	private void showBqmmKeyboard() {
		if (bqmmKeyboard.getVisibility() != View.VISIBLE) {
			bqmmKeyboard.setVisibility(View.VISIBLE);
		}
	}

	private void hideBqmmKeyboard() {
		if (bqmmKeyboard.getVisibility() != View.GONE) {
			bqmmKeyboard.setVisibility(View.GONE);
		}
	}

	private boolean isBqmmKeyboardVisible() {
		return bqmmKeyboard.getVisibility() == View.VISIBLE;
	}

	private int getDistanceFromInputToBottom() {
		// Screen height minus the bottom edge of the input bar on screen; this grows by the
		// keyboard height when a keyboard pushes the bar up.
		return mScreenHeight - getInputBottom();
	}

	private int getInputBottom() {
		// Measures the lin_temp input bar container through its global visible rect, written into
		// the shared tmp rectangle.
		findViewById(R.id.lin_temp).getGlobalVisibleRect(tmp);
		return tmp.bottom;
	}

	private void initVpData() {
		emojiList = new ArrayList<String>();
		// The loop runs i from 1 to 53, so the names are "ztx1" to "ztx53", 53 entries.
		for (int i = 1; i < 54; i++) {
			emojiList.add("ztx" + i);
		}

		// Three entries, for album picture, camera photo and map location, in the order they
		// appear in the panel.
		moreList = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("name", getString(R.string.text_picture));
		map.put("photo", R.drawable.icon_chat_image);
		map.put("type", "picture");
		moreList.add(map);
		map = new HashMap<>();
		map.put("name", getString(R.string.text_take_photo));
		map.put("photo", R.drawable.icon_chat_takepic);
		map.put("type", "takephoto");
		moreList.add(map);
		map = new HashMap<>();
		map.put("name", getString(R.string.text_location));
		map.put("photo", R.drawable.icon_chat_location);
		map.put("type", "location");
		moreList.add(map);
	}

	private void onGroupViewCreation() {
		// Fetches the group object for the receiver id from the SDK's group manager.
		group = EMGroupManager.getInstance().getGroup(toChatReceiver);

	}

	/**
	 * Picks the conversation by chat type and marks it read. If memory holds fewer than pageSize
	 * messages while the store has more, one older page is loaded. Example: 3 messages in memory
	 * and 50 stored loads 20 older messages before the first one.
	 */
	private void onConversationInit() {

		if (chatType == ChatActivity.CHATTYPE_SINGLE) {
			conversation = EMChatManager.getInstance().getConversationByType(
					toChatReceiver, EMConversation.EMConversationType.Chat);
		} else if (chatType == ChatActivity.CHATTYPE_GROUP) {
			conversation = EMChatManager.getInstance().getConversationByType(
					toChatReceiver, EMConversation.EMConversationType.GroupChat);
		}

		conversation.markAllMessagesAsRead();
		final List<EMMessage> msgList = conversation.getAllMessages();
		int msgCount = msgList != null ? msgList.size() : 0;
		if (msgCount < conversation.getAllMsgCount()
				&& msgCount < pageSize) {
			String msgId = null;
			// With no messages in memory msgId stays null, which is passed to the load call as the
			// starting point.
			if (msgList != null && msgList.size() > 0) {
				msgId = msgList.get(0).getMsgId();
			}
			if (chatType == ChatActivity.CHATTYPE_SINGLE) {
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			} else {
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}
		}
	}

	private void onListViewCreation() {
		// Touching the message list closes the soft keyboard, the emoji keyboard and the more
		// panel; returning false leaves the event to the list so scrolling still works.
		lv.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				hideBqmmKeyboard();
				hideVp();
				return false;
			}
		});
	}

	/**
	 * The title-bar button opens group management with the group id and title, or the contact
	 * profile with the receiver id passed as "s_mobile".
	 */
	@Override
	public void onRightClickListener() {
		if (chatType == ChatActivity.CHATTYPE_GROUP) {// group chat
			replaceFragment(
					new ChatGroupMgr().setArgument(
							new String[] { "s_group_id", "s_group_name" },
							new Object[] { toChatReceiver, mTitle }), true);

		} else {
			replaceFragment(
					new ChatFriendInfoFrag().setArgument(
							new String[] { "s_mobile" },
							new Object[] { toChatReceiver }), true);

		}
	}
	/**
	 * Cleared when a history page comes back short or empty; after that, pull-to-refresh only
	 * shows the "no more messages" toast.
	 */
	private boolean haveMoreData = true;
	/**
	 * Shows the recorder's level frame; msg.what is used directly as the index into recordImages.
	 */
	private Handler recordImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ivRecord.setImageBitmap(recordImages[msg.what]);
		}
	};

	/**
	 * Loads the page older than the first shown message. Example: 20 loaded gives refreshList(19)
	 * and more pages stay possible; 7 loaded gives refreshList(6) and haveMoreData becomes false.
	 * Any exception, including the NullPointerException when getItem(0) is null on an empty list,
	 * just stops the spinner.
	 */
	@Override
	public void onRefresh() {
		if (haveMoreData) {
			List<EMMessage> messages;
			try {
				if (chatType == ChatActivity.CHATTYPE_SINGLE) {
					messages = conversation.loadMoreMsgFromDB(mAdapter.getItem(0)
							.getMsgId(), pageSize);
				} else {
					messages = conversation.loadMoreGroupMsgFromDB(mAdapter
							.getItem(0).getMsgId(), pageSize);
				}
			} catch (Exception e1) {
				lv.setRefreshing(false);
				return;
			}
			if (messages.size() > 0) {
				// Passes the index of the last newly loaded message so the list stays near the row
				// the user was reading instead of jumping to the bottom.
				refreshList(messages.size() - 1);
				if (messages.size() != pageSize) {
					haveMoreData = false;
				}
			} else {
				haveMoreData = false;
			}
		} else
			sendMessage(null, getString(R.string.text_no_more_messages), null,
					MessageHandler.WHAT_TOAST);
		// Stops the spinner on every path except the exception return, which stops it itself.
		lv.setRefreshing(false);
	}

	/**
	 * Called with no argument it passes 0, which onBackground treats as "scroll to the newest
	 * message".
	 */
	private void refreshList(int... position) {
		run(position.length <= 0 ? 0 : position[0]);
	}

	/**
	 * Copies the conversation's messages into a new array, then swaps it in and notifies the
	 * adapter on the UI thread. A which of 0 scrolls to the last message; any other value selects
	 * that index. Returns at once when there is no conversation, as for chat rooms.
	 */
	@Override
	public void onBackground(final int which, Object... tag) {
		if (conversation == null)
			return;
		List<EMMessage> allMessages = conversation.getAllMessages();
		// A separate array is built here so the adapter only ever sees a complete snapshot
		// assigned on the UI thread.
		final EMMessage[] snapshot = allMessages.toArray(new EMMessage[allMessages.size()]);
		for (int i = 0; i < snapshot.length; i++) {
			conversation.getMessage(i);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages = snapshot;
				mAdapter.notifyDataSetChanged();
				if (which == 0) {
					setLastSection();
				} else {
					lv.setSelection(which);
				}
			}
		});
	}

	/**
	 * refreshList with its default 0, so the list scrolls to the newest message after the rebuild.
	 */
	private void refreshSelectLast() {
		refreshList();
	}

	/**
	 * With an empty snapshot there is nothing to select, so no scroll happens.
	 */
	private void setLastSection() {
		if (messages.length > 0) {
			lv.setSelection(messages.length - 1);
		}
	}

	/**
	 * tv_ic_more sends the typed text when it carries a tag; without one it toggles the more
	 * panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ic_input_mode:
			toggleInputMode();
			break;
		case R.id.et_msg:
			hideVp();
			break;
		case R.id.tv_ic_face:
			toggleEmoji();
			break;
		case R.id.tv_ic_more:
			if (v.getTag() != null) {
				sendText(etMsg.getText());
			} else
				toggleMore();
			break;
		default:
			break;
		}
	}

	/**
	 * A null tag means text mode. Switching to voice mode closes all panels, tags the button,
	 * clears the text and shows the press-to-speak bar; switching back restores text mode and
	 * opens the soft keyboard.
	 */
	private void toggleInputMode() {
		if (tvIcInputMode.getTag() == null) {
			hideInput();
			hideVp();
			hideBqmmKeyboard();
			tvIcInputMode.setTag("tag");
			tvIcInputMode.setText(R.string.text_ic_keyboard);
			etMsg.setText(null);
			setViewVisible(new View[] { etMsg, tvVoiceControl }, new int[] {
					View.INVISIBLE, View.VISIBLE });
		} else {
			defaultInputMode();
			showSoftInput(etMsg);

		}
	}

	/**
	 * Does nothing when detached, or when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN.
	 * The keyboard is closed through the focused view's window token, so it needs a view with
	 * focus.
	 */
	@Override
	public void hideInput() {
		if (isFragAttach()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Text mode: clears the tag the toggle tests, shows the edit box in place of the voice bar and
	 * focuses it.
	 */
	private void defaultInputMode() {
		tvIcInputMode.setTag(null);
		tvIcInputMode.setText(R.string.text_ic_voice);
		setViewVisible(new View[] { etMsg, tvVoiceControl }, new int[] {
				View.VISIBLE, View.INVISIBLE });
		etMsg.requestFocus();
	}

	private void hideVp() {
		// Dropping the adapter means the panel pages are rebuilt by setMoreAdapter the next time
		// it opens.
		mVp.removeAdapter();
		mVp.setVisibility(View.GONE);
	}

	/**
	 * Three cases. Emoji keyboard open: show the soft keyboard, and the pre-draw listener then
	 * hides the emoji one. Soft keyboard open: set the pending flag and close it, and the pre-draw
	 * listener shows the emoji keyboard once it is gone. Neither open: scroll to the end and show
	 * the emoji keyboard directly.
	 */
	private void toggleEmoji() {
		if (mVp.getVisibility() == View.VISIBLE)
			mVp.setVisibility(View.GONE);
		if (isBqmmKeyboardVisible()) {
			showSoftInput(etMsg);
		} else if (isKeyboardVisible()) {
			mPendingShowPlaceHolder = true;
			hideSoftInput(etMsg);
		} else {
			refreshSelectLast();
			defaultInputMode();
			showBqmmKeyboard();
		}
	}

	private void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Always returns to text mode first. A closed panel is filled and shown with both keyboards
	 * hidden; an open one is closed and the soft keyboard is shown instead.
	 */
	private void toggleMore() {
		defaultInputMode();
		if (mVp.getVisibility() == View.GONE) {
			hideInput();
			hideBqmmKeyboard();
			setMoreAdapter();
			mVp.setVisibility(View.VISIBLE);
		} else {
			hideBqmmKeyboard();
			hideVp();
			showSoftInput(etMsg);
		}
	}

	/**
	 * Splits emojiList into pages of 20 plus a delete key. With 53 names pageTemp is 2, and the
	 * loop runs i = 0, 1, 2, giving pages of 20, 20 and 13 names, each followed by
	 * "delete_expression".
	 */
	private void setEmojiAdapter() {
		List<View> vs = new ArrayList<>();
		final int limit = 20;
		final int pageTemp = emojiList.size() / limit;
		int page = pageTemp == 0 ? 1 : pageTemp;
		int startList = 0;
		int endList = limit;
		for (int i = 0; i <= page; i++) {
			UnSlipGridView gv = new UnSlipGridView(getActivity());
			gv.setId(R.id.gv);
			gv.setNumColumns(7);
			gv.setVerticalScrollBarEnabled(false);
			gv.setFadingEdgeLength(0);
			gv.setVerticalSpacing((int) ScreenInfo.dip2Px(5));
			gv.setGravity(Gravity.CENTER);
			List<String> gvData = new ArrayList<>();
			String temp = null;
			// get(endList) throws once endList is past the end; the empty catch leaves temp null,
			// so the slice then ends at the list size. On the third page, get(60) throws and the
			// slice is 40 to 53.
			try {
				temp = emojiList.get(endList);
			} catch (Exception e) {

			}
			gvData.addAll(emojiList.subList(startList,
					(temp == null) ? emojiList.size() : endList));
			startList += limit;
			endList += limit;
			// Appended to every page; EmojiItemClickListener treats this name as backspace.
			gvData.add("delete_expression");
			EmojiAdapter adapter = new EmojiAdapter(getActivity(), gvData,
					R.layout.lay_simple_imageview);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new EmojiItemClickListener());
			vs.add(gv);
		}
		mVp.setViewAdapter(vs);
	}

	/**
	 * Pages the more entries, six per page, in a three-column grid. With the three current entries
	 * pageTemp is 0, so page becomes 1; get(6) throws and is caught, so the single page holds
	 * entries 0 to 3.
	 */
	private void setMoreAdapter() {
		List<View> vs = new ArrayList<>();
		final int count = 6;
		final int pageTemp = moreList.size() / count;
		int page = pageTemp == 0 ? 1 : pageTemp;
		int startList = 0;
		int endList = count;
		for (int i = 0; i < page; i++) {
			UnSlipGridView gv = new UnSlipGridView(getActivity());
			gv.setId(R.id.gv);
			gv.setNumColumns(3);
			gv.setVerticalScrollBarEnabled(false);
			gv.setFadingEdgeLength(0);
			gv.setGravity(Gravity.CENTER);
			List<Map<String, Object>> gvData = new ArrayList<>();
			Map<String, Object> temp = null;
			try {
				temp = moreList.get(endList);
			} catch (IndexOutOfBoundsException e) {

			}
			gvData.addAll(moreList.subList(startList,
					(temp == null) ? moreList.size() : endList));
			startList += endList;
			endList += endList;
			MoreAdapter adapter = new MoreAdapter(getActivity(), gvData,
					R.layout.lay_service_item);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new MoreItemClickListener());
			vs.add(gv);
		}
		mVp.setViewAdapter(vs);
	}

	/**
	 * Dispatches on the entry's "type" value. The location entry opens the map for a result that
	 * onActivityResult turns into a location message.
	 */
	private class MoreItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (((Map<String, Object>) parent
					.getItemAtPosition(position)).get("type").toString()) {
			case "picture":
				selectPicFromAlbum();
				break;
			case "takephoto":
				selectPicFromCamera();
				break;
			case "location":
				startFragmentForResult(new BaiduMapFrag(), BaiduMapFrag.REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The file name is the current time in milliseconds plus ".png"; the path is stored in
	 * `address` before launch so the TAKE_PICTURE result can send it.
	 */
	public void selectPicFromCamera() {
		address = ExternalFileHelper.getPath(
				System.currentTimeMillis() + ".png", true);
		UltimateService.takePictureOnFragment(this, address);
	}

	/**
	 * Opens the album in single-pick mode; the result arrives as the "pickImage" list handled in
	 * onActivityResult.
	 */
	public void selectPicFromAlbum() {
		Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
		intent.putExtra("b_isSingle", true);
		startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
	}

	/**
	 * Ignores every result that is not RESULT_OK.
	 */
	@TargetApi(11)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EMPTY_HISTORY:
				// 清空会话
				EMChatManager.getInstance().clearConversation(toChatReceiver);
				// Rebuilds the list from the cleared conversation, so the screen shows no
				// messages.
				refreshList();
				break;
			// Code TAKE_PICTURE is the camera result. The photo is read from the path saved in address
			// before the camera was started.
			case UltimateService.TAKE_PICTURE:
				// photo taken with the camera
				sendPicture(address);
				break;
			case PhotoAlbumActivity.REQUEST_CODE:
				// picture picked from the album
				ArrayList<String> list = data
						.getStringArrayListExtra("pickImage");
				// Single-pick mode returns one path, so only the first element is used.
				address = list.get(0);
				sendPicture(address);
				break;
			case BaiduMapFrag.REQUEST_CODE:
				// location picked on the map
				double latitude = data.getDoubleExtra("d_latitude", 0);
				// Coordinates default to 0 when missing; only the address decides whether a
				// location is sent.
				double longitude = data.getDoubleExtra("d_longitude", 0);
				String locationAddress = data.getStringExtra("s_address");
				if (!TextUtils.isEmpty(locationAddress)) {
					// toggleMore runs before the send, so the more panel's state is flipped when
					// the map returns.
					toggleMore();
					sendLocationMsg(latitude, longitude, locationAddress);
				} else {
					String st = getResources().getString(
							R.string.text_unable_to_get_loaction);
					sendMessage(null, st, null, MessageHandler.WHAT_TOAST);
				}
				break;
			case REQUEST_CODE_COPY_AND_PASTE:
				// 粘贴
				if (!TextUtils.isEmpty(clipboard.getText())) {
					String pasteText = clipboard.getText().toString();
					// String.replace removes every occurrence of the prefix, not only the leading
					// one.
					if (pasteText.startsWith(COPY_IMAGE)) {
						// 把图片前缀去掉，还原成正常的path
						sendPicture(pasteText.replace(COPY_IMAGE, ""));
					}

				}
				break;
			case REQUEST_CODE_GROUP_DETAIL:
				refreshList();
				break;
			case REQUEST_CODE_DOWNLOAD_VOICE:
				// Resets the message at resendPos to CREATE so it is sent again when its row is
				// rebound.
				resendEMMessage();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * New messages for this conversation refresh the list, scroll to the end and play the tone and
	 * vibration; other conversations go to the notifier. Delivery receipts, read receipts and
	 * offline batches only refresh the list.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			EMMessage message = (EMMessage) event.getData();

			// 提示新消息
			String username = null;
			// group message
			if (message.getChatType() == EMMessage.ChatType.GroupChat
					|| message.getChatType() == EMMessage.ChatType.ChatRoom) {
				// Group and chat room messages are addressed to the group id, so they are matched
				// by their "to"; single-chat messages are matched by the sender.
				username = message.getTo();
			} else {
				// single chat message
				username = message.getFrom();
			}

			// if the message is for current conversation
			if (username.equals(toChatReceiver)) {
				refreshUIWithNewMessage();
				HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
			} else {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			break;
		}
		case EventDeliveryAck: // 发送消息送达的回执消息
		{
			EMMessage data = (EMMessage) event.getData();
			// Receipts only change flags on messages already in the conversation, so a plain
			// rebuild redraws the acknowledgement marks.
			refreshUI();
			break;
		}
		case EventReadAck: // 已读回执消息
		{
			EMMessage data = (EMMessage) event.getData();
			refreshUI();
			break;
		}

		case EventOfflineMessage: {
			refreshUI();
			break;
		}

		default:
			break;
		}
	}

	private void refreshUI() {
		if (mAdapter != null)
			refreshList();
	}

	private void refreshUIWithNewMessage() {
		if (mAdapter != null) {
			refreshSelectLast();
		}
	}

	/**
	 * Rebuilds the list, pushes the activity onto the helper's stack, and registers for four event
	 * kinds. Each step is undone in onStop, so events arrive only while the fragment is between
	 * onResume and onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mAdapter != null) {
			refreshList();
		}

		// register the event listener when enter the foreground
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(getActivity());
		EMChatManager
				.getInstance()
				.registerEventListener(
						this,
						new EMNotifierEvent.Event[] {
								EMNotifierEvent.Event.EventNewMessage,
								EMNotifierEvent.Event.EventOfflineMessage,
								EMNotifierEvent.Event.EventDeliveryAck,
								EMNotifierEvent.Event.EventReadAck });

	}

	/**
	 * Releases the recording wake lock, stops any playing voice message and throws away an
	 * unfinished recording; any exception from the recorder is swallowed so the pause always
	 * completes.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				rlRecordContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters before super.onStop so no event is delivered to the fragment once it has
	 * stopped.
	 */
	@Override
	public void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(getActivity());
		super.onStop();
	}

	/**
	 * 转发消息
	 * 
	 * @param forward_msg_id
	 */
	protected void forwardMessage(String forward_msg_id) {
		// Text is resent with its body string; an image is resent from its local file, or from its
		// thumbnail path when that file no longer exists; other types send nothing. A chat room
		// source is left afterwards.
		EMMessage forward_msg = EMChatManager.getInstance()
				.getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody) forward_msg.getBody())
					.getMessage();
			sendText(content);
			break;
		case IMAGE:
			// 发送图片
			String filePath = ((ImageMessageBody) forward_msg.getBody())
					.getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					filePath = ImageUtils.getThumbnailImagePath(filePath);
				}
				sendPicture(filePath);
			}
			break;
		default:
			break;
		}
		if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
			EMChatManager.getInstance().leaveChatRoom(forward_msg.getTo());
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	private void sendText(CharSequence content) {
		// Null or empty input sends nothing; otherwise the body takes the text and the edit box is
		// cleared.
		if (!TextUtils.isEmpty(content)) {
			EMMessage message = createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content.toString());
			sendEMMessage(message, txtBody);
			etMsg.setText(null);
		}
	}

	/**
	 * 发送语音消息
	 * 
	 * @param filePath
	 * @param length
	 */
	private void sendVoice(String filePath, String length) {
		// A missing file sends nothing. The length arrives as a string and is parsed back to int,
		// so it must be a decimal number.
		File voiceFile = new File(filePath);
		if (voiceFile.exists()) {
			int len = Integer.parseInt(length);
			EMMessage message = createSendMessage(EMMessage.Type.VOICE);
			VoiceMessageBody body = new VoiceMessageBody(voiceFile, len);
			sendEMMessage(message, body);
		}
	}

	/**
	 * The file is wrapped as given; this method does not check that it exists.
	 */
	private void sendPicture(String filePath) {
		EMMessage message = createSendMessage(EMMessage.Type.IMAGE);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		sendEMMessage(message, body);
	}

	/**
	 * 发送位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param locationAddress
	 */
	private void sendLocationMsg(double latitude, double longitude,
			String locationAddress) {
		EMMessage message = createSendMessage(EMMessage.Type.LOCATION);
		LocationMessageBody body = new LocationMessageBody(locationAddress,
				latitude, longitude);
		sendEMMessage(message, body);
	}

	/**
	 * Thin wrapper over EMMessage.createSendMessage, used by the text, voice, picture and location
	 * senders.
	 */
	private EMMessage createSendMessage(EMMessage.Type type) {
		EMMessage message = EMMessage.createSendMessage(type);
		return message;
	}

	/**
	 * Marks group messages as GroupChat, sets the receiver, and attaches the peer's title and
	 * photo plus the user's own nickname and photo; convert later reads "nickname" and "photo" to
	 * draw received rows. The message is added to the conversation and the list scrolls to it, and
	 * the adapter starts the actual send when it binds that row.
	 */
	private void sendEMMessage(EMMessage message, MessageBody body) {
		if (chatType == ChatActivity.CHATTYPE_GROUP)
			message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(toChatReceiver);
		message.addBody(body);
		message.setAttribute("to_nickname", mTitle);
		message.setAttribute("to_photo", toChatReceiverPhoto);
		message.setAttribute("nickname", mNickname);
		message.setAttribute("photo", mPhoto);
		conversation.addMessage(message);
		refreshSelectLast();
	}

	/**
	 * Resetting the status to CREATE makes the next bind of that row send it again; the list is
	 * scrolled there so the row is shown.
	 */
	private void resendEMMessage() {
		EMMessage msg = conversation.getMessage(resendPos);
		msg.status = EMMessage.Status.CREATE;
		lv.setSelection(resendPos);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onLeftClickListener();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Reads the outer fragment's `messages` array directly, so replacing that array and notifying
	 * is how the list changes.
	 */
	private class ChatListAdapter extends UltimateRecycleAdapter {

		public ChatListAdapter(Context mCtx, List mDatum, int mResItemId) {
			super(mCtx, mDatum, mResItemId, null, 0);
		}

		/**
		 * Zero items while no snapshot exists.
		 */
		@Override
		public int getAdapterItemCount() {
			return messages == null ? 0 : messages.length;
		}

		/**
		 * Returns null for positions past the snapshot, which getViewType and convert's
		 * previous-message check rely on.
		 */
		@Override
		public EMMessage getItem(int position) {
			return messages == null || position >= messages.length ? null
					: messages[position];
		}

		/**
		 * Each message type has a sent and a received code; the values must stay distinct because
		 * onCreateUltimateHolder picks the layout from them.
		 */
		private static final int MESSAGE_TYPE_RECV_LOCATION = 5;
		private static final int MESSAGE_TYPE_RECV_VOICE = 7;
		private static final int MESSAGE_TYPE_SENT_VOICE = 6;
		private static final int MESSAGE_TYPE_RECV_IMAGE = 19;
		public static final String IMAGE_DIR = "chat/image/";
		public static final String VOICE_DIR = "chat/audio/";
		public static final String VIDEO_DIR = "chat/video";
		private static final int MESSAGE_TYPE_SENT_LOCATION = 4;
		private static final int MESSAGE_TYPE_SENT_TXT = 17;
		private static final int MESSAGE_TYPE_RECV_TXT = 16;
		private static final int MESSAGE_TYPE_SENT_IMAGE = 18;

		/**
		 * Maps type and direction to a view type. Null items and any other message type return -1,
		 * which onCreateUltimateHolder inflates with the sent-text layout.
		 */
		@Override
		public int getViewType(int position) {
			EMMessage message = getItem(position);
			if (message == null) {
				return -1;
			}

			EMMessage.Direct direct = message.direct;
			switch (message.getType()) {
			case LOCATION: // 位置消息
				return direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION
						: MESSAGE_TYPE_SENT_LOCATION;
			case IMAGE: // 图片消息
				return direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
						: MESSAGE_TYPE_SENT_IMAGE;
			case VOICE:
				return direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE
						: MESSAGE_TYPE_SENT_VOICE;
			case TXT:
				return direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
						: MESSAGE_TYPE_SENT_TXT;
			default:
				break;
			}
			return -1;
		}

		/**
		 * One layout per sent or received variant of text, picture, location and voice; unknown
		 * types fall back to the sent-text layout.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent,
				int viewType) {
			UltimateRecycleHolder holder;
			switch (viewType) {
			case MESSAGE_TYPE_SENT_TXT:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_send_message, parent, false),
						this);
				break;
			case MESSAGE_TYPE_RECV_TXT:
				holder = new UltimateRecycleHolder(
						LayoutInflater.from(parent.getContext()).inflate(
								R.layout.lay_chat_received_message, parent,
								false), this);
				break;
			case MESSAGE_TYPE_SENT_IMAGE:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_send_picture, parent, false),
						this);
				break;
			case MESSAGE_TYPE_RECV_IMAGE:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_received_picture, parent,
								false), this);
				break;
			case MESSAGE_TYPE_SENT_LOCATION:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_sent_location, parent, false),
						this);
				break;
			case MESSAGE_TYPE_RECV_LOCATION:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_received_location, parent,
								false), this);
				break;
			case MESSAGE_TYPE_SENT_VOICE:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_send_voice, parent, false),
						this);
				break;
			case MESSAGE_TYPE_RECV_VOICE:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_received_voice, parent, false),
						this);
				break;
			default:
				holder = new UltimateRecycleHolder(LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.lay_chat_send_message, parent, false),
						this);
				break;
			}

			return holder;
		}

		/**
		 * Draws the shared parts of every row: timestamp, nickname, portrait and receipts. It then
		 * hands off to the per-type handler and, for sent rows, installs a retry on the failure
		 * icon.
		 */
		@Override
		protected void convert(Object data, final UltimateRecycleHolder holder,
				int position) {
			final EMMessage message = (EMMessage) data;
			EMMessage.ChatType chatType = message.getChatType();
			TextView timestamp = (TextView) holder.getView(R.id.tv_timestamp);
			// The first row always shows its time; later rows hide it when DateUtils.isCloseEnough
			// says it is near the previous message's time.
			if (position == 0) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message
						.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// hide the time when it is close to the previous message
				EMMessage prevMessage = getItem(position - 1);
				if (prevMessage != null
						&& DateUtils.isCloseEnough(message.getMsgTime(),
								prevMessage.getMsgTime())) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(DateUtils.getTimestampString(new Date(
							message.getMsgTime())));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
			// Group and chat room rows show the sender's "nickname" attribute, falling back to a
			// fixed string when it is missing.
			if (chatType != EMMessage.ChatType.Chat) {
				String nickname = message.getStringAttribute("nickname",
						"\u533f\u540d\u7528\u6237");
				holder.setVisibility(R.id.tv_nickname, View.VISIBLE);
				holder.setText(R.id.tv_nickname, nickname);
			}
			// Own messages show the user's photo and no portrait click; received ones load the
			// sender's "photo" attribute and open the sender's profile on tap.
			if (message.direct == EMMessage.Direct.SEND) {
				holder.setImageViewByAddress(mPhoto, R.id.iv_portrait,
						UltimateImageLoaderHelper.LoadType.HTTP, null);
				holder.setOnClickListener(R.id.iv_portrait, null);
			} else {
				holder.setImageViewByAddress(
						message.getStringAttribute("photo",
								"\u533f\u540d\u7528\u6237"), R.id.iv_portrait,
						UltimateImageLoaderHelper.LoadType.HTTP, null);
				holder.setOnClickListener(R.id.iv_portrait,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								replaceFragment(new ChatFriendInfoFrag()
										.setArgument(
												new String[] { "s_mobile" },
												new Object[] { message
														.getFrom() }), true);
							}
						});
			}
			// Must run before the per-type handlers so receipts are sent even for rows whose
			// handler fails later.
			ackMessage(holder, message, chatType);
			switch (message.getType()) {
			case TXT:
				handleTextMessage(message, holder, position);
				break;
			case IMAGE:
				handleImageMessage(message, holder, position);
				break;
			case LOCATION:
				handleLocationMessage(message, holder, position);
				break;
			case VOICE:
				handleVoiceMessage(message, holder, position);
				break;
			default:
				break;
			}
			// Tapping the failure icon resets the message to CREATE; defaultSendHandler then sends
			// it through sendMsgInBackground, whatever its type.
			if (message.direct == EMMessage.Direct.SEND) {
				// tapping the failure icon sends the message again
				holder.setOnClickListener(R.id.iv_msg_status,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								message.status = EMMessage.Status.CREATE;
								defaultSendHandler(message, holder);
							}
						});
			}
		}

		/**
		 * Own single-chat rows with a tv_ack view show it once the peer has read them. Received
		 * text or location messages in single chat that are not yet acked send a read receipt and
		 * are flagged, so rebinding does not send it twice. On failure the flag stays false and
		 * the next bind tries again.
		 */
		private void ackMessage(UltimateRecycleHolder holder,
				EMMessage message, EMMessage.ChatType chatType) {
			if (chatType == EMMessage.ChatType.Chat
					&& message.direct == EMMessage.Direct.SEND
					&& holder.getView(R.id.tv_ack) != null) {
				if (message.isAcked) {
					holder.setVisibility(R.id.tv_ack, View.VISIBLE);
				} else {
					holder.setVisibility(R.id.tv_ack, View.GONE);
				}
			} else if ((message.getType() == EMMessage.Type.TXT || message
					.getType() == EMMessage.Type.LOCATION)
					&& !message.isAcked
					&& chatType == EMMessage.ChatType.Chat) {
				// send the read receipt
				try {
					EMChatManager.getInstance().ackMessageRead(
							message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Opens the full-screen viewer with a one-item list; received images load over HTTP, and
		 * sent ones load from local storage.
		 */
		private class ImageClickListener implements View.OnClickListener {
			private final String mImageUrl;
			private final boolean mIsReceive;

			public ImageClickListener(String imageUrl, boolean isReceive) {
				mImageUrl = imageUrl;
				mIsReceive = isReceive;
			}

			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<>();
				list.add(mImageUrl);
				ChatFrag.this.startActivity(
						DisplayImageActivity.class,
						new String[] { "c_data", "s_data_type", "i_load_type" },
						new Object[] { list, "data_list",
								mIsReceive ? UltimateImageLoaderHelper.LoadType.HTTP
										.ordinal()
										: UltimateImageLoaderHelper.LoadType.STORAGE
												.ordinal() }, false);
			}
		}

		/**
		 * Chooses the rendering from the "txt_msgType" attribute. A missing attribute throws
		 * EaseMobException, which is swallowed and leaves an empty type, so such messages fall to
		 * the plain-text branch. Sticker rows fetch the big image, mixed rows build spans, and
		 * plain rows use SmileUtils.
		 */
		private void handleTextMessage(final EMMessage message,
				final UltimateRecycleHolder holder, final int position) {
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			ImageView ivSendPicture = (ImageView) holder
					.getView(R.id.iv_Picture);
			final GifMovieView ivGif = (GifMovieView) holder
					.getView(R.id.iv_Gif);
			final TextView tvContent = (TextView) holder
					.getView(R.id.tv_content);
			((View) tvContent.getParent()).setVisibility(View.VISIBLE);
			String tex_msgType = "";
			JSONArray msg_Data = null;
			try {
				tex_msgType = message.getStringAttribute("txt_msgType");
				msg_Data = message.getJSONArrayAttribute("msg_data");

			} catch (EaseMobException e) {
			}

			switch (tex_msgType) {
			case FACETYPE:
				// Sticker rows show a loading image and stay unclickable until the fetch callback
				// supplies an Emoji with a real guid.
				tvContent.setVisibility(View.GONE);
				ivSendPicture.setVisibility(View.VISIBLE);
				Glide.with(getActivity())
						.load(R.drawable.bqmm_emoji_loading)
						.into(ivSendPicture);
				ivGif.setVisibility(View.GONE);
				ivGif.setClickable(false);
				ivSendPicture.setClickable(false);
				// Shared by every failure path below: an empty result, a missing guid and an error
				// all swap in the load-failed image.
				final Runnable showLoadFail = new Runnable() {
					@Override
					public void run() {
						Glide.with(getActivity())
								.load(R.drawable.bqmm_emoji_loadfail)
								.into(ivSendPicture);
					}
				};
				// The fetch answers through a callback, and every view change inside it goes
				// through runOnUiThread.
				bqmmsdk.fetchBigEmojiByCodeList(
						getActivity(), BQMMMessageHelper
								.parseFaceMsgData(msg_Data),
						new IFetchEmojisByCodeListCallback() {

							@Override
							public void onSuccess(final List<Emoji> emojis) {
								if (emojis != null && emojis.size() > 0) {
									final Emoji emoji = emojis.get(0);
									// A null or empty guid is treated as a failed lookup.
									if (emoji.getGuid() != null
											&& !emoji.getGuid().equals("")) {

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ivGif.setClickable(true);
												ivSendPicture.setClickable(true);
												ivSendPicture
														.setVisibility(View.VISIBLE);
												// The main image's extension picks the view: ".png"
												// goes to the still image through Glide, and ".gif"
												// goes to the animated view, which also hides the
												// text bubble. Any other extension leaves the
												// loading image in place, now clickable.
												if (emoji.getMainImage()
														.endsWith(".png")) {
													ivSendPicture
															.setVisibility(View.VISIBLE);
													ivGif.setVisibility(View.GONE);
													Glide
															.with(
																	getActivity())
															.load(emoji
																	.getMainImage())
															.placeholder(
																	R.drawable.icon_emoticon_loading)
															.into(
																	ivSendPicture);
												} else if (emoji
														.getMainImage()
														.endsWith(".gif")) {
													ivSendPicture
															.setVisibility(View.GONE);
													((View) tvContent
															.getParent())
															.setVisibility(View.GONE);
													ivGif.setVisibility(View.VISIBLE);

													// Prefers the locally cached GIF file and falls back
													// to decoding the main image string.
													if (emoji.getPathofImage() != null
															&& !emoji
																	.getPathofImage()
																	.equals("")) {
														ivGif
																.setMovieResourceByUri(emoji
																		.getPathofImage());
													} else {
														ivGif
																.setResource(StringUtils
																		.decodestr(emoji
																				.getMainImage()));
													}
												}

												// Both views open the sticker's detail page on tap,
												// but only when it has a non-empty package id.
												ivSendPicture
														.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (emoji
																		.getPackageId() != null
																		&& !emoji
																				.getPackageId()
																				.equals(""))
																	startOpenEmojiDetail(
																			getActivity(),
																			emoji);
															}
														});
												ivGif
														.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (emoji
																		.getPackageId() != null
																		&& !emoji
																				.getPackageId()
																				.equals(""))
																	startOpenEmojiDetail(
																			getActivity(),
																			emoji);
															}
														});
											}
										});
									} else {

										runOnUiThread(showLoadFail);
									}
								} else {

									runOnUiThread(showLoadFail);
								}
							}

							@Override
							public void onError(Throwable error) {
								runOnUiThread(showLoadFail);
							}
						});
				break;
			case EMOJITYPE:
				tvContent.setVisibility(View.VISIBLE);
				ivSendPicture.setVisibility(View.GONE);
				ivGif.setVisibility(View.GONE);
				// The text is cleared first because the span build below may finish later in a
				// callback.
				tvContent.setText("");
				showTextInfoFromStr(tvContent, BQMMMessageHelper
						.parseMixedMsgData(msg_Data), position, message);
				break;
			default:
				tvContent.setVisibility(View.VISIBLE);
				ivSendPicture.setVisibility(View.GONE);
				ivGif.setVisibility(View.GONE);
				Spannable span = SmileUtils.getSmiledText(getActivity(), txtBody
						.getMessage());
				// 设置内容
				tvContent.setText(span, TextView.BufferType.SPANNABLE);
				break;
			}

			// Sent text rows get their status icons here, and a row in CREATE status starts its
			// send.
			defaultSendHandler(message, holder);
		}

		/**
		 * Caches built spans by message id; a message already in the map reuses its first build,
		 * so later emoji data for that id is not applied.
		 */
		private Map<String, SpannableStringBuilder> msgSpannableMap = new HashMap<>();

		/**
		 * Appends each Emoji as "[code]" and covers exactly those characters with an image span;
		 * other items are added as plain text. Example: "hi" followed by code C gives "hi[C]" with
		 * the span over positions 2 to 5. A ".png" thumbnail is decoded at 26dp square, and any
		 * other image becomes an animated GIF span read from its file.
		 */
		private void showTextInfo(final TextView tv_chatcontent,
				List<Object> emojis, final EMMessage message) {
			SpannableStringBuilder sb = msgSpannableMap.get(message.getMsgId());
			if (null == sb) {
				sb = new SpannableStringBuilder();
				for (int i = 0; i < emojis.size(); i++) {
					// An exact class comparison, so subclasses of Emoji are appended as plain
					// text.
					if (emojis.get(i).getClass().equals(Emoji.class)) {
						final Emoji item = (Emoji) emojis.get(i);
						String tempText = "[" + item.getEmoCode() + "]";
						sb.append(tempText);
						// Emojis with a null guid or the literal text "null" keep their "[code]"
						// text without an image.
						if (item.getGuid() != null
								&& !item.getGuid().equals("null")) {
							if (item.getThumbail().endsWith(".png")) {
								try {
									Bitmap bit = BitmapCreate
											.bitmapFromFile(
													item.getPathofThumb(),
													DensityUtils
															.dip2px(
																	getActivity(),
																	26),
													DensityUtils
															.dip2px(
																	getActivity(),
																	26));
									sb.setSpan(
											new ImageSpan(getActivity(), bit),
											sb.length() - tempText.length(),
											sb.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								try {
									InputStream is = new FileInputStream(
											item.getPathofImage());
									AnimatedImageSpan span = new AnimatedImageSpan(
											new AnimatedGifDrawable(is,
													item.getPathofImage(),
													new UpdateListener() {
														@Override
														public void update() {
															tv_chatcontent
																	.postInvalidate();
														}
													}));
									sb
											.setSpan(
													span,
													sb.length()
															- tempText
																	.length(),
													sb.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The stream is closed only after the animated drawable has
									// been built from it; if anything throws, the exception is
									// swallowed and the text stays unspanned.
									is.close();
								} catch (Exception e) {

								}

							}
						}
					} else {
						sb.append(emojis.get(i).toString());
					}
				}
				msgSpannableMap.put(message.getMsgId(), sb);
			}

			tv_chatcontent.setText(sb);
		}

		/**
		 * Messages without emojis are shown as plain text at once. Mixed ones fetch the small
		 * emoji images, and a null result or an error falls back to the plain string.
		 */
		private void showTextInfoFromStr(TextView tv_chatcontent,
				List<Object> message, int position, EMMessage emMessage) {
			String messageStr = BQMMMessageHelper
					.parseMixedMsgToString(message);
			if (!BQMMMessageHelper.isMixedMessage(message)) {
				tv_chatcontent.setText(messageStr);
			} else {
				BQMM.getInstance().fetchSmallEmojiByCodeList(getActivity(),
						BQMMMessageHelper.findEmojiFormMixedMsg(message),
						new IFetchEmojisByCodeListCallback() {

							@Override
							public void onSuccess(final List<Emoji> emojis) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (emojis == null) {
											tv_chatcontent.setText(messageStr);
										} else {
											showTextInfo(
													tv_chatcontent,
													BQMMMessageHelper
															.parseMixedMsg(
																	messageStr,
																	emojis),
													emMessage);
										}
									}
								});
							}

							@Override
							public void onError(Throwable error) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										tv_chatcontent.setText(messageStr);
									}
								});
							}
						});
			}

		}

		/**
		 * Passes the whole Emoji as a Serializable under "Emoji_Detail".
		 */
		private void startOpenEmojiDetail(Activity activity, Emoji emo) {
			Intent it = new Intent(activity, EmojiDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Emoji_Detail", emo);
			it.putExtras(bundle);
			activity.startActivity(it);
		}

		/**
		 * Only sent messages are handled. CREATE, and any status not listed, starts a send;
		 * SUCCESS hides both indicators; FAIL shows the failure icon; INPROGRESS shows the
		 * spinner.
		 */
		private void defaultSendHandler(final EMMessage msg,
				UltimateRecycleHolder holder) {
			if (msg.direct == EMMessage.Direct.SEND) {
				switch (msg.status) {
				case CREATE: // CREATE状态则发送
					sendMsgInBackground(msg, holder);
					break;
				case SUCCESS: // 发送成功
					holder.setVisibility(R.id.pb_sending, View.GONE);
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL: // 发送失败
					holder.setVisibility(R.id.pb_sending, View.GONE);
					holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);

					break;
				case INPROGRESS: // 发送中
					holder.setVisibility(R.id.pb_sending, View.VISIBLE);
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				default:
					sendMsgInBackground(msg, holder);
				}
			}
		}

		/**
		 * Received images either attach a download progress callback while in progress or load the
		 * remote URL over HTTP; sent images load the local file and show their send status.
		 * Unlisted statuses start the send through sendPictureMessage.
		 */
		private void handleImageMessage(final EMMessage message,
				final UltimateRecycleHolder holder, final int position) {
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			ProgressImageView proImageView = (ProgressImageView) holder
					.getView(R.id.iv_pro);
			// 接收方向的消息
			String imageUrl = null;
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// 接收消息状态为“正在接收”
				if (message.status == EMMessage.Status.INPROGRESS) {
					showDownloadImageProgress(message, holder);
				} else {
					imageUrl = imgBody.getRemoteUrl();
					holder.setImageViewByAddress(imageUrl, proImageView
							.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
				}
			} else {
				// 从SDCard读取图片
				imageUrl = imgBody.getLocalUrl();
				String filePath = imageUrl;
				holder.setImageViewByAddress(filePath, proImageView
						.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE,
						null);
				// 发送消息状态
				switch (message.status) {
				case SUCCESS:
					// 发送成功
					proImageView.loadComplete();
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL:
					// 发送失败
					proImageView.loadComplete();
					holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);
					break;
				case INPROGRESS:
					// 发送中:
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					// The runnable runs once per bind. refreshTime starts at 0, so curTime - 0 is
					// always at least 1000 and the progress is written on that run.
					getActivity().runOnUiThread(new Runnable() {
						int delay = 1000;
						long refreshTime = 0;

						@Override
						public void run() {
							// 更新进度
							long curTime = System.currentTimeMillis();
							if (curTime - refreshTime >= delay) {
								proImageView.setTextProgress(message.progress);
								refreshTime = curTime;
							}

							if (message.status == EMMessage.Status.SUCCESS) {
								proImageView.loadComplete();
							} else if (message.status == EMMessage.Status.FAIL) {
								proImageView.loadComplete();
								holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);
								sendMessage(
										null,
										getString(R.string.text_send_fail)
										+ getString(R.string.text_connect_failuer_toast),
										null, MessageHandler.WHAT_TOAST);
							}
						}
					});
					break;
				default:
					sendPictureMessage(message, holder);
				}
			}
			// For a received image still downloading, imageUrl is still null, and the click
			// listener is given that null.
			proImageView.setOnClickListener(new ImageClickListener(imageUrl,
					message.direct == EMMessage.Direct.RECEIVE));
		}

		private void handleVoiceMessage(final EMMessage message,
				final UltimateRecycleHolder holder, int position) {
			VoiceMessageBody voiceBody = ((VoiceMessageBody) message.getBody());
			// Appends a double-quote mark to the body's length, so a length of 5 shows as 5".
			holder.setText(R.id.tv_length, voiceBody.getLength() + "\"");
			final ImageView ivVoice = (ImageView) holder.getView(R.id.iv_voice);
			final ProgressBar pbSending = (ProgressBar) holder.getView(R.id.pb_sending);
			ImageView ivMsgStatus = (ImageView) holder.getView(R.id.iv_msg_status);
			ivVoice.setOnClickListener(new VoicePlayClickListener(message,
					ivVoice, this, ChatFrag.this));

			// 播放动画
			if (playMsgId != null
					&& playMsgId.equals(message.getMsgId())
					&& VoicePlayClickListener.isPlaying) {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					ivVoice.setImageResource(R.anim.anim_voice_from_icon);
				} else {
					ivVoice.setImageResource(R.anim.anim_voice_to_icon);
				}
				// The animation resources are read back as AnimationDrawable, so they must be
				// animation lists.
				AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice
						.getDrawable();
				voiceAnimation.start();
			} else {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					ivVoice.setImageResource(R.drawable.chatfrom_voice_playing);
				} else {
					ivVoice.setImageResource(R.drawable.chatto_voice_playing);
				}
			}

			if (message.direct == EMMessage.Direct.RECEIVE) {
				// 接收状态的语音
				if (message.status == EMMessage.Status.INPROGRESS) {
					// While a received voice file downloads, the spinner stays up; on success the
					// row is rebound at its current layout position, and on error only the spinner
					// is hidden.
					pbSending.setVisibility(View.VISIBLE);
					((FileMessageBody) message.getBody())
							.setDownloadCallback(new EMCallBack() {

								@Override
								public void onSuccess() {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													pbSending
															.setVisibility(View.INVISIBLE);
													itemChange(holder.getLayoutPosition());
												}
											});
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, String message) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {

													pbSending
															.setVisibility(View.INVISIBLE);
												}
											});
								}
							});
				} else {
					pbSending.setVisibility(View.INVISIBLE);

				}
			} else {
				// 发送的语音消息
				// 语音消息发送状态
				switch (message.status) {
				case SUCCESS: // 发送成功
					pbSending.setVisibility(View.GONE);
					ivMsgStatus.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					pbSending.setVisibility(View.GONE);
					ivMsgStatus.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					pbSending.setVisibility(View.VISIBLE);
					ivMsgStatus.setVisibility(View.GONE);
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
				}

			}
		}

		/**
		 * Shows the address and opens the map at the stored coordinates on tap; sent rows reflect
		 * their status, and unlisted statuses start the send.
		 */
		private void handleLocationMessage(final EMMessage message,
				final UltimateRecycleHolder holder, int position) {
			LocationMessageBody locBody = (LocationMessageBody) message
					.getBody();
			holder.setText(R.id.tv_location, locBody.getAddress());
			final LatLng loc = new LatLng(locBody
					.getLatitude(), locBody
					.getLongitude());
			holder.getView(R.id.tv_location).setOnClickListener(new
					View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					replaceFragment(new BaiduMapFrag().setArgument(
							new String[] { "d_longitude", "d_latitude", "s_address" },
							new Object[] { loc.longitude, loc.latitude, locBody.getAddress() }), true);
				}
			});
			if (message.direct == EMMessage.Direct.SEND) {
				switch (message.status) {
				case SUCCESS: // 发送成功
					holder.setVisibility(R.id.pb_sending, View.GONE);
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					break;
				case FAIL: // 发送失败
					holder.setVisibility(R.id.pb_sending, View.GONE);
					holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					holder.setVisibility(R.id.pb_sending, View.VISIBLE);
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
				}
			}
		}

		/**
		 * Shows the spinner and hides the failure icon before sending; success and error both go
		 * to updateSentView, which reads the final status from the message itself.
		 */
		public void sendMsgInBackground(final EMMessage message,
				final UltimateRecycleHolder holder) {
			holder.setVisibility(R.id.iv_msg_status, View.GONE);
			holder.setVisibility(R.id.pb_sending, View.VISIBLE);

			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							updateSentView(message, holder);
						}

						@Override
						public void onError(int code, String error) {
							updateSentView(message, holder);
						}

						@Override
						public void onProgress(int progress, String status) {

						}

					});
		}

		/**
		 * Image downloads report progress into the image view and finish by rebinding the row;
		 * download errors are ignored. The VIDEO checks only toggle the spinner and percentage
		 * views.
		 */
		private void showDownloadImageProgress(final EMMessage message,
				final UltimateRecycleHolder holder) {
			FileMessageBody msgBody = (FileMessageBody) message.getBody();
			final ProgressImageView proImageView = (ProgressImageView) holder
					.getView(R.id.iv_pro);
			if (message.getType() == EMMessage.Type.VIDEO) {
				holder.setVisibility(R.id.pb_sending, View.VISIBLE);
				holder.setVisibility(R.id.tv_progress, View.VISIBLE);
			}

			msgBody.setDownloadCallback(new EMCallBack() {

				@Override
				public void onSuccess() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (message.getType() == EMMessage.Type.IMAGE) {
								proImageView.loadComplete();
							}
							itemChange(holder.getLayoutPosition());
						}
					});

				}

				@Override
				public void onError(int code, String message) {
				}

				@Override
				public void onProgress(final int progress, String status) {
					if (message.getType() == EMMessage.Type.IMAGE) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								proImageView.setTextProgress(progress);
							}
						});
					} 
				}
			});

		}

		/**
		 * 发送消息
		 * 
		 * @param message
		 * @param holder
		 */
		@SuppressWarnings("deprecation")
		private void sendPictureMessage(final EMMessage message,
				UltimateRecycleHolder holder) {

			// Resets the progress display, then sends. Success, failure and progress callbacks do
			// nothing once the fragment is detached. On success the message is passed to
			// importMessage with false, then the progress views are hidden; a failure shows the
			// failure icon and a toast.
			try {
				final ProgressImageView proImageView = (ProgressImageView) holder
						.getView(R.id.iv_pro);
				final EMMessage.Type type = message.getType();
				if (type == EMMessage.Type.VIDEO) {
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					holder.setVisibility(R.id.pb_sending, View.VISIBLE);
					holder.setVisibility(R.id.tv_progress, View.VISIBLE);
					holder.setText(R.id.tv_progress, "0%");
				} else if (type == EMMessage.Type.IMAGE) {
					holder.setVisibility(R.id.iv_msg_status, View.GONE);
					proImageView.setTextProgress(0);
				}

				EMChatManager.getInstance()
						.sendMessage(message, new EMCallBack() {
							@Override
							public void onSuccess() {
								if (isFragAttach()) {
									EMChatManager.getInstance().importMessage(
											message, false);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (type == EMMessage.Type.IMAGE) {
												// 隐藏进度条
												proImageView.loadComplete();
											} else {
												holder.setVisibility(R.id.iv_msg_status, View.GONE);
												holder.setVisibility(R.id.pb_sending, View.GONE);
												holder.setVisibility(R.id.tv_progress, View.GONE);
											}
										}
									});
								}
							}

							@Override
							public void onError(int code, String error) {
								if (isFragAttach()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (type == EMMessage.Type.IMAGE) {
												// 隐藏进度条
												proImageView.loadComplete();
											} else {
												holder.setVisibility(R.id.pb_sending, View.GONE);
												holder.setVisibility(R.id.tv_progress, View.GONE);
											}
											holder.setVisibility(R.id.iv_msg_status, View.VISIBLE);
											sendMessage(
													null,
													getString(R.string.text_send_fail)
													+ getString(R.string.text_connect_failuer_toast),
													null,
													MessageHandler.WHAT_TOAST);
										}
									});
								}
							}

							@Override
							public void onProgress(final int progress,
									String status) {
								if (isFragAttach()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (type == EMMessage.Type.IMAGE) {
												// 更新进度
												proImageView
														.setTextProgress(progress);
											} else {
												holder.setText(R.id.tv_progress, progress + "%");
											}
										}
									});
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Posted on the row's view so it runs on the UI thread. For a failed message the error
		 * code picks the toast text: -2001 selects the invalid-content string, -2000 the
		 * not-in-group string, and any other code the connection-failure string. The row is then
		 * rebound so the per-type handler shows the new status.
		 */
		private void updateSentView(final EMMessage msg,
				final UltimateRecycleHolder holder) {

			holder.getContentView().post(new Runnable() {

				@Override
				public void run() {
					if (msg.getType() == EMMessage.Type.VIDEO) {
						holder.setVisibility(R.id.tv_progress, View.GONE);
					}
					if (msg.status == EMMessage.Status.FAIL) {
						// 发送出现错误
						if (msg.getError() == -2001) {
							sendMessage(
									null,
									getString(R.string.text_send_fail)
									+ getString(R.string.text_error_send_invalid_content),
									null, MessageHandler.WHAT_TOAST);
						} else if (msg.getError() == -2000) {
							sendMessage(
									null,
									getString(R.string.text_send_fail)
									+ getString(R.string.text_error_send_not_in_the_group),
									null, MessageHandler.WHAT_TOAST);
						} else {
							sendMessage(
									null,
									getString(R.string.text_send_fail)
									+ getString(R.string.text_connect_failuer_toast),
									null, MessageHandler.WHAT_TOAST);
						}
					}
					itemChange(holder.getLayoutPosition());
				}
			});

		}
	}

	/**
	 * Switches the button beside the edit box: the more icon while the text is empty, and the BQMM
	 * send button once anything has been typed.
	 */
	class ChatEditChangeListener implements UltimateTextWatcher.OnTextChangedListener {
		@Override
		public void onTextChanged(Editable s, boolean isEmpty) {
			if (isEmpty) {
				setViewVisible(tvIcMore, View.VISIBLE);
				setViewVisible(bqmmSend, View.GONE);
			} else {
				setViewVisible(tvIcMore, View.GONE);
				setViewVisible(bqmmSend, View.VISIBLE);
			}
		}
	}

	/**
	 * Press-to-speak handling. Down starts recording under the wake lock, move shows whether
	 * releasing would cancel, up sends or discards, and any other action, such as a cancel,
	 * discards.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without external storage a toast is shown and false is returned, so the gesture
				// is not tracked further.
				if (!CommonUtils.isExitsSdcard()) {
					sendMessage(null, getString(R.string.text_send_voice_need_sdcard_support), null,
							MessageHandler.WHAT_TOAST);
					return false;
				}

				try {
					v.setPressed(true);
					wakeLock.acquire();
					// A voice message that is playing is stopped first, so playback does not mix
					// into the recording.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					rlRecordContainer.setVisibility(View.VISIBLE);
					tvRecord.setText(getString(R.string.text_move_up_to_cancel));
					tvRecord.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, toChatReceiver, getActivity().getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					rlRecordContainer.setVisibility(View.INVISIBLE);
					sendMessage(null, getString(R.string.text_recoding_fail), null,
							MessageHandler.WHAT_TOAST);
					// A failed start undoes the pressed state, wake lock, recorder and overlay
					// before showing the toast, so no half-started recording is left behind.
					return false;
				}

				// Returning true keeps the following move and up events coming to this listener.
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger has moved above the top of the button, which marks
				// the recording for cancellation.
				if (event.getY() < 0) {
					tvRecord.setText(getString(R.string.text_release_to_cancel));
					tvRecord.setBackgroundResource(R.drawable.bg_corner_5_solid_55ff0000);
				} else {
					tvRecord.setText(getString(R.string.text_move_up_to_cancel));
					tvRecord.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				rlRecordContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// 正常录制结束
					String noPermissionText = getResources().getString(R.string.text_recording_without_permission);
					String tooShortText = getResources().getString(R.string.text_the_recording_time_is_too_short);
					String sendFailText = getResources().getString(R.string.text_send_failure_please);
					try {
						int length = voiceRecorder.stopRecoding();
						// A positive length is sent as a voice message; -1011 selects the
						// no-permission toast; any other value, including 0, selects the too-short
						// toast.
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(), Integer.toString(length));
						} else if (length == -1011)
							sendMessage(null, noPermissionText, null, MessageHandler.WHAT_TOAST);
						else
							sendMessage(null, tooShortText, null, MessageHandler.WHAT_TOAST);
					} catch (Exception e) {
						e.printStackTrace();
						sendMessage(null, sendFailText, null, MessageHandler.WHAT_TOAST);
					}
				}
				return true;
			default:
				rlRecordContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}

	}

	/**
	 * Sizes each panel tile and fills it from the entry map; "photo" must hold an Integer drawable
	 * id.
	 */
	private class MoreAdapter extends CommonAdapter {

		public MoreAdapter(Context mCtx, List mDatum, int mResItemId) {
			super(mCtx, mDatum, mResItemId);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			holder.getContentView().setBackgroundDrawable(null);
			Compatible.compatHeight(holder.getContentView(), 330);
			Compatible.compatSize(holder.getView(R.id.iv_service_img), 199, 197);
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setText(R.id.tv_service_name, map.get("name"));
			holder.setImageResource(R.id.iv_service_img, (Integer) map.get("photo"));
		}
	}

	private class EmojiAdapter extends CommonAdapter {

		public EmojiAdapter(Context mCtx, List mDatum, int mResItemId) {
			super(mCtx, mDatum, mResItemId);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Compatible.compatHeight(holder.getContentView(), 160);
			Compatible.compatSize(holder.getView(R.id.iv_img), 80);
			// The item string is looked up as a drawable name in the app package; getIdentifier
			// returns 0 for a name that is not found.
			holder.setImageResource(R.id.iv_img,
					getActivity().getResources().getIdentifier(item.toString(), "drawable",
							getActivity().getPackageName()));
		}

	}

	/**
	 * Inserts or deletes emoji text, but only when the edit box is visible, which excludes voice
	 * mode; any exception is swallowed.
	 */
	private class EmojiItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String filename = (String) parent.getAdapter().getItem(position);
			try {
				if (etMsg.getVisibility() != View.INVISIBLE) {

					if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
						etMsg.append(SmileUtils.getSmiledText(
								getActivity(),
								filename));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(etMsg.getText())) {

							int selectionStart = etMsg.getSelectionStart();// 获取光标的位置
							// Backspace at the cursor removes a whole emoji code when the text
							// from the last "[" before the cursor up to the cursor is a SmileUtils
							// key, and otherwise one character. Example: "ab[x]" with the cursor
							// at 5 removes 2 to 5 when "[x]" is a key, and only 4 to 5 when it is
							// not.
							if (selectionStart > 0) {
								String tempStr = etMsg.getText().toString()
										.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										etMsg.getEditableText()
												.delete(i, selectionStart);
									else
										etMsg.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
								} else {
									etMsg.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}
}
