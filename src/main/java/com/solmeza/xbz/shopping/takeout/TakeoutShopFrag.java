/*
 * Hosts a three-tab pager for one shop: goods, reviews and shop details. Each tab gets the
 * arguments this fragment received. The goods tab becomes a dry-cleaning page when the shop type
 * is SHOP_DRY_CLEAN, and the details tab also gets the TAKE_OUT type.
 */
package com.solmeza.xbz.shopping.takeout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.xbz.service.DryCleaningFrag;

import java.util.ArrayList;
import java.util.List;

public class TakeoutShopFrag extends UltimateFragment {

	public static final String SHOP_TYPE = "i_shop_type" ;
	public static final int SHOP_DRY_CLEAN = 12 ;

	private ViewPagerSwitcher vp;

	@Override
	public int setContentView(){
		return 0;
	}

	@Override
	public View setCustomContentView(){
		// The pager itself is the content view, which is why setContentView returns no layout id.
		vp = new ViewPagerSwitcher(getActivity());
		return vp;
	}

	@Override
	public void initView(){

	}

	@Override
	public void initEvent(Bundle savedInstanceState){
		setFlexTitle("正在加载店铺...");
		setOnFlexibleClickListener();
		vp.setNavigationText(new String[]{"商品", "评论", "商家"});
		vp.setIndicatorHeight(2);
		vp.setNavigationParryVisible(false);
		List<Fragment> frags = new ArrayList<>();
		// Only the first tab depends on the shop type; getInt returns 0 when the key is absent,
		// which selects the goods page.
		switch(getArguments().getInt(SHOP_TYPE)){
			case SHOP_DRY_CLEAN:
				frags.add(new DryCleaningFrag().setArgument(getArguments()));
				break;
			default:
				frags.add(new ShopGoodsFrag().setArgument(getArguments()));
				break;
		}
		frags.add(new TakeoutGoodsReviewFrag().setArgument(getArguments()));
		Bundle bundle = new Bundle();
		// Puts TAKE_OUT under the details page's type key, which has the same name as this class's
		// SHOP_TYPE key.
		bundle.putInt(TakeoutShopDetailsFrag.SHOP_TYPE, TakeoutShopDetailsFrag.TAKE_OUT);
		frags.add(new TakeoutShopDetailsFrag().setArgument(getArguments()).appendArguments(bundle));
		vp.setAdapter(frags, getChildFragmentManager());
	}
}
