/*
 * Exercises the photo picker activity under Robolectric against an in-memory media provider seeded
 * with four pictures. Media answers the activity's query by keeping rows whose mime type is among
 * the selection args, sorting them newest date first and returning only their paths. picture()
 * writes each image file and appends its row. device() seeds the rows before each test, and
 * reset() clears the shared static list afterwards. open() starts the activity with its mode and
 * limit extras and waits for three laid-out cells; the tests then click cells through grid() and
 * cell() and read the result intent.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.solmeza.xbz.AppTestSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A host app lets the user pick pictures from the device's images, and preview the picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumActivityTest {

    /** The device's media store: its image rows (path, mime type, date), answering the album's query. */
    public static class Media extends ContentProvider {
        /**
         * Each row is {absolute path, mime type, date}. The list is static, so it outlives a
         * single test and is shared by whichever provider instance Robolectric creates.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> hits = new ArrayList<>();
            for (Object[] r : rows) {
                // Only the selection args take part and the selection string is ignored, so the
                // mime types the activity passes decide the hits; a row matches on its mime column
                // r[1].
                if (Arrays.asList(args).contains(r[1])) hits.add(r);
            }
            // Sorts by descending date, since b is compared before a. With jpeg and png args the
            // seeded rows come out as beach (300), park (200), cat (100); smile (250, gif) is
            // dropped by the filter above.
            hits.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            MatrixCursor c = new MatrixCursor(projection);
            // Each cursor row carries one value, the path, so this matches a projection of exactly
            // one column; MatrixCursor rejects rows whose length differs from its column count.
            for (Object[] r : hits) c.addRow(new Object[]{r[0]});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations return null or 0; the tests here only need query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Writes a small picture file of one colour and puts it into the media store. */
    static String picture(String name, String mime, long date, int color) throws Exception {
        // The given name becomes the file name in the app's external files directory. Reusing a
        // name overwrites the file but still adds a second row.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // A small 40x30 bitmap filled with one colour is enough for the album to decode a
        // thumbnail.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only image/png is written as PNG; every other mime type, gif included, is written as
            // JPEG bytes at quality 90. PNG output ignores the quality value.
            bmp.compress(mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row stores the same absolute path that is returned, so the tests can compare result
        // paths to these fields.
        Media.rows.add(new Object[]{f.getAbsolutePath(), mime, date});
        return f.getAbsolutePath();
    }

    /**
     * Paths of the three pictures the album shows; the gif's path is not kept because its mime
     * type is filtered out.
     */
    String beach, park, cat;

    @Before
    public void device() throws Exception {
        // Registering Media under MediaStore.AUTHORITY routes the activity's media queries to the
        // rows above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Granted up front so the activity's storage permission check passes within the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The dates set the grid order: beach at position 0, park at 1, cat at 2.
        beach = picture("beach.jpg", "image/jpeg", 300L, Color.BLUE);
        park = picture("park.png", "image/png", 200L, Color.GREEN);
        picture("smile.gif", "image/gif", 250L, Color.YELLOW);
        cat = picture("cat.jpg", "image/jpeg", 100L, Color.GRAY);
    }

    @After
    public void reset() throws Exception {
        // Without this, the next test's device() would add four more rows and the grid would hold
        // duplicates.
        Media.rows.clear();
        AppTestSupport.resetProcess();
    }

    private static Activity open(boolean single, int max) throws Exception {
        // SELECT_MODE true means single pick; MAX_SELECT caps how many pictures multi mode
        // accepts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra(PhotoAlbumActivity.SELECT_MODE, single).putExtra(PhotoAlbumActivity.MAX_SELECT, max);
        // setup() drives the activity through create, start and resume.
        Activity act = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
        // The cells are not read until the grid holds three children, one per jpeg or png row;
        // 3000 is the bound passed to idleUntil.
        AppTestSupport.idleUntil(() -> grid(act).getChildCount() == 3, 3000);
        return act;
    }

    private static RecyclerView grid(Activity act) {
        // The picker fragment is looked up by the tag "ImagePickFrag"; if the tag were different,
        // the lookup would give null and getRecyclerView would fail.
        return ((PhotoAlbumActivity.ImagePickFrag) ((PhotoAlbumActivity) act).getSupportFragmentManager()
                .findFragmentByTag("ImagePickFrag")).getRecyclerView();
    }

    /** The album's cells, newest picture first. */
    private static View cell(Activity act, int i) {
        // findViewByPosition gives null for a position that is not laid out. All three positions
        // are laid out once open() returns.
        return grid(act).getLayoutManager().findViewByPosition(i);
    }

    private static View findText(View v, String text) {
        // Depth-first search for the first TextView whose whole text equals the given label. It
        // returns null when nothing matches, so a caller that clicks the result would throw.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void picksUpToTheLimitAndReturnsThePickedPaths() throws Exception {
        // A limit of 2 lets the third click below test the cap.
        Activity act = open(false, 2);
        // jpeg and png only, newest first
        assertEquals(3, grid(act).getAdapter().getItemCount());
        // The done button is found by its label, 完成. With nothing picked it starts disabled.
        View done = findText(act.getWindow().getDecorView(), "完成");
        assertFalse(done.isEnabled());
        // Clicking positions 0 (beach) and 2 (cat) reaches the limit. The click on position 1
        // (park) is then refused with a toast and park stays unpicked.
        cell(act, 0).performClick();
        cell(act, 2).performClick();
        cell(act, 1).performClick();
        // Idling the main looper lets the toast be posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The expected order, beach then cat, is both the click order and the grid order here.
        assertEquals(Arrays.asList(beach, cat), shadowOf(act).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
        assertTrue(act.isFinishing());
    }

    @Test
    public void previewLetsTheUserDropAPickBeforeReturning() throws Exception {
        // A limit of 9 keeps the cap out of the way.
        Activity act = open(false, 9);
        cell(act, 0).performClick();
        cell(act, 1).performClick();
        // The preview button starts DisplayImageActivity for a result. Robolectric records that
        // start instead of running it, so the test builds the preview itself next.
        findText(act.getWindow().getDecorView(), "预览").performClick();
        Intent preview = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(DisplayImageActivity.class.getName(), preview.getComponent().getClassName());

        // The preview is built from the recorded intent, so it sees the same two picks.
        DisplayImageActivity review = Robolectric.buildActivity(DisplayImageActivity.class, preview).setup().get();
        // The right text of the flexible bar shows whether the shown picture is picked: ✓ for
        // picked, ○ after one click. Unpicking the first shown picture leaves only park, so that
        // picture is beach.
        TextView pick = ((com.bellebex.ultimatefram.view.FlexibleBar) review.findViewById(R.id.flexible)).getRightTextView();
        assertEquals("✓", pick.getText().toString());
        pick.performClick();
        assertEquals("○", pick.getText().toString());
        review.findViewById(R.id.tv_done).performClick();
        assertTrue(review.isFinishing());
        Intent picked = shadowOf(review).getResultIntent();
        // The preview returns its list under the literal key "pickImage", which is read here
        // without PhotoAlbumActivity.PICK_IMG.
        assertEquals(Arrays.asList(park), picked.getStringArrayListExtra("pickImage"));

        // Passing the preview's result back to the album makes the album finish at once with the
        // remaining pick as its own result.
        shadowOf(act).receiveResult(preview, Activity.RESULT_OK, picked);
        assertEquals(Arrays.asList(park), shadowOf(act).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
        assertTrue(act.isFinishing());
    }

    @Test
    public void singleModeReturnsTheTappedPictureAtOnce() throws Exception {
        // In single mode, one tap on position 1 (park) returns at once, without the done button.
        Activity act = open(true, 9);
        cell(act, 1).performClick();
        assertEquals(Arrays.asList(park), shadowOf(act).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
        assertTrue(act.isFinishing());
    }
}
