/*
 * A single shared wrapper around the app's default SharedPreferences, reached through
 * getInstance(); init must be given a Context before values are stored or resource-keyed values
 * are read. Getters fall back to the supplied default while init has not run, whereas the put and
 * remove methods write through an editor straight away. Overloads taking an int treat it as a
 * string resource id naming the key and forward to the String overloads.
 */
package com.valnevio.babygame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class AppPrefs {
    /**
     * Created eagerly at class load; it holds nothing usable until init sets both fields.
     */
    private static final AppPrefs ourInstance = new AppPrefs();
    private SharedPreferences prefs;
    private Resources resources;

    private AppPrefs() {

    }

    public static AppPrefs getInstance() {
        return ourInstance;
    }

    /**
     * Stores the default preferences and the resources of the given context; calling it again
     * replaces both.
     */
    public void init(Context appContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        resources = appContext.getResources();
    }

    /**
     * Turns a string resource id into the preference key; needs init to have set resources.
     */
    private String getString(int resId) {
        return resources.getString(resId);
    }

    /**
     * Checks prefs before resolving the id, so before init it returns the default without touching
     * resources.
     */
    public boolean getBooleanPref(int key, boolean defaultValue) {
        boolean returnval = defaultValue;

        if (prefs != null)
            returnval = getBooleanPref(getString(key), defaultValue);

        return returnval;
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        boolean returnval = defaultValue;

        if (prefs != null)
            returnval = prefs.getBoolean(key, defaultValue);

        return returnval;
    }

    public void putBooleanPref(int key, boolean value) {
            putBooleanPref(getString(key), value);
    }

    public void putBooleanPref(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getStringPref(int key, String defaultValue) {
        return getStringPref(getString(key), defaultValue);
    }

    public String getStringPref(String key, String defValue) {
        String returnval = defValue;

        if (prefs != null)
            returnval = prefs.getString(key, defValue);

        return returnval;
    }

    public void putStringPref(int key, String value) {
        putStringPref(getString(key), value);
    }

    public void putStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public float getFloatPref(String key, float defValue) {
        float returnval = defValue;

        if (prefs != null)
            returnval = prefs.getFloat(key, defValue);

        return returnval;
    }

    public void putFloatPref(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public long getLongPref(String key, long defValue) {
        long returnval = defValue;

        if (prefs != null)
            returnval = prefs.getLong(key, defValue);

        return returnval;
    }

    public void putLongPref(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getIntPref(int key, int defValue) {
        return getIntPref(getString(key), defValue);
    }

    /**
     * The catches turn a value stored under the key with another type, such as a String, into the
     * default instead of an exception.
     */
    public int getIntPref(String key, int defValue) {
        int returnval = defValue;

        if (prefs != null) {
            try {
                returnval = prefs.getInt(key, defValue);
            } catch(NullPointerException ex) {
                returnval = defValue;
            } catch (ClassCastException ce) {
                returnval = defValue;
            }

        }
        return returnval;
    }

    public void putIntPref(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Reports false while init has not run, otherwise whether any value of any type is stored
     * under the key.
     */
    public boolean prefKeyExists(String key) {
        boolean returnval = false;

        if (prefs != null)
            returnval = prefs.contains(key);

        return returnval;
    }

    public void removePref(String key) {
        prefs.edit().remove(key).apply();
    }
}
