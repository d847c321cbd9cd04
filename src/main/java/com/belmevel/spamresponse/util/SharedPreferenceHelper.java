/*
 * Reads and writes string, int and boolean values in a single private SharedPreferences file,
 * MY_SRA_PREFERENCES, fetched afresh on each call. Setters and getters pair up by key, and each
 * key has to be written and read with the same type.
 */
package com.belmevel.spamresponse.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    private final static String PREF_FILE = "MY_SRA_PREFERENCES";


    public static void setSharedPreferenceString(Context ctx, String key, String value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after already sees the new value.
        editor.apply();
    }

    public static void setSharedPreferenceInt(Context ctx, String key, int value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public static void setSharedPreferenceBoolean(Context ctx, String key, boolean value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getSharedPreferenceString(Context ctx, String key, String defValue) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns defValue only when the key is absent.
        return settings.getString(key, defValue);
    }

    public static int getSharedPreferenceInt(Context ctx, String key, int defValue) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // A key stored with another type makes getInt throw ClassCastException instead of
        // returning the default; getSharedPreferenceBoolean behaves the same way.
        return settings.getInt(key, defValue);
    }

    public static boolean getSharedPreferenceBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }
}
