package com.sysatix.hremote.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context, set once by the Application when the app starts, and reads the
 * app's settings from its SharedPreferences.
 */
public class ContextWrap {
    public static final String PREFS = "settings";

    private static Context context;

    public static void setApplicationContext(Context context) {
        ContextWrap.context = context;
    }

    public static Context getApplicationContext() {
        return context;
    }

    /**
     * Reads the settings afresh on each call, so a changed preference takes effect at once.
     */
    public static Settings getSettings() {
        // context stays null until RemoteApplication.onCreate has run, so calling this earlier
        // throws NullPointerException.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Settings settings = new Settings();
        // These defaults match the Settings field initialisers; keep both in step.
        settings.audioswitch = prefs.getBoolean("audioswitch", true);
        settings.screenPORTRAIT = prefs.getInt("screenPORTRAIT", 1);
        return settings;
    }
}
