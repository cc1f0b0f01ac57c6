/*
 * Host activity that OwnFrag launches for its personal-center subpages.
 */
package com.solmeza.xbz.personal_center;

import com.solmeza.xbz.service.ServiceActivity;

public class OwnActivity extends ServiceActivity {

}
