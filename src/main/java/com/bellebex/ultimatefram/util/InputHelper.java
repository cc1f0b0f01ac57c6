package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard; every method accepts a null view.
 */
@SuppressWarnings("unused")
public class InputHelper {

    private static InputHelper sInstance;
    private final InputMethodManager mImm;

    private InputHelper(Context context) {
        // Keeps the application context, so the singleton never holds on to an Activity.
        mImm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only the first caller's context is kept.
     */
    public static InputHelper getInstance(Context context) {
        // Every static method reaches this through getImm(), so the first view's context fixes the
        // manager.
        if (sInstance == null) {
            sInstance = new InputHelper(context);
        }
        return sInstance;
    }

    private static InputMethodManager getImm(View view) {
        return getInstance(view.getContext()).mImm;
    }

    public static void hideInput(View view) {
        if (view == null) return;
        // Flags 0 hides the keyboard however it was shown.
        getImm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view (a container passes focus to its editor) and shows the keyboard once it is
     * laid out.
     */
    public static void showInput(final View view) {
        if (view == null) return;
        // Focus is requested first so that findFocus() below can return the focused editor inside
        // a container.
        view.requestFocus();
        // Posted to the view's queue; a view that is not yet attached runs this once it is
        // attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                View focus = view.findFocus();
                // SHOW_IMPLICIT marks the request as not made by the user, so the system may
                // decline to show the keyboard.
                getImm(view).showSoftInput(focus != null ? focus : view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static boolean isActive(View view) {
        // True only when this view is the current target of the input method.
        return view != null && getImm(view).isActive(view);
    }

    /**
     * Clears the text, then shows the keyboard.
     */
    public static void showInputTextNull(EditText editText) {
        if (editText == null) return;
        editText.setText(null);
        showInput(editText);
    }

    /**
     * Clears the text, then hides the keyboard.
     */
    public static void hideInputTextNull(EditText editText) {
        if (editText == null) return;
        editText.setText(null);
        hideInput(editText);
    }
}
