/*
 * Plays the system key-click sound effect through the AudioManager of the context that ContextWrap
 * holds.
 */
package com.sysatix.hremote.util;

import android.content.Context;
import android.media.AudioManager;

import com.sysatix.hremote.data.ContextWrap;

/**
 * The click played when a key is pressed.
 */
public class FeedbackSound {

    public static void play() {
        // Needs RemoteApplication.onCreate to have set ContextWrap's context first.
        AudioManager audio = (AudioManager) ContextWrap.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
