/*
 * Calls PannelFragment.sendIrCommand directly with AC key numbers and checks two things. First,
 * which codes of the code set in RemotePannelPairActivity.remoteData are transmitted. Second, how
 * the static PannelFragment.airStatus changes. Model 3 names codes by mode, speed and temperature,
 * for example "h_s0_25_u0_l0_p0", while model 1 uses short names such as "ah25". press maps each
 * transmitted pattern back to its name.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertEquals;

import com.hojy.hremotelib.AirRemoteStatus;
import com.sysatix.hremote.shadows.ShadowConsumerIrManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendIrCommandTest {
    /**
     * The fragment is never attached, and sendIrCommand gets the application as its Context.
     */
    private final PannelFragment f = new PannelFragment();
    private List<String> names;

    /** A code set whose codes' patterns start with their place in names, to tell them apart. */
    private void codes(int model, String... names) throws Exception {
        this.names = Arrays.asList(names);
        JSONObject rc = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            // At 1000000 Hz the first duration is i microseconds, so p[0] equals the code's index
            // in names.
            rc.put(names[i], new JSONObject().put("src", "0,1000000," + i + ",1"));
        }
        RemotePannelPairActivity.remoteData = new JSONObject().put("v", model).put("rc_command", rc);
        ShadowConsumerIrManager.hasEmitter = true;
    }

    /** Presses the key; gives the names of the codes sent and the status after it. */
    private String press(int key) {
        ShadowConsumerIrManager.patterns.clear();
        // The key number is passed as its decimal text.
        f.sendIrCommand("" + key, RuntimeEnvironment.getApplication());
        List<String> sent = new ArrayList<String>();
        for (int[] p : ShadowConsumerIrManager.patterns) {
            sent.add(names.get(p[0]));
        }
        AirRemoteStatus s = PannelFragment.airStatus;
        // Formats the codes sent, then power, mode with temperature, and speed. For example, "[on,
        // r_s0_25_u1_l0_p0] on r25 s0".
        return sent + " " + s.powerStatus + " " + s.airMode + s.airTemperature + " s" + s.windySpeed;
    }

    @After
    public void tearDown() {
        RemotePannelPairActivity.remoteData = null;
    }

    @Test
    public void model3PowerAndModeCycle() throws Exception {
        codes(3, "on", "off", "r_s0_25_u1_l0_p0", "h_s0_25_u0_l0_p0", "a_s0__u0_l0_p0", "d_s1__u0_l0_p0", "w_s1_25_u0_l0_p0");

        // Key 100 from off sends "on" and then the code for the state it turns on to, r at 25 with
        // speed 0.
        assertEquals("[on, r_s0_25_u1_l0_p0] on r25 s0", press(100));
        // Key 101 cycles the mode r, h, a, d, w, and back to r. Modes a and d show no temperature,
        // and d and w set speed 1.
        assertEquals("[h_s0_25_u0_l0_p0] on h25 s0", press(101));
        assertEquals("[a_s0__u0_l0_p0] on a s0", press(101));
        assertEquals("[d_s1__u0_l0_p0] on d s1", press(101));
        assertEquals("[w_s1_25_u0_l0_p0] on w25 s1", press(101));
        // no code for this state: nothing is sent
        assertEquals("[] on r25 s1", press(101));
        assertEquals("[off] off r25 s1", press(100));
    }

    @Test
    public void model3TemperatureAndSpeed() throws Exception {
        codes(3, "on");
        AirRemoteStatus s = PannelFragment.airStatus;
        s.airTemperature = "29";
        // 29 rises to 30, and a second press stays at 30.
        press(102);
        assertEquals("[] off r30 s0", press(102));
        s.airTemperature = "17";
        // 17 falls to 16, and a second press stays at 16.
        press(103);
        assertEquals("[] off r16 s0", press(103));
        s.airTemperature = "";
        // An empty temperature gives 26 after one press up.
        assertEquals("[] off r26 s0", press(102));
        s.airMode = "a";
        // In mode a the temperature key leaves no temperature.
        assertEquals("[] off a s0", press(102));
        s.windySpeed = "3";
        // In mode a, speed 3 becomes 0.
        assertEquals("[] off a s0", press(104));
        s.airMode = "w";
        // In mode w, speed 0 becomes 1.
        assertEquals("[] off w s1", press(104));
        s.airMode = "d";
        s.windySpeed = "2";
        // In mode d, speed 2 becomes 1.
        assertEquals("[] off d s1", press(104));
        // the "on" pair is sent again until its second code exists
        assertEquals("[on] on d s1", press(100));
        assertEquals("[on] on d s1", press(105));
    }

    @Test
    public void model1ShortCodes() throws Exception {
        codes(1, "on", "off", "ar25", "ah25", "aa");

        // Model 1 names state codes "a" followed by mode and temperature, so r at 25 is "ar25".
        assertEquals("[on, ar25] on r25 s0", press(100));
        assertEquals("[ah25] on h25 s0", press(101));
        assertEquals("[aa] on a s0", press(101));
        press(101);
        // The set has no code for mode w, so the mode changes but nothing is sent.
        assertEquals("[] on w s0", press(101));
        assertEquals("[ar25] on r25 s0", press(101));
        // Key 104 sends nothing on model 1 and shows the unsupported-key toast checked next.
        assertEquals("[] on r25 s0", press(104));
        assertEquals("该空调机型不支持该按键", ShadowToast.getTextOfLatestToast());
        assertEquals("[off] off r25 s0", press(100));
    }
}
