package com.sytavan.kt;

import android.content.Context;

import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.util.UserRemoteList;

/**
 * The TV button of the set-top box panel: sends the TV power key through the user remote the
 * panel shows (for a box plus TV group, its MultiRemote holds both devices).
 */
public class BoxTvController {
    /** The TV power key, the code of btn_tv_power in tv1.xml. */
    static final short TV_POWER_KEY = 0x0c;

    private final int deviceId;
    private UserRemoteList remotes;

    /**
     * The context is not kept; only the device id is.
     */
    public BoxTvController(Context context, int deviceId) {
        this.deviceId = deviceId;
    }

    /** Loads the user remote on first use (again after release) and sends the TV power key. */
    public void onTvClick() {
        if (this.remotes == null) {
            this.remotes = new UserRemoteList(this.deviceId);
        }

        // With no remote for this id the click does nothing.
        if (this.remotes.getRemoteCount() > 0) {
            MultiRemote remote = this.remotes.getRemote(0);
            // Only the list's first remote receives the key.
            remote.processKey(TV_POWER_KEY);
        }
    }

    public void release() {
        // Calling release twice, or before any click, does nothing.
        if (this.remotes != null) {
            this.remotes.release();
            this.remotes = null;
        }
    }
}
