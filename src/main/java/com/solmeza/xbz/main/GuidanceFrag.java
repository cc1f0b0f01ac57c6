/*
 * Shows four full-screen guide images in a ViewPager built entirely in code. The "i_guidance_type"
 * argument chooses the mode, and GUIDANCE_HOME is used when no arguments are given. In home mode
 * the bare pager is the root, and the last page carries a button that opens LoginActivity. In show
 * mode the pager sits in a FrameLayout under a transparent FlexibleBar whose listener is this
 * fragment. initEvent relies on mGuidanceType and vp, which only setCustomContentView assigns.
 */
package com.solmeza.xbz.main;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.solmeza.xbz.loginRegister.LoginActivity;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuidanceFrag extends UltimateFragment implements View.OnClickListener {

    public final static int GUIDANCE_HOME = 0;
    public final static int GUIDANCE_SHOW = 1;
    private ViewPager vp;

    private int mGuidanceType; // 类型


    @Override
    public int setContentView() {
        // Returns 0 because the whole view is built in setCustomContentView instead of a layout
        // resource.
        return 0;
    }


    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public View setCustomContentView() {
        if (getArguments() == null) {
            mGuidanceType = GUIDANCE_HOME;
        } else {
            mGuidanceType = getArguments().getInt("i_guidance_type");
        }

        ViewGroup viewGroup = null;

        if (mGuidanceType == GUIDANCE_SHOW) {
            FrameLayout froot = new FrameLayout(getActivity());
            viewGroup = froot;
            froot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            FlexibleBar flex = new FlexibleBar(getActivity());

            // The bar's height comes from index 1 of the FlexibleBar styleable, defaulting to 0.
            // recycle hands the TypedArray back once that value is read.
            TypedArray temp = getActivity().obtainStyledAttributes(R.styleable.FlexibleBar);

            flex.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) temp.getDimension(1, 0)));
            temp.recycle();

            flex.setOnFlexibleClickListener(this);
            // Colour 0 is fully transparent, so the guide images show through the bar.
            flex.setBackgroundColor(0);

            vp = new ViewPager(getActivity());
            vp.setFadingEdgeLength(0);
            vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The pager is added first so that the bar is drawn above it.
            froot.addView(vp);
            froot.addView(flex);

        } else {
            vp = new ViewPager(getActivity());
            vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            vp.setFadingEdgeLength(0);
            vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewGroup = vp;
        }
        return viewGroup;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Despite its name, color holds drawable ids, and their order is the page order.
        int[] color = new int[]{com.solmeza.xbz.R.drawable.icon_page_shopping, com.solmeza.xbz.R.drawable.icon_page_service,
                com.solmeza.xbz.R.drawable.icon_page_social, com.solmeza.xbz.R.drawable.icon_page_personal_center};
        ArrayList<View> list = new ArrayList<View>(color.length);

        for (int i = 0; i < color.length; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            UltimateImageLoaderHelper.loadImageByNormalOption(color[i], iv, UltimateImageLoaderHelper.LoadType.DRAWABLE);
            // Only the last page in home mode is wrapped in a RelativeLayout. With four images,
            // that is i == 3, so an "experience" button can sit over the image.
            if (mGuidanceType == GUIDANCE_HOME && i == color.length - 1) {
                RelativeLayout rl = new RelativeLayout(getActivity());
                rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                rl.addView(iv);
                TextView tv = new TextView(getActivity());
                tv.setText(com.solmeza.xbz.R.string.text_experience_immediately);
                tv.setTextColor(getResources().getColor(com.solmeza.xbz.R.color.c_343434));
                tv.setBackgroundResource(com.solmeza.xbz.R.drawable.bg_corner_6_solid_white);
                tv.setPadding(30, 7, 30, 7);
                tv.setTextSize(17);
                tv.setOnClickListener(this);
                tv.setClickable(true);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The button's top edge sits at 70% of the screen height, for example 1344 px on a
                // 1920 px screen.
                rlp.topMargin = (int) (mScreenHeight * 0.7);
                tv.setLayoutParams(rlp);
                rl.addView(tv);
                list.add(rl);
            } else {
                list.add(iv);
            }
        }
        // Passing true draws the pages in reverse order while ScaleInOutTransformer scales them
        // during a swipe.
        vp.setPageTransformer(true, new ScaleInOutTransformer());
        vp.setAdapter(new UltimatePagerAdapter(list));
    }

    @Override
    public void onClick(View v) {
         // Every click, from the button or from the bar, goes to LoginActivity with the same
         // arguments.
         startActivity(LoginActivity.class, null, null, true);
    }
}
