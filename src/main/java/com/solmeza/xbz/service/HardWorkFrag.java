/*
 * Shows one work-study notice, reusing the CommunityNotifyDetailFrag detail screen.
 */
package com.solmeza.xbz.service;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.xbz.common.Cons;

/**
 * 勤工俭学 
 *
 */
public class HardWorkFrag extends CommunityNotifyDetailFrag
{

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        setFlexTitle("勤工俭学");
        setOnFlexibleClickListener();

        // The notice id comes from the "s_noticeid" argument that HardworkingFrag sets.
        openUrl(Cons.URL.BASE + "/service/studentdo/notifyDetail", new RequestParams(new String[]{"noticeid", "sess_id"}, new String[]{(String) getArgument("s_noticeid").get("s_noticeid"), getSessId()}));
    }

	
}
