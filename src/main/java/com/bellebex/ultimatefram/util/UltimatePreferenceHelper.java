package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class UltimatePreferenceHelper {

    private static UltimatePreferenceHelper preference;
    protected static Context mContext;
    public static final String APP_INFO = "app_info";

    protected UltimatePreferenceHelper(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared UltimatePreferenceHelper on first call.
     *
     * @param context context used to open preference files
     * @return the shared instance
     */
    public static UltimatePreferenceHelper getInstance(Context context) {
        // The instance is created without synchronization, and later calls ignore their context.
        return preference == null ? preference = new UltimatePreferenceHelper(context) : preference;
    }

    /**
     * Reads the given keys; the first letter of each key selects its type.<br>
     * b - Boolean. i - Int. l - Long. s - String
     *
     * @param shared Storage file
     * @param key    Keys to read
     * @return values by key
     */
    public static Map<String, Object> get(String shared, String... key) {
        SharedPreferences sp = getPreference(shared);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (String s : key)
            switch (s.charAt(0)) {
                case 'b':
                    map.put(s, sp.getBoolean(s, false));
                    break;
                case 'i':
                    map.put(s, sp.getInt(s, 0));
                    break;
                case 'l':
                    map.put(s, sp.getLong(s, 0));
                    break;
                case 's':
                    map.put(s, sp.getString(s, ""));
                    break;
            }
        return map;
    }

    /**
     * @param shared Storage file
     * @param key    Keys to write; the first letter selects the type
     * @param value  Key corresponding to the content
     */
    public static void editPreference(String shared, String[] key, Object[] value) {
        SharedPreferences.Editor editor = getEditor(shared);
        for (int i = 0; i < key.length; i++)
            switch (key[i].charAt(0)) {
                case 'b':
                    editor.putBoolean(key[i], Boolean.valueOf(value[i].toString()));
                    break;
                case 'i':
                    editor.putInt(key[i], Integer.valueOf(value[i].toString()));
                    break;
                case 'l':
                    editor.putLong(key[i], Long.valueOf(value[i].toString()));
                    break;
                case 's':
                    editor.putString(key[i], value[i].toString());
                    break;
            }
        // commit writes synchronously; all the puts are applied together.
        editor.commit();
    }

    /**
     * Opens the named preference file in private mode.
     *
     * @param shared Storage file
     * @return present preference
     */
    private static SharedPreferences getPreference(String shared) {
        return mContext.getSharedPreferences(shared, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(String shared) {
        return getPreference(shared).edit();
    }


}
