package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics service (com.umeng.analytics.MobclickAgent), which the app
 * reports key presses to. Nothing is sent anywhere: the event is only written to the log.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d("MobclickAgent", eventId + " " + map);
    }
}
