/*
 * Checks the framework's keypad popup against four TextViews: each digit key fills the next empty
 * box, the delete key clears the last filled one, and filling the fourth box calls the submit
 * listener once. The popup is shown at the bottom of the activity's decor view so that its key
 * views exist and can be clicked. The point key is disabled first, and reset() clears the
 * framework's singletons after the test.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.TextView;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.TestApp;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.solmeza.xbz.AppTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A host app takes a four-digit pay password in four boxes from the framework's keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class KeyboardPopupWindowTest {

    @After
    public void reset() throws Exception {
        AppTestSupport.resetProcess();
    }

    @Test
    public void keysFillTheBoxesInTurnAndAFullPasswordIsSubmitted() {
        SingleActivity act = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // The array order is the order in which digits fill the boxes.
        TextView[] boxes = {new TextView(act), new TextView(act), new TextView(act), new TextView(act)};
        int[] submits = {0};
        // setTextView returns the keypad itself, so it can be chained from the constructor.
        KeyboardPopupWindow keypad = new KeyboardPopupWindow(act).setTextView(boxes);
        keypad.setOnSubmitListener(() -> submits[0]++);
        keypad.setPointEnable(false);
        keypad.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        assertTrue(keypad.isShowing());
        assertFalse(keypad.findViewById(R.id.tv_point).isEnabled());

        // Keys 1, 9 and 8 fill boxes 0 to 2; with one box still empty, nothing is submitted.
        for (int key : new int[]{R.id.tv_one, R.id.tv_nine, R.id.tv_eight}) keypad.findViewById(key).performClick();
        assertEquals("198", typed(boxes));
        assertEquals(0, submits[0]);
        // Delete clears the 8 in box 2; 0 and 6 then fill boxes 2 and 3, giving "1906" and the
        // first submit.
        keypad.findViewById(R.id.tv_ic_del).performClick();
        keypad.findViewById(R.id.tv_zero).performClick();
        keypad.findViewById(R.id.tv_six).performClick();
        assertEquals("1906", typed(boxes));
        assertEquals(1, submits[0]);
        // a full password takes no more digits
        keypad.findViewById(R.id.tv_two).performClick();
        assertEquals("1906", typed(boxes));
        assertEquals(1, submits[0]);
    }

    /**
     * Empty boxes add nothing, so three filled boxes read as "198".
     */
    private static String typed(TextView[] boxes) {
        StringBuilder sb = new StringBuilder();
        for (TextView b : boxes) sb.append(b.getText());
        return sb.toString();
    }
}
