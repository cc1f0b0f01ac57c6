/*
 * Edits a fresh user's profile through the profile screen and reads the results from the user map
 * that newUser both adds to the store and returns, so u reflects what the app saved. Each edit
 * opens its own fragment from a row and is confirmed by the title bar's right text. It must come
 * back to MyDataFrag before the next row is tapped. The second test checks that a taken nickname
 * and a wrong old password leave the stored values as they were.
 */
package com.solmeza.xbz.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.solmeza.xbz.AppTest;
import com.solmeza.xbz.AppTestSupport;
import com.solmeza.xbz.R;
import com.solmeza.xbz.main.MainActivity;

@Config(qualifiers = "w360dp-h2000dp")
public class MyDataFragTest extends AppTest {

    @Test
    public void nicknameSignatureBirthdayAndPhotoAreStoredAndShownAgain() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("王五");
        MainActivity main = OwnScreens.hub((String) u.get("mobile"), "王五");
        OwnActivity own = OwnScreens.open(main, R.id.lin_my_data);
        // This is the default signature newUser gives, so once it is shown the profile has loaded.
        AppTestSupport.waitFor(own, "你好");

        own.findViewById(R.id.lin_nickname).performClick();
        OwnScreens.top(own, ModifyNickname.class).et.setText("张小三");
        OwnScreens.right(own);
        OwnScreens.top(own, MyDataFrag.class);
        AppTestSupport.waitFor(own, "张小三");

        own.findViewById(R.id.lin_personalized_signature).performClick();
        OwnScreens.top(own, SignatureFrag.class).editText.setText("周末一起打球");
        OwnScreens.right(own);
        OwnScreens.top(own, MyDataFrag.class);
        AppTestSupport.waitFor(own, "周末一起打球");

        own.findViewById(R.id.lin_sex).performClick();
        AppTestSupport.idle(300);
        // The sex choice comes up as a dialog; the short idle lets it open before its option is
        // tapped, after which the stored value must become 2.
        AppTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        assertTrue(AppTestSupport.idleUntil(() -> "2".equals(u.get("sex")), 5000));
        AppTestSupport.waitFor(own, "女");

        // A 20 by 20 PNG is written to the cache so that its width can be recognised later in the
        // hub's portrait.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getAbsolutePath());
        // Calls the fragment's result handler directly, passing the path list under the pickImage
        // extra, as an image picker would return it.
        OwnScreens.top(own, MyDataFrag.class).onActivityResult(563, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        // The upload is done once the stored photo points under /upload/; the default photo from
        // newUser does not.
        assertTrue(AppTestSupport.idleUntil(() -> u.get("photo").toString().startsWith("/upload/"), 5000));
        // These checks show that the earlier nickname and signature saves were stored, not only
        // shown.
        assertEquals("张小三", u.get("nickname"));
        assertEquals("周末一起打球", u.get("signature"));

        // the birthday 41 years back gives the age the hub shows; the hub loads the new portrait from its thumbnail address
        own.findViewById(R.id.lin_birthday).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker year = AppTestSupport.view(picker, NumberPicker.class);
        year.setValue(year.getValue() - 41);
        AppTestSupport.click(picker, RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        assertTrue(AppTestSupport.idleUntil(() -> u.get("birthday") != null, 5000));
        OwnScreens.back(own);
        // Activities built on their own don't pass results back, so the result code OwnActivity
        // set is handed to the hub by hand to make it reload.
        shadowOf(main).receiveResult(own.getIntent(), shadowOf(own).getResultCode(), null);
        View hub = main.getCurrentFrag().getView();
        TextView age = hub.findViewById(R.id.tv_age);
        assertTrue(AppTestSupport.idleUntil(() -> "41".equals(age.getText().toString()), 5000));
        ImageView portrait = hub.findViewById(R.id.iv_portrait);
        assertTrue(AppTestSupport.idleUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 20, 5000));
    }

    @Test
    public void wrongOldPasswordAndTakenNicknameAreRefused() throws Exception {
        Map<String, Object> u = OwnScreens.newUser("赵六");
        OwnActivity own = OwnScreens.myData(u);
        MyDataFrag data = OwnScreens.top(own, MyDataFrag.class);
        // a volume key no longer closes the screen
        data.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppTestSupport.idle(200);
        assertTrue(!own.isFinishing());

        own.findViewById(R.id.lin_nickname).performClick();
        OwnScreens.top(own, ModifyNickname.class).et.setText("李四");
        OwnScreens.right(own);
        // 李四 must already belong to another account, so the refusal toast is expected and the
        // stored nickname keeps the value from newUser.
        assertTrue(AppTestSupport.idleUntil(() -> "该昵称已存在!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("赵六", u.get("nickname"));
        // Going back from the nickname page returns to MyDataFrag, which the next line waits for.
        own.onBackPressed();

        OwnScreens.top(own, MyDataFrag.class);
        own.findViewById(R.id.lin_login_password).performClick();
        OwnScreens.top(own, ModifyPasswordFrag.class);
        ((EditText) own.findViewById(R.id.et_c_password)).setText("654321");
        ((EditText) own.findViewById(R.id.et_n_password)).setText("abcdef");
        ((EditText) own.findViewById(R.id.et_confirm_password)).setText("abcdef");
        own.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // 123456 is the password newUser gives, so a wrong old password must leave it unchanged.
        assertEquals("123456", u.get("password"));

        ((EditText) own.findViewById(R.id.et_c_password)).setText("123456");
        // Only the old password is corrected here; the new and confirm fields still hold abcdef.
        own.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("abcdef", u.get("password"));
    }
}
