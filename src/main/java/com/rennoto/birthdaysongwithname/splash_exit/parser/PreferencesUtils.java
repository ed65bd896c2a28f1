/*
 * Wraps the private SharedPreferences file "splash_exit" for reading and writing strings by key.
 */
package com.rennoto.birthdaysongwithname.splash_exit.parser;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("splash_exit", Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences are shared per name already, so each call wraps the same storage.
     */
    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        // A key never written reads as an empty string, not null.
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply writes to disk in the background; readers of the same preferences see the new
        // value at once.
        preferences.edit().putString(key, value).apply();
    }
}
