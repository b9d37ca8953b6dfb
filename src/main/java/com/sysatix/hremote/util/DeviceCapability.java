package com.sysatix.hremote.util;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.media.AudioManager;

/**
 * What the device can send IR with, and the audio output the audio-jack emitter needs.
 */
public class DeviceCapability {

    /** True when the device has no built-in IR emitter, so the audio emitter must be used. */
    public static boolean useAudioEmitter(Context context) {
        // "consumer_ir" is Context.CONSUMER_IR_SERVICE; the service may be absent, hence the null
        // check.
        ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService("consumer_ir");
        return manager == null || !manager.hasIrEmitter();
    }

    /** The audio emitter's output state: the music stream at full volume. */
    public static int getState(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // This is the highest volume index, not the current volume, so applying it always sets
        // full volume.
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void applyState(Context context, int state) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 changes the volume without showing the volume panel or playing a sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, state, 0);
    }
}
