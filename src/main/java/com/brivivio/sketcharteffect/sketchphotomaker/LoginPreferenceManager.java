package com.brivivio.sketcharteffect.sketchphotomaker;

import android.content.Context;

/**
 * Integer settings kept in the app's shared preferences. A key never saved reads as 0.
 */
public class LoginPreferenceManager {
    private static final String PREFERENCES = "login_preferences";

    public static int GetIntegerData(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void SaveIntegerData(Context context, String key, int value) {
        // apply writes to disk in the background; a read right after still sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
