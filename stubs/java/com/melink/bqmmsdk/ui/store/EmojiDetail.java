// Stand-in for the BQMM emoji SDK's sticker detail screen: a plain activity.
package com.melink.bqmmsdk.ui.store;

import android.app.Activity;

public class EmojiDetail extends Activity {
}
