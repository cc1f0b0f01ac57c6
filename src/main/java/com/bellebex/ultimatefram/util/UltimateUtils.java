/*
 * Static helpers for blank checks on any object, comparisons with status codes given as a string
 * or an integer, an A-Z index letter, and resetting a view's transform.
 */
package com.bellebex.ultimatefram.util;

import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

public class UltimateUtils {

    public static boolean isNull(Object obj) {
        // Treats null and the string "null" as blank, and also any object whose toString is "[]",
        // "{}" or the wide-bracket pair, which covers empty lists and maps.
        boolean blank = obj == null || obj.equals("null") || obj.equals(null);
        if (!blank) {
            String str = obj.toString();
            return str.equals("[]") || str.equals("{}") || str.equals("［］");
        }
        return blank;
    }

    /**
     * True as soon as any argument is blank or only whitespace; for example ("a", " ") gives true,
     * and no arguments gives false.
     */
    public static boolean isEmpty(Object... obj) {
        for (Object o : obj) {
            boolean blank = isNull(o) || TextUtils.isEmpty(o.toString().trim());
            if (blank) return true;
        }

        return false;
    }

    /**
     * True only when every argument is blank; no arguments gives true.
     */
    public static boolean isAllEmpty(Object... obj) {
        boolean blank = true;
        for (Object o : obj) {
            blank = isNull(o) || TextUtils.isEmpty(o.toString().trim());
            if (!blank) return false;
        }

        return true;
    }

    public static boolean isArrayEmpty(Object[] obj) {
        return obj == null || obj.length == 0;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isMessage200(Object result) {
        // Matches the code as a String or an Integer; other numeric types, such as a Long 200, do
        // not match.
        return result.equals("200") || result.equals(200);
    }

    public static boolean isMessage500(Object result) {
        return result.equals("500") || result.equals(500);
    }

    public static boolean isMessage201(Object result) {
        return result.equals("201") || result.equals(201);
    }

    public static boolean isMessage600(Object result) {
        return result.equals("600") || result.equals(600);
    }

    public static boolean isInitInApp(Object obj) {
        if (UltimateApplication.getAppContext() == null) {
            throw new RuntimeException("Please extends UltimateApplication to init first.");
        }

        if (!(obj != null))
            throw new NullPointerException("Must be inside the Application initialization.");

        return true;
    }

    public static String getString(Object object) {
        return isEmpty(object) ? "" : object.toString();
    }

    private static String toDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    public static String matchA_Z(Object obj) {
        // Takes the first letter of getSelling's result; blank input and anything that is not A-Z
        // give "#".
        String nameStr = CharacterParser.getInstance().getSelling(isEmpty(obj) ? "#" : obj.toString()).substring(0, 1).toUpperCase();
        if (!nameStr.matches("[A-Z]")) nameStr = "#";
        else nameStr = nameStr.toUpperCase();

        return nameStr;
    }

    public static void reset(View view) {
        ViewHelper.setAlpha(view, 1.0f);
        ViewHelper.setScaleX(view, 1.0f);
        ViewHelper.setScaleY(view, 1.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setTranslationY(view, 0.0f);
        ViewHelper.setRotation(view, 0.0f);
        ViewHelper.setRotationY(view, 0.0f);
        ViewHelper.setRotationX(view, 0.0f);
        // Pivots go to the measured center, which is 0,0 before the view has been measured.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
    }

}
