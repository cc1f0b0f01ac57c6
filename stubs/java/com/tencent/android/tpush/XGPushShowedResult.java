// Stand-in for the Tencent XG push SDK's shown-notification result (no notifications are shown).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
