/*
 * Drives the full-screen picture viewer in Robolectric with real bitmaps: it writes three
 * solid-colour PNGs, opens the viewer on the middle one, pages to the last and saves it. The page
 * indicator is checked before and after paging. The saved file, its toast text and its pixels then
 * show that the picture on screen was the one written to the public Pictures folder.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.xbz.AppTestSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A host app shows a post's pictures full screen; the user pages through them and saves one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayImageActivityTest {

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * Writes a w by 20 PNG filled with one colour into the cache dir and returns its absolute
     * path; the widths differ so a saved copy can be told apart by size.
     */
    private static String picture(String name, int w, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(w, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void pagesThroughThePicturesAndSavesTheShownOne() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        pics.add(picture("a.png", 30, Color.RED));
        pics.add(picture("b.png", 40, Color.GREEN));
        pics.add(picture("c.png", 50, Color.BLUE));
        // POSITION is zero-based: 1 opens the second of three pictures, shown as 2/3, and the
        // pictures load from storage paths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class)
                .putExtra(DisplayImageActivity.DATA_TYPE, DisplayImageActivity.DATA_TYPE_LIST)
                .putExtra(DisplayImageActivity.IMAGE_DATA, pics)
                .putExtra(DisplayImageActivity.POSITION, 1)
                .putExtra(DisplayImageActivity.LOAD_TYPE, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal());
        DisplayImageActivity act = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        TextView indicator = act.findViewById(R.id.tv_indicator);
        ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(R.id.frame_content)).getChildAt(0);
        assertEquals("2/3", indicator.getText().toString());
        // Paging to index 2 moves the indicator to 3/3, so the save below targets the blue,
        // 50-pixel-wide picture.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        View save = act.findViewById(R.id.tv_ic_download);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Saving finishes asynchronously, so the test waits until a toast appears or 5000 ms pass.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        File[] saved = dir.listFiles();
        // Exactly one file lands in the public Pictures directory, and the toast names its full
        // path.
        assertEquals(1, saved.length);
        assertEquals("图片已保存到" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Bitmap copy;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            copy = BitmapFactory.decodeStream(in);
        }
        // A width of 50 and a blue pixel show that the third picture was saved, not the starting
        // one.
        assertEquals(50, copy.getWidth());
        assertEquals(Color.BLUE, copy.getPixel(10, 10));
    }
}
