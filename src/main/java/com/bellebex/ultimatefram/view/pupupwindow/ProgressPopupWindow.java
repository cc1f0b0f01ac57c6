/*
 * Displays a loading popup with a circular progress bar, an optional message and a progress text
 * over a rounded content background. initEvent clears the window's own background and gives the
 * content view a half-transparent black rounded shape. setContentBackGround replaces that shape,
 * and setDefaultContentBackGround switches to white with dark progress text. setMessage shows the
 * message and onDismiss hides it again, so it must be set before each show that needs it.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ProgressPopupWindow extends UltimatePopupWindow {
    private CircularProgressBar progress;
    private TextView tvMessage;
    private TextView tvProgress;
    private View contentView;


    public ProgressPopupWindow(Context context) {
        // Both sides come from the screen width, 65% wide and 30% tall; a screen 1080px wide gives
        // 702 by 324px.
        super(context, R.layout.lay_popup_progress, (int) (ScreenInfo.getWidth() * (0.65)), (int) (ScreenInfo.getWidth() * (0.3)), true);
    }

    @Override
    protected void initView() {
        progress = (CircularProgressBar) findViewById(R.id.pro_bar);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
    }

    @Override
    protected void initEvent() {
        // With the window background removed, only the rounded drawable on the content view is
        // drawn, so its corners stay visible.
        setBackgroundDrawable(null);
        contentView = findViewById(R.id.lin_temp);
        float radius = ScreenInfo.dip2Px(3);
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};  //top-left, top-right, bottom-right, bottom-left
        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        //View.setBackground(drawable) requires api 16
        bgDrawable.getPaint().setColor(Color.BLACK);
        // Alpha 127 of 255 makes the black about half transparent.
        bgDrawable.setAlpha(127);
        contentView.setBackgroundDrawable(bgDrawable);
    }


    public ProgressPopupWindow setMessage(String text) {
        // Empty text keeps whatever message was set before, but the message view is still made
        // visible.
        if (!UltimateUtils.isEmpty(text)) {
            tvMessage.setText(text);
        }
        tvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public ProgressPopupWindow setContentBackGround(Drawable bgDrawable) {
        contentView.setBackgroundDrawable(bgDrawable);
        return this;
    }

    public void setDefaultContentBackGround() {
        float radius = ScreenInfo.dip2Px(3);
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};  //top-left, top-right, bottom-right, bottom-left
        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        //View.setBackground(drawable) requires api 16
        bgDrawable.getPaint().setColor(Color.WHITE);
        contentView.setBackgroundDrawable(bgDrawable);
        // Dark progress text keeps it readable on the white background.
        tvProgress.setTextColor(contentView.getContext().getResources().getColor(R.color.c_343434));
    }


    public void setProgress(String progress) {
        tvProgress.setText(progress);
    }

    public void onDismiss() {
        super.onDismiss();
        // Hides the message after the base dismissal, so a later show without setMessage has no
        // message.
        tvMessage.setVisibility(View.GONE);
    }
}
