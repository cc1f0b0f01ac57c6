/*
 * Covers zone management reached from the hub: switching zones through two confirmations, the
 * prompt shown when the user's zone is closed, and the personal QR code. The QR bitmap is decoded
 * with ZXing, and its text must equal the account's mobile.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;

@Config(qualifiers = "w360dp-h2000dp")
public class MyZoneFragTest extends AppTest {

    /**
     * seen holds the last dialog already handled, in a one-slot array so each call can update it
     * for the next; each call waits for a newer dialog that is showing, then taps its positive
     * button.
     */
    private static void positive(Dialog[] seen) throws Exception {
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != seen[0] && ShadowDialog.getLatestDialog().isShowing(), 5000));
        seen[0] = ShadowDialog.getLatestDialog();
        seen[0].findViewById(R.id.tv_positive).performClick();
    }

    @Test
    public void switchingTheZoneIsStoredAndAsksToSignInAgain() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        OwnActivity own = OwnScreens.open(OwnScreens.hub((String) u.get("mobile"), "王五"), R.id.lin_zone_mgr);
        OwnScreens.top(own, MyZoneFrag.class);
        AppTestSupport.waitFor(own, "阳光花园小区");
        AppTestSupport.waitFor(own, "金色家园小区");
        // Recording the dialog shown before the tap means the first wait accepts only a dialog
        // opened by the switch.
        Dialog[] seen = {ShadowDialog.getLatestDialog()};
        AppTestSupport.inRow(own, "翠湖苑小区", R.id.tv_switch).performClick();
        positive(seen);
        // A second confirmation follows the first; after both, the stored zone is 2 and another
        // activity has been started.
        positive(seen);
        assertEquals("2", u.get("zone_id"));
        assertTrue(AppTestSupport.idleUntil(() -> org.robolectric.Shadows.shadowOf(own).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void aClosedZoneAsksToSwitch() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("赵六");
        // Set before the hub opens, so the zone screen loads with zone 99 and must report it
        // closed while still listing the zones.
        u.put("zone_id", "99");
        OwnActivity own = OwnScreens.open(OwnScreens.hub((String) u.get("mobile"), "赵六"), R.id.lin_zone_mgr);
        AppTestSupport.waitFor(own, "您当前片区已被关闭,请切换!");
        AppTestSupport.waitFor(own, "阳光花园小区");
    }

    @Test
    public void myQrCodeEncodesTheAccount() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("孙八");
        OwnActivity own = OwnScreens.myData(u);
        own.findViewById(R.id.lin_qr_code).performClick();
        MyQRCodeFrag qr = OwnScreens.top(own, MyQRCodeFrag.class);
        // 25 is the age newUser stores; once it is shown, the profile has loaded.
        AppTestSupport.waitFor(own, "25");
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The pixels are read into an ARGB array for RGBLuminanceSource, then binarised and
        // decoded by QRCodeReader, which throws if it finds no code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals(u.get("mobile"), text);
    }
}
