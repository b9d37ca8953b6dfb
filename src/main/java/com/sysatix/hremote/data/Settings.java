package com.sysatix.hremote.data;

/**
 * The app's settings: audioswitch sends keys through the device's MultiRemote; screenPORTRAIT 0
 * turns the panel to reverse portrait.
 */
public class Settings {
    /**
     * These defaults repeat those in ContextWrap.getSettings; keep both in step.
     */
    public boolean audioswitch = true;
    public int screenPORTRAIT = 1;
}
