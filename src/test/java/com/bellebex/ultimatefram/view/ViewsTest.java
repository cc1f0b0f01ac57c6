/*
 * Renders and touches the framework's custom views under Robolectric's native graphics mode. Each
 * test builds a view on the SingleActivity that host creates, then sizes and paints it into a
 * bitmap through draw, or feeds it synthetic touches through touch and drag. It then checks pixel
 * colours, listener callbacks or child positions. AppTestSupport.resetProcess runs after every
 * test, and painted counts non-transparent pixels so that two renderings can be compared by area.
 */
package com.bellebex.ultimatefram.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.recycleview.CompatSwipeLayout;
import com.bellebex.ultimatefram.view.recycleview.SideBar;
import com.bellebex.ultimatefram.view.textview.ShimmerTextView;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;
import com.solmeza.xbz.AppTestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The framework's drawn and touched views, as a host app puts them on its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * Rebuilt by host before every test and used as the Context of each view under test.
     */
    private SingleActivity act;

    @Before
    public void host() {
        // setup() takes the activity through create, start and resume, so views built on it see a
        // running activity.
        act = Robolectric.buildActivity(SingleActivity.class).setup().get();
    }

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    /** Lays the view out at w x h (0: its own size) and draws it. */
    private static Bitmap draw(View v, int w, int h) {
        // A positive size is pinned with EXACTLY, while 0 becomes UNSPECIFIED so the view chooses
        // its own size; the SnakeView and SideBar tests rely on this to learn their natural width
        // and height. A view that measures to 0 in either direction makes createBitmap below
        // throw, because a bitmap needs a positive size.
        v.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Laying out at the origin makes getWidth and getHeight equal the measured size, and the
        // bitmap is sized from them.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // A new ARGB_8888 bitmap starts with every pixel 0, so any pixel still 0 after drawing was
        // never painted; painted and the getPixel(..) == 0 checks depend on this.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event is dispatched straight to the view, not through the window, so only this view
        // and its children receive it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static int painted(Bitmap bmp) {
        int n = 0;
        // Any non-zero ARGB value counts, even a faint translucent one; for the 100 x 100 polygon
        // this reads 10,000 pixels.
        for (int x = 0; x < bmp.getWidth(); x++) for (int y = 0; y < bmp.getHeight(); y++) if (bmp.getPixel(x, y) != 0) n++;
        return n;
    }

    @Test
    public void polygonViewDrawsATriangleFromTheTopMiddleToTheBottomCorners() {
        PolygonView polygon = new PolygonView(act);
        polygon.setPolygonColor(Color.RED);
        Bitmap bmp = draw(polygon, 100, 100);
        // The top middle and points near both bottom corners lie inside the filled triangle. At y
        // = 30 the left side runs through x = 15 and the right side through x = 85, so (10, 30)
        // and (90, 30) fall outside and stay 0.
        assertEquals(Color.RED, bmp.getPixel(50, 10));
        assertEquals(Color.RED, bmp.getPixel(8, 96));
        assertEquals(Color.RED, bmp.getPixel(92, 96));
        assertEquals(0, bmp.getPixel(10, 30));
        assertEquals(0, bmp.getPixel(90, 30));
        // filled keeps the solid triangle's pixel count to compare against the outline.
        int filled = painted(bmp);
        // hollow: only the outline
        polygon.setHollow(true);
        bmp = draw(polygon, 100, 100);
        assertEquals(0, bmp.getPixel(50, 70));
        // The outline must paint more than 100 pixels but less than a fifth of the solid shape.
        // The solid triangle covers about half of 10,000 pixels, so the upper bound is roughly
        // 1,000.
        assertTrue(painted(bmp) > 100 && painted(bmp) < filled / 5);
    }

    @Test
    public void snakeViewSelectsTheTappedLabel() {
        SnakeView snake = new SnakeView(act);
        // Three labels are added, and the one at index 0 counts as selected until a tap changes
        // it.
        snake.addSnakeText(Arrays.asList("全部", "进行中", "已完成"));
        snake.setSnakeBackgroundColor(Color.GRAY, Color.RED);
        snake.setTextColor(Color.WHITE, Color.BLACK);
        List<String> tapped = new ArrayList<>();
        snake.setOnItemClickListener((view, position, title) -> tapped.add(position + title));
        Bitmap bmp = draw(snake, 0, 0);
        // Assuming equal label widths, an eighth of the width falls inside the first label and the
        // centre inside the second. With a width of 300, first = 37 and mid = 150.
        int mid = snake.getWidth() / 2, first = snake.getWidth() / 8;
        // The selected label is painted in the second background colour and the others in the
        // first.
        assertEquals(Color.RED, bmp.getPixel(first, 2));
        assertEquals(Color.GRAY, bmp.getPixel(mid, 2));
        // A down and an up at the same point form a tap on the middle label. The listener receives
        // position 1 joined with its title.
        touch(snake, MotionEvent.ACTION_DOWN, mid, 10);
        touch(snake, MotionEvent.ACTION_UP, mid, 10);
        assertEquals(Arrays.asList("1进行中"), tapped);
        assertEquals(1, snake.getCurrentSelectItem());
        // After redrawing, the highlight has moved from the first label to the middle one.
        bmp = draw(snake, 0, 0);
        assertEquals(Color.GRAY, bmp.getPixel(first, 2));
        assertEquals(Color.RED, bmp.getPixel(mid, 2));
    }

    @Test
    public void shimmerTextViewMovesItsGradientAcrossTheTextFrameByFrame() {
        ShimmerTextView shimmer = new ShimmerTextView(act);
        shimmer.setText("限时抢购 限时抢购");
        shimmer.setTextSize(80);
        Bitmap first = draw(shimmer, 400, 80);
        Bitmap second = draw(shimmer, 400, 80);
        // Two draws in a row at the same size must differ, so each draw moves the gradient on by
        // itself.
        assertFalse(first.sameAs(second));
        shimmer.setShimmerEnable(false);
        // With the shimmer off, repeated draws are identical pixel for pixel.
        assertTrue(draw(shimmer, 400, 80).sameAs(draw(shimmer, 400, 80)));
        // enabled again, it asks for its next frame at once
        shimmer.setShimmerEnable(true);
        // View.isDirty is true while an invalidation is pending since the last draw.
        assertTrue(shimmer.isDirty());
    }

    @Test
    public void sideBarReportsTheLetterUnderTheFinger() {
        SideBar bar = new SideBar(act);
        List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(letters::add);
        bar.addLetter(Arrays.asList('A', 'B', 'C'));
        // the list is loaded again with one more friend
        bar.addLetter(Arrays.asList('A', 'B', 'C', 'D'));
        draw(bar, 0, 0);
        int h = bar.getHeight();
        touch(bar, MotionEvent.ACTION_DOWN, 5, h * 0.1f);
        touch(bar, MotionEvent.ACTION_MOVE, 5, h * 0.6f);
        touch(bar, MotionEvent.ACTION_MOVE, 5, h * 0.9f);
        touch(bar, MotionEvent.ACTION_UP, 5, h * 0.9f);
        // With four rows, 0.1h falls in row 0 (A), 0.6h in row 2 because 0.6 x 4 = 2.4 (C), and
        // 0.9h in row 3 because 3.6 (D). B is skipped because no move lands on it, and the final
        // up reports nothing. If the letters had been appended to make seven rows, 0.6h would fall
        // in row 4, which is B.
        assertEquals(Arrays.asList("A", "C", "D"), letters);
    }

    @Test
    public void ultimateImageViewShowsItsDisplayPictureThroughTheImageLoader() throws Exception {
        // The display attribute names the drawable to show, and the result is awaited for up to
        // 3000 ms rather than read at once.
        UltimateImageView iv = new UltimateImageView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.display, "@drawable/icon_x").build());
        assertTrue(AppTestSupport.idleUntil(() -> iv.getDrawable() != null, 3000));
        // The intrinsic widths of 36 and 96 tell the two drawables apart.
        assertEquals(36, iv.getDrawable().getIntrinsicWidth());
        iv.setImageResource(R.drawable.icon_image_fail);
        // The drawable set afterwards is awaited in the same way.
        assertTrue(AppTestSupport.idleUntil(() -> iv.getDrawable().getIntrinsicWidth() == 96, 3000));
    }

    @Test
    public void compatSwipeLayoutHandsHorizontalDragsOnWhileSwipingIsOff() {
        CompatSwipeLayout row = new CompatSwipeLayout(act);
        TextView delete = new TextView(act);
        delete.setText("删除");
        // The delete button is attached at the right edge and is 120 wide, so sliding the content
        // left uncovers it.
        row.addDrag(SwipeLayout.DragEdge.Right, delete, new FrameLayout.LayoutParams(120, 60));
        TextView order = new TextView(act);
        order.setText("订单");
        List<Integer> seen = new ArrayList<>();
        // ArrayList.add returns true, so the listener consumes every event while recording each
        // action it receives.
        order.setOnTouchListener((v, e) -> seen.add(e.getActionMasked()) || true);
        row.addView(order, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 60));
        FrameLayout page = new FrameLayout(act);
        page.addView(row, new FrameLayout.LayoutParams(400, 60));
        act.setContentView(page);
        // The row is attached to the activity inside a 400 x 60 page and laid out, so a gesture
        // starting at (300, 30) lands on the content.
        draw(page, 400, 60);

        // swiping on: dragging left pulls the row open over its delete button
        drag(row, -200, 0);
        // A negative left edge shows that the content slid left.
        assertTrue(order.getLeft() < 0);
        row.close(false);

        // swiping off: a sideways drag is taken from the row's content, an up-and-down one is not
        row.setSwipeEnabled(false);
        seen.clear();
        drag(row, -200, 0);
        // With swiping off, a sideways drag ends the content's gesture with CANCEL instead of UP,
        // and the content stays at x = 0.
        assertTrue(seen.contains(MotionEvent.ACTION_CANCEL));
        assertFalse(seen.contains(MotionEvent.ACTION_UP));
        assertEquals(0, order.getLeft());
        seen.clear();
        // A 30 px vertical drag reaches the content unchanged and ends in UP.
        drag(row, 0, 30);
        assertFalse(seen.contains(MotionEvent.ACTION_CANCEL));
        assertTrue(seen.contains(MotionEvent.ACTION_UP));
    }

    private static void drag(View v, float dx, float dy) {
        // The drag starts at (300, 30) and moves in five equal steps. For dx = -200 the moves land
        // at x = 260, 220, 180, 140 and 100, and the up lands at 100.
        touch(v, MotionEvent.ACTION_DOWN, 300, 30);
        for (int i = 1; i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, 300 + dx * i / 5, 30 + dy * i / 5);
        touch(v, MotionEvent.ACTION_UP, 300 + dx, 30 + dy);
    }
}
