package com.sound.infrared.wave.pcm.emitter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Replacement of the audio-jack IR emitter library (outside code): turns a pattern of sample
 * counts at 44.1 kHz (silence first, then carrier, in turn) into 16-bit mono PCM, with a 19 kHz
 * sine on the carrier slots (an IR LED pair across the jack lights on both half-waves: 38 kHz),
 * and plays it on the music stream with AudioTrack, waiting until it has been played.
 */
public class AudioIrTransmitter {
    private static final int RATE = 44100;
    private static final double CARRIER = 19000;

    public AudioIrTransmitter() {
    }

    public void transmit(int[] sampleCounts) {
        int total = 0;
        for (int count : sampleCounts) {
            total += count;
        }
        byte[] pcm = new byte[total * 2];
        int n = 0;
        for (int slot = 0; slot < sampleCounts.length; slot++) {
            for (int i = 0; i < sampleCounts[slot]; i++, n++) {
                short v = slot % 2 == 0 ? 0 : (short) (Short.MAX_VALUE * Math.sin(2 * Math.PI * CARRIER * n / RATE));
                pcm[2 * n] = (byte) v;
                pcm[2 * n + 1] = (byte) (v >> 8);
            }
        }
        if (pcm.length == 0) {
            return;
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
        try {
            track.write(pcm, 0, pcm.length);
            track.play();
            Thread.sleep(total * 1000L / RATE + 1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            track.stop();
            track.release();
        }
    }
}
