/*
 * Shows the service home screen. A header holds an auto-scrolling image pager and a flipping
 * notice ticker, and below it sits a three-column grid of fixed service entries. initEvent builds
 * the header, fills the grid from initData and sends request 1, whose reply fills the ticker and
 * pager in onConnComplete. Tapping an entry opens ServiceActivity with that entry's fragment
 * class, and tapping the ticker opens the current notice's detail. A reply with id 3 carries
 * version data; if it is newer, a confirmed dialog shows popup 1 and downloads the package, and
 * the onAsy callbacks update that popup, close it and install the file.
 */
package com.solmeza.xbz.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.main.MainActivity;
import com.solmeza.xbz.shopping.takeout.TakeoutShopFrag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrag extends
		UltimateMaterialRecyclerFrag implements
		RequestNet.AsyRequestListener, View.OnClickListener,
		IOSAlertDialog.OnIOSAlertClickListener, UltimatePopupWindow.OnPopupKeyListener,
		UltimateRecycleAdapter.OnItemClickListener {
	/**
	 * Header image pager, set in initEvent; onResume and onPause call into it, so they rely on
	 * initEvent having set it.
	 */
	private ViewPagerIndicator vp;
	/**
	 * Set only when popup 1 is created in onCreatePopup; onPreparePopup, onAsyLoading, onAsyEnd
	 * and onAsyFail all use it, which is why onIOSClick shows popup 1 before starting the
	 * download.
	 */
	private ProgressPopupWindow mDownloadProgressPopup;
	/**
	 * Notice ticker whose children are the TextViews added in onConnComplete, each tagged with its
	 * notice id.
	 */
	private ViewFlipper vf;

	/**
	 * Binds one grid cell from a map built in initData, where "name" is the label and "res" is a
	 * drawable resource id.
	 */
	@Override
	protected void convertItem(Object data,
			UltimateRecycleHolder holder, int position) {
		// Sizes are applied on every bind, so a recycled cell gets the same height and icon size
		// as a new one.
		Compatible.compatHeight(holder.getContentView(), 305);
		Compatible.compatSize(holder.getView(R.id.iv_service_img), 120);
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) data;
		holder.setText(R.id.tv_service_name,
				map.get("name"));
		// "res" holds a resource id rather than a URL, hence the DRAWABLE load type.
		holder.setImageViewByAddress(
				map.get("res"),
				R.id.iv_service_img,
				UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
	}

	/**
	 * 初始化标题
	 */
	@Override
	public void initFlexibleBar() {
		setFlexLeftText(null);
		setFlexTitle(R.string.text_service);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// Inflated with no parent because addHeaderView attaches it to the list.
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_service_header, null);
		vp = (ViewPagerIndicator) header
				.findViewById(R.id.vp);
		vf = (ViewFlipper) header.findViewById(R.id.vf);
		// The two arrays pair up by index: the pager gets 540 and lin_temp gets 90, so both must
		// keep the same length and order.
		Compatible.compatHeight(
				new View[] { vp,
						header.findViewById(R.id.lin_temp) },
				new int[] { 540, 90 });
		addHeaderView(header);
		// Three columns: the 17 entries from initData fill five full rows and leave two cells on a
		// sixth (17 = 5 × 3 + 2).
		setLayoutManager(new GridLayoutManager(getActivity(), 3));
		setRefreshEnable(false);
		getRecyclerView().setVerticalScrollBarEnabled(false);
		removeCurrentItemDecoration();
		// The grid is filled locally before the network request, so entries show even if the reply
		// never arrives.
		initData();

		// Flipping starts while the ticker is still empty; children appear only after the reply to
		// request 1.
		vf.startFlipping();
		vf.setOnClickListener(this);
		vp.autoScroll();
		setOnItemClickListener(this);
		// The request id 1 is what onConnComplete switches on to fill the ticker and pager; the
		// session id is the only parameter.
		openUrl(
				Cons.URL.BASE
						+ "/service/index/index", new RequestParams(
						new String[] { "sess_id" },
						new String[] { getSessId() }),
				1, new Object[0]);
	}

	/**
	 * 初始化list data
	 */
	private void initData() {
		// Each entry map holds "res", "name" and "class", and the list order is the grid order. No
		// entry sets "arg", so the "s_arg" extra sent on click is null for every entry built here.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_community_notify);
		map.put("name", "校园公告");
		map.put("class", CommunityNotifyFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res",
				R.drawable.icon_study_under_a_work_study_programme);
		map.put("name", "勤工俭学");
		map.put("class", HardworkingFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_expressage);
		map.put("name", this.getString(R.string.text_expressage));
		map.put("class", ExpressUnderTakesFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_angel_invest);
		map.put("name", "天使投资");
		map.put("class", AngleInvestFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_apply_for_shop);
		map.put("name", "申请开店");
		map.put("class", ApplyForFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_flea_bazaar);
		map.put("name", "跳蚤市场");
		map.put("class", SecondHandFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_go_just_walk_away);
		map.put("name", "说走就走");
		// This entry is matched by class in onRecycleItemClickListener and gets a shop type extra
		// instead of "s_arg".
		map.put("class", TakeoutShopFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_study_open);
		map.put("name", "学霸通关");
		map.put("class", StudayOpenFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_surrounding);
		map.put("name", "租售");
		map.put("class", HouseRentFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_pay_cost);
		map.put("name", "缴费管理");
		map.put("class", PaymentManagerFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_order_done);
		map.put("name", getString(R.string.text_property_service));
		map.put("class", PropertyServiceFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_life_supermarket);
		map.put("name", getString(R.string.text_housekeeping));
		map.put("class", HousekeepingServiceFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_recommendations);
		map.put("name", "政务指南");
		map.put("class", GovernmentGuidelinesFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_marka);
		map.put("name", getString(R.string.text_convenience_phone));
		map.put("class", ConveniencePhoneFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_activity);
		map.put("name", "就业创业");
		map.put("class", EmploymentBusinessFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_selling);
		map.put("name", "打印");
		map.put("class", PrintFrag.class);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("res", R.drawable.icon_more);
		map.put("name", "更多服务");
		// Placed last so it takes the final grid cell.
		map.put("class", ServiceMore.class);
		data.add(map);
		insertAllData(data);
	}

	@Override
	public void onClick(View v) {
		// Only the ticker is registered with this listener in the code here.
		switch (v.getId()) {
		case R.id.vf:
			// The ticker has no children until the reply to request 1 adds them, so an early tap
			// does nothing.
			if (vf.getCurrentView() == null) {
				break;
			}
			// The current child's tag is the notice id set in onConnComplete, passed on as
			// "s_noticeid" to the detail fragment.
			startActivity(
					ServiceActivity.class,
					new String[] { "what_ultimate_key",
							"ultimate_jump_class", "s_noticeid" },
					new Object[] {
							"key_ultimate_frag_jump",
							CommunityNotifyDetailFrag.class,
							vf.getCurrentView().getTag() }, false);
			break;
		}
	}

	@Override
	public void onConnComplete(String result,
			final int which, Object[] tag) {
		switch (which) {
		case 1:
			// Pulls the "ad" and "three_notify" values out of the reply map for the two header
			// widgets.
			Map<String, Object> format = JsonFormat.formatJson(result, "ad",
					"three_notify");
			List<Map<String, Object>> three_notify = null;
			// The notice list is parsed only when present; otherwise it stays null and the
			// isListEmpty check skips the ticker.
			if (!isEmpty(format.get("three_notify"))) {
				three_notify = JsonFormat.formatArray(format.get("three_notify"),
						"title", "noticeid");
			}
			if (!UltimateUtils.isListEmpty(three_notify)) {
				for (int i = 0; i < three_notify.size(); i++) {
					// One single-line TextView per notice, cut off with an ellipsis at the end;
					// its tag carries the notice id that onClick reads.
					TextView tv = new CompatTextView(getActivity());
					tv.setText(three_notify.get(i)
							.get("title").toString());
					tv.setTag(three_notify.get(i).get("noticeid"));
					tv.setTextSize(42);
					tv.setSingleLine();
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextColor(getResources().getColor(
							R.color.c_343434));
					// Each reply appends to the ticker's existing children.
					vf.addView(tv);
				}
			}
			// Each ad's "ad_image" value becomes a pager bean loaded over HTTP.
			List<Map<String, Object>> ad = JsonFormat
					.formatArray(format.get("ad"), "ad_image");
			List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();
			for (int i = 0; i < ad.size(); i++) {
				data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(ad.get(i)
						.get("ad_image"), UltimateImageLoaderHelper.LoadType.HTTP));
			}
			vp.setImageAdapter(data);
			break;
		case 3:
			Map<String, Object> format3 = JsonFormat.formatJson(result, "os",
					"version", "pkg");
			// An update is offered only when the reply has data and names "android" as its os.
			if (!UltimateUtils.isMapEmpty(format3)
					&& format3.get("os").equals("android")) {
				String version = format3.get("version").toString();
				String curVersion = Version
						.getCurrentVersion(getActivity());
				// For example, server "1.10" against installed "1.9" compares 10 with 9 on the
				// second part, gives a positive result and shows the dialog.
				if (compareVersion(version, curVersion) > 0) {
					// The package value is set as the dialog tag; onIOSClick gets it back and uses
					// it as the download address.
					showDialog(
							1,
							new IOSAlertDialog(getActivity())
									.setTitle(
											getString(R.string.text_found_the_new_version))
									.setMessage(
											getString(R.string.text_whether_update_now))
									.setTag(format3.get("pkg"))
									.setOnIOSAlertClickListener(this));
				}
			}
			break;
		}

	}

	/**
	 * Compares dotted versions part by part, treating a missing part as "0", so "2" equals "2.0".
	 * Each part is compared as a number when both parse, so "01" equals "1"; otherwise it is
	 * compared as text, so "2a" against "10" is positive because '2' sorts after '1'. The first
	 * unequal part decides the sign.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_service_item;
	}

	/**
	 * Id 1 creates the download progress popup and keeps it in the field that the async callbacks
	 * use; every other id goes to the parent.
	 */
	@Override
	protected PopupWindow onCreatePopup(int id,
			Bundle arg, Object tag) {
		PopupWindow mDownloadProgressPopup2;
		switch (id) {
		case 1:
			mDownloadProgressPopup = new ProgressPopupWindow(
					getActivity());
			mDownloadProgressPopup.setDefaultContentBackGround();
			// The key listener lets the back key cancel the download while the popup is open.
			mDownloadProgressPopup.setOnKeyListener(this);
			mDownloadProgressPopup2 = mDownloadProgressPopup;
			break;
		default:
			mDownloadProgressPopup2 = super.onCreatePopup(id,
					arg, tag);
			break;
		}
		return mDownloadProgressPopup2;
	}

	@Override
	protected void onPreparePopup(int id,
			PopupWindow popup, Bundle args, Object tag) {
		switch (id) {
		case 1:
			// Each time popup 1 is shown it is reset to "0%" and centered on the root view, so a
			// second download does not start from the old value.
			mDownloadProgressPopup.setAlpha(0.25D);
			mDownloadProgressPopup.setProgress("0%");
			mDownloadProgressPopup.showAtLocation(
					this.getRootView(), Gravity.CENTER, 0, 0);
			break;
		default:
			super.onPreparePopup(id, popup, args, tag);
			break;
		}
	}

	@Override
	public void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		// The grid entries start ServiceActivity with this request code; an OK result switches the
		// host to page 3, which needs the host activity to be a MainActivity.
		if (requestCode == ServiceActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			((MainActivity) getActivity()).setCurrentItem(3);
		}
	}

	@Override
	public void onAsyStart() {

	}

	@Override
	public void onAsyLoading(Object[] values) {
		// Multiplying before the integer division keeps precision: 512 of 2048 gives 51200 / 2048
		// = 25, shown as "25%".
		mDownloadProgressPopup.setProgress(((Long) values[2]) * 100
				/ ((Long) values[3]) + "%");
	}

	@Override
	public void onAsyEnd(final String filePath, Object params) {
		// The downloaded file is handed to the installer before the progress popup is closed.
		UltimateService.installApk(getActivity(),
				new File(filePath));
		mDownloadProgressPopup.dismiss();
	}

	@Override
	public void onAsyFail() {
		// A failed download only closes the popup and shows no message.
		mDownloadProgressPopup.dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Cancels the async requests bound to this listener, which ends the download started
			// in onIOSClick.
			RequestNet.cancelAsyRequest(this);
		}
		// Returning false leaves the back key to the other handlers, so the popup can still close.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pager's auto-scroll follows the fragment's lifecycle.
		vp.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		vp.onPause();
	}

	@Override
	public void onIOSClick(View v, Object tag, int flag) {
		// Only the positive button starts the download; the tag is the package address set in case
		// 3.
		switch (v.getId()) {
		case R.id.tv_positive:
			// Shown first so the progress popup field exists before any async callback needs it.
			showPopupWindow(1);
			RequestNet
			.obtainAsyRequest(
					this,
					this,
					this,
					ExternalFileHelper
							.getPath(
									"mfqq.apk",
									true,
									ExternalFileHelper.STORAGE_TYPE.FILE),
					new Object[0])
			.exeAsyRequest(tag.toString(), this);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRecycleItemClickListener(Object data,
			View view, int position, long id, int type) {
		// An entry with a class opens ServiceActivity for a result, with REQUEST_CODE handled in
		// onActivityResult; an entry without a class shows a "coming soon" style toast instead.
		Map<String, Object> item = (Map<String, Object>) data;
		Object mClass = item.get("class");
		if (mClass != null) {
			if (mClass == TakeoutShopFrag.class) {
				startActivityForResult(
						ServiceActivity.class,
						new String[] {
								"what_ultimate_key",
								"ultimate_jump_class",
								"i_shop_type" },
						new Object[] {
								"key_ultimate_frag_jump",
								mClass,
								TakeoutShopFrag.SHOP_DRY_CLEAN },
						ServiceActivity.REQUEST_CODE);
			} else {
				startActivityForResult(ServiceActivity.class,
						new String[] { "what_ultimate_key",
								"ultimate_jump_class", "s_arg" },
						new Object[] { "key_ultimate_frag_jump",
								mClass, item.get("arg") },
						ServiceActivity.REQUEST_CODE);
			}
		} else {
			sendMessage(
					null,
					getString(R.string.text_do_please_look_forward_to),
					null,
					MessageHandler.WHAT_TOAST);
		}
	}
}
