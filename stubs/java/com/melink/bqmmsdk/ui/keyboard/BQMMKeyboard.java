// Stand-in for the BQMM emoji SDK's keyboard: a row of plain emoji (no sticker packages); a tap puts
// one into the edit view at its cursor.
package com.melink.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BQMMKeyboard extends LinearLayout {
    private static final String[] EMOJI = {"\uD83D\uDE0A", "\uD83D\uDE02", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF89"};

    private EditText editView;

    public BQMMKeyboard(Context context) {
        super(context);
        addKeys();
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        addKeys();
    }

    /** Called by BQMM.setKeyboard with the edit view the emoji go into. */
    public void setEditView(EditText editView) {
        this.editView = editView;
    }

    private void addKeys() {
        for (final String emoji : EMOJI) {
            TextView key = new TextView(getContext());
            key.setText(emoji);
            key.setTextSize(28);
            key.setTextColor(Color.BLACK);
            key.setGravity(Gravity.CENTER);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editView == null) {
                        return;
                    }
                    int start = Math.max(editView.getSelectionStart(), 0), end = Math.max(editView.getSelectionEnd(), 0);
                    editView.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
