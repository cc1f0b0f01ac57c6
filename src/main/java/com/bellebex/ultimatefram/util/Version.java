/*
 * Reads the app's versionName from the package manager, returning an empty string instead of null
 * when the name is unset or the package lookup fails.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.pm.PackageManager;

@SuppressWarnings("unused")
public class Version {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getCurrentVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
