package com.bellebex.ultimatefram.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * decription: CompatTextView that can show a typeface loaded from the assets, such as the icon font.
 */
public class TypefaceTextView extends CompatTextView {
    public static final String ICON_FONT_PATH = "ultimateIconfont/iconfont.ttf";
    /**
     * setTypefaceSelect value choosing the icon font; any other value goes back to the default.
     */
    public static final int TYPEFACE_ICON = 1;

    /**
     * A static cache shared by all views and keyed by asset path; the lock keeps one load per
     * path.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public TypefaceTextView(Context context) {
        super(context);
        // init runs before any subclass field initializers, so a value that init sets in such a
        // field would be overwritten.
        init(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Called by every constructor; subclasses override it to set themselves up.
     */
    protected void init(Context context, AttributeSet attrs) {
    }

    /**
     * Loads the typeface at the given assets path once and keeps it for later views.
     */
    public void setTypefacePath(String assetPath) {
        Typeface tf;
        synchronized (sTypefaces) {
            tf = sTypefaces.get(assetPath);
            if (tf == null) {
                // A missing asset throws here, and nothing is cached for that path.
                tf = Typeface.createFromAsset(getContext().getAssets(), assetPath);
                sTypefaces.put(assetPath, tf);
            }
        }
        setTypeface(tf);
    }

    public void setTypefaceSelect(int select) {
        if (select == TYPEFACE_ICON) {
            setTypefacePath(ICON_FONT_PATH);
        } else {
            // Every value other than TYPEFACE_ICON goes back to the default typeface.
            setTypeface(Typeface.DEFAULT);
        }
    }
}
