/*
 * Adds nothing to ServiceActivity; SocialFrag1 starts it with AddFrag passed under a jump-class
 * key.
 */
package com.solmeza.xbz.neighbor;

import com.solmeza.xbz.service.ServiceActivity;

public class SocialActivity extends ServiceActivity {

}
