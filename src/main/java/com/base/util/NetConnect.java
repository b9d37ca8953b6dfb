package com.base.util;

import android.content.Context;

import com.sysatix.hremote.data.ContextWrap;

/**
 * Hands out the code server's base URL, a setting of the app ("server_url" in its
 * SharedPreferences), by default this machine.
 */
public class NetConnect {
    private static final String KEY_SERVER_URL = "server_url";
    /**
     * Used only while "server_url" has never been stored.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    private final Context context;

    private NetConnect(Context context) {
        this.context = context;
    }

    /**
     * Holds no state besides the context, so each call gets its own instance.
     */
    public static NetConnect getInstance(Context context) {
        return new NetConnect(context);
    }

    /**
     * Calls back at once, on the caller's thread, with the URL as the setting stands now.
     */
    public void requestUrl(UrlCallback callback) {
        // Read afresh on each call, so a changed "server_url" applies to the very next request.
        String url = this.context.getSharedPreferences(ContextWrap.PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
        callback.onUrlReady(url);
    }
}
