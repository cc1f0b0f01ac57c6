/*
 * Shows the detail page of one shop. It requests the shop record from an endpoint chosen by the
 * shop-type argument, then fills in the name, hours, description, address, phone, delivery fees,
 * logo and promotions from the JSON reply. It also lets the user collect or uncollect the shop,
 * expand the description, open a map and dial the shop. The reply handler stores coordinates,
 * phone number and collect state in fields that the click handler reads later, so those taps
 * depend on a finished detail load. Collect requests share the same reply callback and are told
 * apart by their request codes.
 */
package com.solmeza.xbz.shopping.takeout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;
import com.solmeza.xbz.shopping.GoodsReviewFrag;

import java.util.List;
import java.util.Map;

public class TakeoutShopDetailsFrag extends UltimateNetFrag implements
		View.OnClickListener, UltimateTextWatcher.OnTextChangedListener{

	public static final int REQUEST_CODE = 17;
	/**
	 * Argument key holding an int shop type, normally one of the three constants below; openUrl
	 * casts its stored value to int.
	 */
	public static final String SHOP_TYPE = "i_shop_type" ;
	public static final int SURROUNDING = 1 ;
	public static final int TAKE_OUT = 2 ;
	public static final int LIFE_MARKET = 3 ;

	private TextView tvShopDescribe;
	private TextView tvMore;
	private TextView tvAddress;
	private TextView tvCollect;
	/**
	 * Null until the first detail reply arrives; after that it holds the reply value, or "0" when
	 * that value is empty.
	 */
	private String longitude;
	private String latitude;
	private String mobile;
	/**
	 * Set from the server's is_collect flag on each detail load and flipped on every collect tap;
	 * it decides whether the next tap sends an add or a delete.
	 */
	private boolean isCollect;
	private String shopId;

	@Override
	protected boolean getFlexibleVisibility(){
		return false;
	}

	@Override
	public int setContentView(){
		return R.layout.lay_shop_details;
	}

	@Override
	public void initView(){

	}

	@Override
	public void initEvent(Bundle savedInstanceState){
		tvShopDescribe = (TextView) findViewById(R.id.tv_shop_describe);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvCollect = (TextView) findViewById(R.id.tv_collect);
		tvMore = (TextView) findViewById(R.id.tv_more);
		setOnClick(this, tvCollect, tvMore, tvCollect, findViewById(R.id.rl_service_phone)
				, findViewById(R.id.lin_address_group), findViewById(R.id.tv_collect));
		// Watching the description lets onTextChanged collapse it to one line and show the more
		// toggle once the text wraps.
		tvShopDescribe.addTextChangedListener(new UltimateTextWatcher(this));
		mCompatible.compatSize(R.id.iv_img, 278);
		// The caller must supply an s_shop_id argument; it is read here, before super.initEvent,
		// so the id is already set when the base class setup runs.
		shopId = getArgument("s_shop_id").get("s_shop_id").toString();
		setViewVisible(R.id.tv_comments, View.GONE);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void openUrl(){
		// The detail reply is parsed by the default branch of onConnComplete. For example, type
		// TAKE_OUT gives Cons.URL.BASE + "/shop/TakeOut/shopDetail", sent with the session id and
		// the shop id.
		openUrl(Cons.URL.BASE + "/shop" + getShopUrlByType((int) getArgument(SHOP_TYPE).get(SHOP_TYPE)), new RequestParams(
				new String[]{"sess_id", "id"},
				new String[]{getSessId(), shopId}), false);
	}

	/**
	 * Lets a parent switch this page to another shop; the reload reuses the shop-type argument
	 * already stored.
	 */
	public void updateShopId(String shopId){
		this.shopId = shopId;
		openUrl();
	}

	@NonNull
	private String getShopUrlByType(int type){
		String url;
		switch(type){
			case SURROUNDING:
				url = "/Nearby/shopDetail";
				break;
			case TAKE_OUT:
				url = "/TakeOut/shopDetail";
				break;
			default:
				url = "/Market/shopDetail";
				break;
		}
		return url;
	}

	@Override
	public void onConnComplete(String result, int which, Object[] tag){
		switch(which){
			case 3:
				tvCollect.setText(R.string.text_have_collect);
				tvCollect.setSelected(true);
				break;
			case 4:
				tvCollect.setText(R.string.text_collect);
				tvCollect.setSelected(false);
				break;
			default:
				Map<String, Object> map = JsonFormat.formatJson(result, new String[]{
						"id", "shop_name", "shop_logo", "address", "mobile", "open_time",
						"close_time", "longitude", "latitude", "exchange_rate", "shop_money",
						"total_money", "score", "is_delivery", "delivery_price", "send_price",
						"delivery_info", "goods_total", "shop_info", "is_collect", "shop_discount"
				});
				// Empty coordinates fall back to "0", so the address tap can open the map after
				// any load; an empty phone becomes an empty string.
				longitude = UltimateUtils.isEmpty(map.get("longitude")) ? "0" : map.get("longitude").toString();
				latitude = UltimateUtils.isEmpty(map.get("latitude")) ? "0" : map.get("latitude").toString();
				mobile = UltimateUtils.isEmpty(map.get("mobile")) ? "" : map.get("mobile").toString();

				setText(R.id.tv_shop_name, map.get("shop_name"));
				setText(R.id.tv_operation_time, map.get("open_time") + "~" + map.get("close_time"));
				setText(tvShopDescribe, map.get("shop_info"));
				setText(tvAddress, map.get("address"));
				setText(R.id.tv_service_phone, getString(R.string.text_f_shop_service, mobile));

				// Counts as collected only when the parsed value equals Integer 1; a string "1" or
				// a Long would read as not collected.
				isCollect = map.get("is_collect").equals(1);
				setText(tvCollect, isCollect ? getString(R.string.text_have_collect) : getString(R.string.text_collect));
				tvCollect.setSelected(isCollect);

				// Delivery fees are shown only when is_delivery is the string "on"; otherwise the
				// block becomes INVISIBLE and keeps its space in the layout.
				if(map.get("is_delivery").equals("on")){
					setText(R.id.tv_up_to_send, getString(R.string.text_f_money_send, map.get("send_price")));
					setText(R.id.tv_distribution_money, getString(R.string.text_f_shipping_fee, map.get("delivery_price")));
				}else setViewVisible(R.id.lin_delivery_info, View.INVISIBLE);

				UltimateImageLoaderHelper.loadImage(map.get("shop_logo").toString(), (ImageView) findViewById(R.id.iv_img),
						UltimateImageLoaderHelper.LoadType.HTTP);

				// Promotions are grouped by type into three strings. Each starts with its icon
				// text and a space, and later items are joined with semicolons. For example, two
				// type 1 items (full 100/cut 20 and full 200/cut 50) give the icon, a space, the
				// first rule, ";" and then the second rule. Type 2 uses only its first item, and
				// unknown types are skipped.
				List<Map<String, Object>> shopDiscount = JsonFormat.formatArray(map.get("shop_discount"), new String[]{"content", "type"});
				StringBuilder reduction = new StringBuilder(), send = new StringBuilder(), free = new StringBuilder();
				for(Map<String, Object> discount : shopDiscount)
					switch(discount.get("type").toString()){
						case "1":
							List<Map<String, Object>> content = JsonFormat.formatArray(discount.get("content"), new String[]{"full", "cut"});
							for(Map<String, Object> item : content){
								if(reduction.length() <= 0) {
									reduction.append(getString(R.string.text_ic_full_reduction_1));
									reduction.append(" ");
								}else reduction.append(";");
								reduction.append(String.format("满%s减%s", item.get("full"), item.get("cut")));
							}
							break;
						case "2":
							content = JsonFormat.formatArray(discount.get("content"), new String[]{"full", "free"});
							if(!UltimateUtils.isListEmpty(content)){
								free.append(getString(R.string.text_ic_full_free_1));
								free.append(" ");
								free.append(String.format("满%s免配送费", content.get(0).get("full")));
							}
							break;
						case "3":
							List<Map<String, Object>> sendList = JsonFormat.formatArray(discount.get("content"), new String[]{"full", "goods_name"});
							for(Map<String, Object> item : sendList){
								if(send.length() <= 0) {
									send.append(getString(R.string.text_ic_full_send_1));
									send.append(" ");
								}else send.append(";");
								send.append(String.format("满%s赠送%s", item.get("full"), item.get("goods_name")));
							}
							break;
					}
				// With no promotion text at all, the activities block is removed; otherwise each
				// line is shown only if its builder has text.
				if(UltimateUtils.isAllEmpty(reduction, send, free))
					setViewVisible(R.id.lin_shop_activities, View.GONE);
				else{
					setViewVisible(R.id.lin_shop_activities, View.VISIBLE);
					if(reduction.length() > 0){
						setViewVisible(R.id.tv_reduction, View.VISIBLE);
						// The spans split the line at index 1. The first character, which comes
						// from the icon string, gets the accent colour at size 50, and the rest is
						// grey at size 40. For example, a 12-character string gets the ranges 0–1
						// and 1–12.
						UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), reduction,
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
										new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{getResources().getColor(R.color.c_ff635b),
										getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
										new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{50, 40},
										new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
					}else setViewVisible(R.id.tv_reduction, View.GONE);

					if(send.length() > 0){
						setViewVisible(R.id.tv_send, View.VISIBLE);
						UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_send), send,
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
										new int[]{0, 1}, new int[]{1, send.length()}, new int[]{getResources().getColor(R.color.c_18b4ed),
										getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
										new int[]{0, 1}, new int[]{1, send.length()}, new int[]{50, 40},
										new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
					}else setViewVisible(R.id.tv_send, View.GONE);

					if(free.length() > 0){
						setViewVisible(R.id.tv_free, View.VISIBLE);
						UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_free), free,
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan,
										new int[]{0, 1}, new int[]{1, free.length()}, new int[]{getResources().getColor(R.color.c_2aae84),
										getResources().getColor(R.color.c_999999)}, new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}),
								new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,
										new int[]{0, 1}, new int[]{1, free.length()}, new int[]{50, 40},
										new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE}));
					}else setViewVisible(R.id.tv_free, View.GONE);
				}
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.tv_collect:
				// Chooses add or delete from the locally held state, then flips that state at once
				// without waiting for the reply, so a second quick tap sends the opposite request.
				if(!isCollect){
					openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(
							new String[]{"sess_id", "shop_id"},
							new String[]{getSessId(), shopId}
					), 3);
				}else{
					openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(
							new String[]{"sess_id", "shop_id"},
							new String[]{getSessId(), shopId}
					), 4);
				}
				isCollect = !isCollect;
				return;
			case 110:
				replaceFragment(new GoodsReviewFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}), true);
				return;
			case R.id.tv_more:
				TextView more = (TextView) v;
				// The toggle reads its state from its own label: while it shows the more text, the
				// description is collapsed.
				if(more.getText().equals(getString(R.string.text_more))){
					tvShopDescribe.setSingleLine(false);
					tvShopDescribe.setEllipsize(null);
					more.setText(getString(R.string.text_shrink));
				}else{
					tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
					tvShopDescribe.setSingleLine(true);
					more.setText(getString(R.string.text_more));
				}
				return;
			case R.id.lin_address_group:
				// Both coordinates stay null until a detail reply arrives, so taps before that are
				// ignored.
				if(latitude != null && longitude != null){
					replaceFragment(new BaiduMapFrag().setArgument(new String[]{
							"s_baidu_map_type",
							"d_latitude", "d_longitude", "s_address"},
							new Object[]{"s_map_type_navi", latitude, longitude, tvAddress.getText().toString()}), true);
				}
				return;
			case R.id.rl_service_phone:
				// Dials the number from the last detail reply; before any reply, mobile is still
				// null.
				UltimateService.callDial(getActivity(), mobile);
				return;
		}
	}

	@Override
	public void onTextChanged(Editable text, boolean isEmpty){
		// Runs on each description change; once the text wraps past one line, it shows the more
		// toggle and collapses the description to a single line ending in an ellipsis.
		if(tvShopDescribe.getLineCount() > 1){
			tvMore.setVisibility(View.VISIBLE);
			tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
			tvShopDescribe.setSingleLine(true);
		}
	}
}
