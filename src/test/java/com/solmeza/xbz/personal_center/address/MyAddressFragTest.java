/*
 * Robolectric tests that drive the personal-center shipping-address screens through OwnActivity
 * and then read the user's rows from the in-process server store. The addresses helper opens the
 * address list for a user, and type fills the three text fields of whichever AddAddressFrag is on
 * top. The first test follows one address through add, list, detail, modify, back and delete. The
 * second seeds two rows straight into the store, deletes the default one and checks the form's
 * refusals.
 */
package com.solmeza.xbz.personal_center.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.personal_center.MyDataFrag;
import com.solmeza.xbz.personal_center.OwnActivity;
import com.solmeza.xbz.personal_center.OwnScreens;

@Config(qualifiers = "w360dp-h2000dp")
public class MyAddressFragTest extends AppTest {

    /**
     * Starts from the my-data screen for user map u, taps the shipping-address entry and asserts
     * MyAddressFrag is on top before returning the activity.
     */
    private static OwnActivity addresses(Map<String, Object> u) throws Exception {
        OwnActivity own = OwnScreens.myData(u);
        own.findViewById(R.id.lin_shipping_address).performClick();
        OwnScreens.top(own, MyAddressFrag.class);
        return own;
    }

    /**
     * Finds the form through the top AddAddressFrag, so it works only while that fragment is on
     * top; the edit form of ModifyAddressFrag is filled separately in the test.
     */
    private static void type(OwnActivity own, String name, String phone, String detail) throws Exception {
        android.view.View v = OwnScreens.top(own, AddAddressFrag.class).getView();
        ((EditText) v.findViewById(R.id.et_name)).setText(name);
        ((EditText) v.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) v.findViewById(R.id.et_detail_address)).setText(detail);
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        OwnActivity own = addresses(u);
        AppTestSupport.click(own, "+ 新增收货地址");
        OwnScreens.top(own, AddAddressFrag.class);
        // The add form shows the community name before any detail is typed; the saved address
        // joins that name and the detail with a dash, so "5栋202" becomes "阳光花园小区-5栋202" in the
        // list.
        AppTestSupport.waitFor(own, "阳光花园小区");
        type(own, "王五", "13912345678", "5栋202");
        // The right-hand action on the add form saves the address and returns to the list.
        OwnScreens.right(own);
        OwnScreens.top(own, MyAddressFrag.class);
        AppTestSupport.waitFor(own, "阳光花园小区-5栋202");

        AppTestSupport.click(own, "阳光花园小区-5栋202");
        OwnScreens.top(own, MyAddressDetailFrag.class);
        AppTestSupport.waitFor(own, "5栋202");
        // On the detail screen the same right-hand action opens the modify form instead of saving.
        OwnScreens.right(own);
        android.view.View form = OwnScreens.top(own, ModifyAddressFrag.class).getView();
        // the form is filled from the server before it is edited
        assertTrue(AppTestSupport.idleUntil(() -> ((EditText) form.findViewById(R.id.et_name)).getText().toString().equals("王五"), 5000));
        ((EditText) form.findViewById(R.id.et_detail_address)).setText("6栋303");
        // Saving the edit returns to the detail screen, which must already show the new detail
        // text.
        OwnScreens.right(own);
        OwnScreens.top(own, MyAddressDetailFrag.class);
        AppTestSupport.waitFor(own, "6栋303");
        OwnScreens.back(own);
        MyAddressFrag list = OwnScreens.top(own, MyAddressFrag.class);
        AppTestSupport.waitFor(own, "阳光花园小区-6栋303");
        // A new user's only address is read back from the server table and must be stored as the
        // default, "1".
        List<Map<String, Object>> rows = AppTestSupport.rows("addresses", "userid", u.get("userid"));
        assertEquals("1", rows.get(0).get("is_default"));

        // Calls the list's menu-item callback for position 0 directly rather than through a view;
        // the row must vanish and the user must have no rows left.
        list.onMenuItemClick(0, null, 0);
        OwnScreens.waitGone(own, "阳光花园小区-6栋303");
        assertTrue(AppTestSupport.rows("addresses", "userid", u.get("userid")).isEmpty());
    }

    @Test
    public void emptyFieldsAndBadPhoneAreRefusedAndDeletingTheDefaultMovesIt() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("赵六");
        // Store edits are made while holding the store's monitor, the same lock the other tests
        // take before changing it.
        synchronized (AppTestSupport.server().store) {
            // Ids are the user id prefixed with a or b, so they stay unique for each new user; the
            // first row is the default.
            AppTestSupport.server().store.list("addresses").add(new java.util.HashMap<>(Map.of("id", "a" + u.get("userid"), "userid", u.get("userid"),
                    "consigneename", "赵六", "phone", "13900000001", "address", "阳光花园小区-2栋101", "is_default", "1")));
            AppTestSupport.server().store.list("addresses").add(new java.util.HashMap<>(Map.of("id", "b" + u.get("userid"), "userid", u.get("userid"),
                    "consigneename", "赵六", "phone", "13900000001", "address", "阳光花园小区-3栋101", "is_default", "0")));
        }
        OwnActivity own = addresses(u);
        // Waiting for the second row ensures both rows are loaded before position 0 is deleted.
        AppTestSupport.waitFor(own, "阳光花园小区-3栋101");
        // Position 0 is the default 2栋101 row, as the wait below confirms; after it is deleted one
        // row is left, and the server must have moved is_default onto it.
        OwnScreens.top(own, MyAddressFrag.class).onMenuItemClick(0, null, 0);
        OwnScreens.waitGone(own, "阳光花园小区-2栋101");
        List<Map<String, Object>> rows = AppTestSupport.rows("addresses", "userid", u.get("userid"));
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("is_default"));

        AppTestSupport.click(own, "+ 新增收货地址");
        OwnScreens.top(own, AddAddressFrag.class);
        AppTestSupport.waitFor(own, "阳光花园小区");
        // A detail of a single space counts as empty and is refused with the "请完善信息" toast.
        type(own, "赵六", "13912345678", " ");
        OwnScreens.right(own);
        assertTrue(AppTestSupport.idleUntil(() -> "请完善信息".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // All fields are filled but the phone has five digits, so the phone-format toast is shown
        // instead.
        type(own, "赵六", "12345", "7栋1");
        OwnScreens.right(own);
        assertTrue(AppTestSupport.idleUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither refused attempt adds a row, so the count stays at the one row left after the
        // deletion.
        assertEquals(1, AppTestSupport.rows("addresses", "userid", u.get("userid")).size());
    }
}
