/*
 * Tests for the second-hand market in the service section. The class also holds the static helpers
 * pickPhotos and type, which HouseRentTest imports. pickPhotos taps the grid's add cell, chooses
 * the album in the dialog, and answers the album activity with n small PNG files written to the
 * cache directory. One test publishes a sale and opens its detail; the other shows that the
 * two-photo rule is checked before the required fields.
 */
package com.solmeza.xbz.service;

import static com.solmeza.xbz.AppTestSupport.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class SecondHandTest extends ServiceTest {

    @Test
    public void postedSaleIsListedAndOpens() throws Exception {
        ServiceActivity a = open("跳蚤市场");
        assertTrue(shows(a, "九成新自行车"));
        find(a.getWindow().getDecorView(), "发布信息").performClick();
        AppTestSupport.idle(200);
        assertTrue(top(a) instanceof PostMessageFrag);
        type(a, R.id.et_title, "儿童滑板车");
        type(a, R.id.et_describe, "孩子长大了用不上");
        type(a, R.id.et_price, "80");
        type(a, R.id.et_nickname, "张三");
        type(a, R.id.et_phone_num, "13800000001");
        type(a, R.id.et_area, "1栋");
        ((RadioGroup) a.findViewById(R.id.rg_sex)).check(R.id.rb_sir);
        pickPhotos(a, R.id.gv, 2);
        a.findViewById(R.id.tv_release).performClick();
        assertTrue(toasted("发布成功"));
        assertTrue(shows(a, "儿童滑板车"));
        assertTrue(AppTestSupport.texts(a).contains("80"));
        Map<String, Object> row = AppTestSupport.server().store.find("service_secondhands", "title", "儿童滑板车");
        // Both picked photos are stored in the row's photo list.
        assertEquals(2, ((List<?>) row.get("photo")).size());

        // The row is tapped in the current page of SecondHandFrag's switcher.
        tapRow(((GoodsSellFrag) ((SecondHandFrag) top(a)).vpSwitcher.getCurrentFragment()).getRecyclerView(), "儿童滑板车");
        assertTrue(shows(a, "物品详情"));
        assertTrue(AppTestSupport.texts(a).containsAll(java.util.Arrays.asList("儿童滑板车", "80元", "孩子长大了用不上", "13800000001")));
        // Opening the detail raises see_count to "1" in the store.
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(row.get("see_count")), 3000));
    }

    @Test
    public void saleNeedsTwoPhotosAndEveryField() throws Exception {
        ServiceActivity a = open("13800000002", "跳蚤市场");
        find(a.getWindow().getDecorView(), "发布信息").performClick();
        AppTestSupport.idle(200);
        type(a, R.id.et_title, "旧台灯");
        type(a, R.id.et_describe, "能用");
        type(a, R.id.et_price, "10");
        type(a, R.id.et_nickname, "李四");
        type(a, R.id.et_phone_num, "13800000002");
        pickPhotos(a, R.id.gv, 1);
        // With one photo, the photo rule is reported first, even though the area and sex are still
        // unset.
        a.findViewById(R.id.tv_release).performClick();
        assertTrue(toasted("请选择至少两张图片!"));
        pickPhotos(a, R.id.gv, 1);
        // After a second photo is added, the missing fields are refused instead.
        a.findViewById(R.id.tv_release).performClick();
        assertTrue(toasted("请完善信息!"));
        AppTestSupport.idle(300);
        // The idle gives any request time to arrive before checking that no row was stored.
        assertNull(AppTestSupport.server().store.find("service_secondhands", "title", "旧台灯"));
    }

    /** Taps the photo grid's add cell, picks the album and answers with n new pictures. */
    static void pickPhotos(Activity a, int gridId, int n) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView gv = (GridView) a.findViewById(gridId);
        // The add cell is taken to be the last adapter item, at index count - 1.
        gv.performItemClick(null, gv.getAdapter().getCount() - 1, 0);
        tapDialog(a.getString(R.string.text_choose_photo));
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        // Discards started-for-result intents until one targets PhotoAlbumActivity.
        while (!album.getComponent().getClassName().equals(PhotoAlbumActivity.class.getName())) {
            album = shadowOf(a).getNextStartedActivityForResult().intent;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each picture is a 40x30 ARGB PNG named photo0, photo1 and so on in the cache
            // directory, so repeated calls overwrite the same files.
            File f = new File(a.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        // The result carries the file paths under the "pickImage" extra, the form the app reads as
        // the album's answer.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", paths));
        AppTestSupport.idle(100);
    }

    /**
     * Sets the text directly, so any text watchers on the field run just as they would for typed
     * input.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
