package com.sytavan.kt;

import android.app.Application;

import com.sysatix.hremote.data.ContextWrap;

/**
 * The app's Application, named in the manifest: hands its context to ContextWrap once at start.
 */
public class RemoteApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so later database reads find the context.
        ContextWrap.setApplicationContext(this);
    }
}
