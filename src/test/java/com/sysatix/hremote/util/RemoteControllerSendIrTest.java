/*
 * Checks the two output paths of RemoteController.sendIr for a pattern of flag, carrier frequency
 * and durations in carrier cycles. With no emitter in ShadowConsumerIrManager, the pattern is
 * played as audio samples through IrSender. With an emitter, it is transmitted in microseconds and
 * the phone vibrates. setUp resets IrSender's static instance and the emitter shadow so tests do
 * not see each other's state.
 */
package com.sysatix.hremote.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Vibrator;

import com.sysatix.hremote.shadows.ShadowConsumerIrManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerSendIrTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // IrSender keeps the Context of its first caller; start each test with a fresh one.
        Field instance = IrSender.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is private and static, so reflection sets it to null, and the next sendIr
        // builds a new instance with this test's Context.
        instance.set(null, null);
        // Clears hasEmitter and the recorded frequency and patterns left by an earlier test.
        ShadowConsumerIrManager.reset();
    }

    @Test
    public void withoutEmitterPlaysIrSenderSampleCountsAtFullVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService("audio");
        // Starting at volume 0 shows that sendIr itself raised the music stream to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        AtomicInteger bytes = new AtomicInteger();
        CountDownLatch written = new CountDownLatch(1);
        // Adds up the bytes written to any AudioTrack, and opens the latch on the first write.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            bytes.addAndGet(data.length);
            written.countDown();
        });

        assertTrue(RemoteController.sendIr(app, "0,38000,342,171,21,64,21,21"));

        // The wait lets the audio write happen off the test thread.
        assertTrue(written.await(5, TimeUnit.SECONDS));
        // 260 first, then round(44100 * cycles / 38000): 397, 198, 24, 74, 24, last 24 raised to 400
        assertEquals(2 * (260 + 397 + 198 + 24 + 74 + 24 + 400), bytes.get());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void withEmitterTransmitsMicrosecondsAndVibrates() {
        ShadowConsumerIrManager.hasEmitter = true;

        // Four durations at 38000 Hz, with no audio involved since an emitter is present.
        assertTrue(RemoteController.sendIr(app, "0,38000,342,171,21,64"));

        assertEquals(38000, ShadowConsumerIrManager.frequency);
        // cycles * 1e6 / 38000, the last slot repeating the one before it
        assertArrayEquals(new int[]{9000, 4500, 552, 1684, 1684}, ShadowConsumerIrManager.pattern);
        // A 50 ms vibration marks a transmission through the emitter.
        assertEquals(50L, shadowOf((Vibrator) app.getSystemService("vibrator")).getMilliseconds());
    }

    @Test(expected = NumberFormatException.class)
    public void patternItemThatIsNoNumberThrows() {
        ShadowConsumerIrManager.hasEmitter = true;
        // "x171" cannot be parsed, and the NumberFormatException escapes sendIr instead of
        // becoming a false return.
        RemoteController.sendIr(app, "0,38000,342,x171");
    }
}
