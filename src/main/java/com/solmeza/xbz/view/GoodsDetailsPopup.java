/*
 * Full-screen popup that shows one goods item: image, name, sales, price, subtitle, spec radio
 * buttons, HTML description and a quantity counter. show(anchor, data, selectGoods) must run
 * before any click or spec change, because onClick and onCheckedChanged read the mData and
 * mSelectGoods it stores. The counter starts from the cart entry whose goods_id matches, or from
 * the entry matching goods_id and attribute_id after a spec change. Plus and minus write the
 * checked spec's id and name into mData and report it to OnMenuControlListener; only plus waits
 * for the listener's answer before counting up.
 */
package com.solmeza.xbz.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.PaginationView1;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.xbz.R;

import java.util.List;
import java.util.Map;

public class GoodsDetailsPopup extends UltimatePopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private WebView								wb;
	private OnMenuControlListener				mListener;
	private RadioGroup							rgSpecifications;
	private ImageView							ivImg, ivMinus;
	private TextView							tvName, tvNum, tvMoney, tvDescribe, tvSales;
	private Map<String, Object>					mData;
	/**
	 * Cart selection shared with the caller: each key map carries "goods_id" and each value map
	 * carries "num" and "attribute_id"; it is only read here.
	 */
	private Map<Map<String, Object>, Map<String, Object>>	mSelectGoods;

	/*********************************************** 以下是父类的方法 **********************************************/

	public GoodsDetailsPopup(Context context) {
		super(context, R.layout.lay_popup_goods_details1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}

	@Override
	public void initView() {
		ivImg = (ImageView) findViewById(R.id.iv_img);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvDescribe = (TextView) findViewById(R.id.tv_describe);
		tvSales = (TextView) findViewById(R.id.tv_sales_volume);
		rgSpecifications = (RadioGroup) findViewById(R.id.rg_specifications);
		ivMinus = (ImageView) findViewById(R.id.iv_minus);
		wb = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initEvent() {
		// Minus, plus and back clicks are all routed to onClick.
		setOnClick(this, R.id.iv_minus, R.id.iv_plus, R.id.iv_back);

		setAnimationStyle(R.style.DialogTransBottomAnim);

		// 显示的商品图片
		Compatible.compatHeight(ivImg, 750);

		// 返回按钮
		Compatible.compatSize(findViewById(R.id.iv_back), 100);

		// 加减按钮大小
		View ivMinus = findViewById(R.id.iv_minus);

		// 减号按钮初始为禁用状态
		ivMinus.setEnabled(false);

		// 适配按钮大小
		Compatible.compatSize(new View[] {
				ivMinus,
				findViewById(R.id.iv_plus)
		}, new int[] { 90,  90 });
	}

	/*********************************************** 以下是类独有的方法 **********************************************/

	@Override
	public void onClick(View v) {
		// The displayed text is the counter's only store, so it must always hold an integer or
		// valueOf throws. The checked spec button may be null when none is checked.
		int num = Integer.valueOf(tvNum.getText().toString());
		RadioButton radioButton = (RadioButton) findViewById(rgSpecifications.getCheckedRadioButtonId());

		switch (v.getId()) {
			case R.id.iv_back:// 返回按钮
				dismiss();
				break;
			case R.id.iv_minus:// 减号按钮
				// Minus lowers the count without asking the listener first; reaching 0 swaps the
				// icon and disables the button so the count cannot go negative. The listener's
				// return value is ignored here.
				--num;
				tvNum.setText(String.valueOf(num));
				if (num == 0) {
					((ImageView) v).setImageResource(R.drawable.icon_minus_press);
					v.setEnabled(false);
				}

				if (radioButton != null) {
					mData.put("attribute_id", UltimateUtils.getString(radioButton.getTag()));
					mData.put("attribute_name", radioButton.getText().toString());
				}
				mListener.onNumChange(false, mData);
				break;
			case R.id.iv_plus:// 加号按钮
				// 加号按钮，不管什么条件都需要改变规格和人数
				if (radioButton != null) {
					mData.put("attribute_id", UltimateUtils.getString(radioButton.getTag()));
					mData.put("attribute_name", radioButton.getText().toString());
				}

				// The count rises only when the listener returns true; if it refuses, the display
				// stays as it was. Stepping up from 0 re-enables minus and restores its normal
				// icon.
				if (mListener.onNumChange(true, mData)) {
					++num;
					if (!ivMinus.isEnabled()) {
						ivMinus.setImageResource(R.drawable.icon_minus_normal);
						ivMinus.setEnabled(true);
					}

					tvNum.setText(String.valueOf(num));
				}
				break;
		}
	}

	public void setOnMenuControlListener(OnMenuControlListener listener) {
		mListener = listener;
	}

	/**
	 * 设置或清空商品数量
	 */
	public void clean() {
		// 数量设置为0时，设置减号
		ivMinus.setImageResource(R.drawable.icon_minus_press);
		// Resets the display only; the listener is not told.
		ivMinus.setEnabled(false);

		// 数量设置为0
		tvNum.setText("0");
	}

	/**
	 * 显示商品详情弹框
	 * @param anchor
	 * @param data
	 * @param selectGoods
	 */
	public void show(View anchor, Map<String, Object> data, Map<Map<String, Object>, Map<String, Object>> selectGoods) {
		// The content view is expected to be a PaginationView1; goTop scrolls the reused popup
		// back to the top for the new goods.
		PaginationView1 pg = (PaginationView1) getContentView();
		pg.goTop();

		mData = data;
		// 重置商品详情
		mSelectGoods = selectGoods;

		// 设置显示的商品图片
		UltimateImageLoaderHelper.loadImage(data.get("home_img"), ivImg);

		// 设置商品名
		tvName.setText(data.get("title").toString());

		// 设置销量
		tvSales.setText(String.format("销量%s", data.get("sale_total")));

		// 设置显示的商品售价
		tvMoney.setText(String.format("¥ %s", data.get("now_price")));

		// 设置商品的副标题
		tvDescribe.setText(UltimateUtils.getString(data.get("subtitle")));

		// attrId takes the cart's chosen spec id for this goods and stays null when the goods is
		// not in the cart.
		String attrId = null;
		boolean isSet = false;// 标记购物车中减号是否已经做过设置
		// 找到商品选择
		for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : selectGoods.entrySet()) {
			// 找到商品
			isSet = entry.getKey().get("goods_id").equals(data.get("goods_id"));
			if (!isSet) {
				continue;
			}

			Map<String, Object> spec = entry.getValue();

			int num = (Integer) spec.get("num");
			ivMinus.setEnabled(num != 0);
			tvNum.setText(String.valueOf(num));

			attrId = UltimateUtils.getString(spec.get("attribute_id"));

			break;
		}

		// Also reached when selectGoods is empty.
		if (!isSet) {// 未找到商品，数量为0
			ivMinus.setEnabled(false);
			tvNum.setText("0");
		}

		// 设置商品规格
		List<Map<String, Object>> isSpecifications = JsonFormat.formatArray(data.get("goods_attribute"), new String[] {
				"id",
				"goods_id",
				"attribute_name",
				"sort"
		});

		int size = isSpecifications.size();
		if (size > 0) {
			rgSpecifications.setVisibility(View.VISIBLE);

			// The change listener is detached while buttons are rebuilt, so setChecked on the new
			// buttons does not fire onCheckedChanged and overwrite the count just set; it is
			// reattached after the loop.
			rgSpecifications.setOnCheckedChangeListener(null);
			if (rgSpecifications.getChildCount() > 1) {
				// The child at index 0 stays; every later child is a spec button from an earlier
				// show and is removed.
				rgSpecifications.removeViews(1, rgSpecifications.getChildCount() - 1);
			}
			Context context = getContext();
			Resources res = context.getResources();
			ColorStateList colorStateList = res.getColorStateList(R.color.bg_selector_checked_state_white_to_343434);
			isSet = false;
			for (int i = 0; i < size; i++) {
				RadioButton radioButton = new RadioButton(context);
				// Ids run from 1 to size (for example 1, 2 and 3 for three specs), so
				// onCheckedChanged can find the button again by its checked id.
				radioButton.setId(i + 1);
				Map<String, Object> temp = isSpecifications.get(i);
				radioButton.setText(temp.get("attribute_name").toString());
				radioButton.setBackgroundResource(R.drawable.bg_selector_checked_status_4_fb4e44_to_4_white_stroke_1_c9);
				radioButton.setTextColor(colorStateList);
				radioButton.setButtonDrawable(android.R.color.transparent);// 隐藏掉按钮，让外观形状改变能够体验得彻底
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) ScreenInfo.dip2Px(10);
				radioButton.setLayoutParams(params);
				radioButton.setPadding((int) ScreenInfo.dip2Px(7), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(7), (int) ScreenInfo.dip2Px(5));
				radioButton.setTag(temp.get("id"));

				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(48));

				// 未选过规格时默认选中第一个，否则选中已选的规格
				if (attrId == null && i == 0 && !isSet) {
					isSet = true;
					radioButton.setChecked(true);
				} else if (temp.get("id").equals(attrId) && !isSet) {
					isSet = true;
					radioButton.setChecked(true);
				}

				rgSpecifications.addView(radioButton);
			}

			rgSpecifications.setOnCheckedChangeListener(this);
		} else {// 无规格
			rgSpecifications.setVisibility(View.GONE);
			rgSpecifications.setOnCheckedChangeListener(null);
			// clearCheck runs with the listener detached, so it does not trigger onCheckedChanged
			// for a hidden group.
			rgSpecifications.clearCheck();
			rgSpecifications.setOnCheckedChangeListener(this);
		}

		// The description HTML is loaded with an empty base URL and UTF-8 encoding.
		wb.loadDataWithBaseURL("", UltimateUtils.getString(data.get("info")), "text/html;charset=UTF-8", "UTF-8", "");

		//得到在不包含 statusheight的区域内
		Rect frame = new Rect();//矩形
		// The visible frame excludes the status bar. The popup is placed at frame.top and sized to
		// frame height minus anchor height, for example 1800 - 120 = 1680 pixels.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, frame.top);
		update(getWidth(), frame.height() - anchor.getHeight());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's tag is the spec id set in show; its string form is compared with
		// each cart entry's attribute_id.
		Object attributeId = findViewById(checkedId).getTag();

		String id = attributeId.toString();
		boolean isSet = false;
		// 找到商品选择
		for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : mSelectGoods.entrySet()) {
			Map<String, Object> spec = entry.getValue();

			// 找到商品和规格
			isSet = entry.getKey().get("goods_id").equals(mData.get("goods_id")) && id.equals(spec.get("attribute_id"));
			if (!isSet) {
				continue;
			}

			int num = (Integer) spec.get("num");
			ivMinus.setEnabled(num != 0);
			tvNum.setText(String.valueOf(num));

			break;
		}

		if (!isSet) {// 未找到商品或规格，数量为0
			ivMinus.setEnabled(false);
			tvNum.setText("0");
		}
	}

	/**
	 * 商品数量变化接口
	 */
	public static interface OnMenuControlListener {
		/**
		 * isAdd is true for plus; the returned flag is consulted only for plus.
		 */
		boolean onNumChange(boolean isAdd, Map<String, Object> data);

		void clean();
	}
}
