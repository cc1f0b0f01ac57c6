/*
 * Shows the about page and turns taps on its three rows into the matching fragment: the user
 * agreement page, the feedback form or the QR code page.
 */
package com.solmeza.xbz.personal_center;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.xbz.R;
import com.solmeza.xbz.common.Cons;

/**
 * 关于我们：用户协议、意见反馈、二维码
 */
public class AboutUsFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_about_us_frag;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_about_us);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.lin_user_agreement, R.id.lin_feedback, R.id.lin_qr_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_user_agreement:
                // The extra bundle carries request parameters as parallel arrays, here one pair:
                // the key sess_id with the current session id. appendArguments adds it to the
                // title and URL arguments.
                Bundle bundle = new Bundle();
                bundle.putStringArray(UserAgreementFrag.PARAMS_KEYS, new String[]{"sess_id"});
                bundle.putStringArray(UserAgreementFrag.PARAMS_VALUES, new String[]{getSessId()});
                replaceFragment(new UserAgreementFrag().setArgument(new String[]{UserAgreementFrag.KEY_TITLE, UserAgreementFrag.KEY_URL},
                        new Object[]{getString(R.string.text_user_agreement), Cons.URL.BASE + "/user/aboutus/agreement"})
                        .appendArguments(bundle), true);
                break;

            case R.id.lin_feedback:
                // The feedback and QR code pages take no arguments.
                replaceFragment(new FeedBackFrag(), true);
                break;

            case R.id.lin_qr_code:
                replaceFragment(new QrCodeFrag(), true);
                break;
        }
    }
}
