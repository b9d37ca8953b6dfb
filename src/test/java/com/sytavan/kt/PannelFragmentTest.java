/*
 * Drives PannelFragment inside RemotePannelMainActivity and RemotePannelPairActivity. The tests
 * cover page turning on the vertical pager, the keys each device type shows, the code each key
 * sends, key repeat while held, and the AC status being shown, saved and restored. Remotes come
 * from Userremote rows that addUserRemote inserts before the activity starts, and the panel is
 * found by its "pannel" fragment tag. RecordingRemote replaces the real sender, and awaitIdle
 * polls the panel's private flags because keys are sent off the main thread.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hojy.hremotelib.MultiRemote;
import com.kgrtajl.ydsgw.R;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.shadows.ShadowConsumerIrManager;
import com.sysatix.hremote.util.UserRemoteList;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class PannelFragmentTest {

    /** Records the keys the panel sends instead of sending them. */
    static class RecordingRemote extends MultiRemote {
        /**
         * The list is synchronized because processKey runs on the panel's sending thread while the
         * test thread reads it.
         */
        final List<Short> keys = Collections.synchronizedList(new ArrayList<Short>());

        @Override
        public void processKey(short key) {
            // Records the key without calling super, so nothing is transmitted.
            keys.add(key);
        }
    }

    @After
    public void tearDown() {
        // remoteData is static, so a code set set by one test would reach the next.
        RemotePannelPairActivity.remoteData = null;
    }

    private static int addUserRemote(int rid, int rtype) {
        Userremote u = new Userremote();
        u.rid = rid;
        u.rtype = rtype;
        SqlHelper.insertToDb(Arrays.asList(u));
        // Reading by _id descending returns the row just inserted first, which gives the id the
        // database assigned.
        return ((Userremote) SqlHelper.readFromDb(Userremote.class, null, null, null, "_id desc").get(0))._id;
    }

    private static FragmentActivity openPair(int kind, String type, int rid, int rtype) {
        // The kind, type, rid and rtype extras choose which panel the pair activity builds.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RemotePannelPairActivity.class)
                .putExtra("kind", kind).putExtra("type", type).putExtra("rid", rid).putExtra("rtype", rtype);
        return Robolectric.buildActivity(RemotePannelPairActivity.class, i).setup().get();
    }

    private static FragmentActivity openMain() {
        return Robolectric.buildActivity(RemotePannelMainActivity.class).setup().get();
    }

    private static PannelFragment pannel(FragmentActivity a) {
        return (PannelFragment) a.getSupportFragmentManager().findFragmentByTag("pannel");
    }

    private static int visibility(FragmentActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The AC panel's temperature, mode and speed texts. */
    private static String status(FragmentActivity a) {
        String s = "";
        for (int id : new int[]{R.id.tv_ac_tmp, R.id.tv_ac_mode, R.id.tv_ac_speed}) {
            // Joins the three texts with spaces, and trim drops the last space. For example, the
            // result is "26", the mode text and the speed text.
            s += ((TextView) a.findViewById(id)).getText() + " ";
        }
        return s.trim();
    }

    /** Waits until the panel's repeat thread has ended. */
    private static void awaitIdle(PannelFragment f) throws Exception {
        // One 5 second deadline covers both flags together.
        long end = System.currentTimeMillis() + 5000;
        // keyRepeating is checked before sending, so a send started by the last repeat is waited
        // for as well.
        for (String name : new String[]{"keyRepeating", "sending"}) {
            Field flag = PannelFragment.class.getDeclaredField(name);
            flag.setAccessible(true);
            // The flags are private, so they are read by reflection and polled every 10 ms.
            while (flag.getBoolean(f)) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        }
    }

    private static void keys(View v, List<Button> out) {
        // Only buttons with a tag count as keys, and the tag holds the key code in hex.
        if (v instanceof Button && v.getTag() != null) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                keys(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void tvPanelTurnsItsThreePagesAndEachKeySendsItsCode() throws Exception {
        addUserRemote(1, 0);
        FragmentActivity a = openMain();
        PannelFragment f = pannel(a);
        RecordingRemote remote = new RecordingRemote();
        f.setRemote(remote);
        ViewPager pager = (ViewPager) a.findViewById(R.id.verticalviewpager);
        View down = a.findViewById(R.id.btn_pannel_down);
        View up = a.findViewById(R.id.btn_pannel_up);

        // All three pages exist, and the up arrow is hidden on the first one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, up.getVisibility());
        down.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, up.getVisibility());
        down.performClick();
        assertEquals(2, pager.getCurrentItem());
        // The down arrow disappears on the last page.
        assertEquals(View.GONE, down.getVisibility());
        up.performClick();
        assertEquals(1, pager.getCurrentItem());
        // a plain TV has no back and out keys
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_tv_back));

        List<Button> keys = new ArrayList<Button>();
        keys(pager, keys);
        // The three pages of the plain TV panel hold 27 tagged keys in all.
        assertEquals(27, keys.size());
        Set<Short> codes = new HashSet<Short>();
        for (Button key : keys) {
            remote.keys.clear();
            key.performClick();
            // Waits for the sending thread before comparing, or the list could still be empty.
            awaitIdle(f);
            // The tag is parsed as hex, so a tag of "10" means key 0x10, which is 16.
            short code = (short) Integer.parseInt((String) key.getTag(), 16);
            assertEquals(Arrays.asList(code), remote.keys);
            codes.add(code);
        }
        // Every key sent a code no other key sent.
        assertEquals(keys.size(), codes.size());
    }

    @Test
    public void holdingAKeyRepeatsItUntilLetGo() throws Exception {
        addUserRemote(1, 0);
        FragmentActivity a = openMain();
        PannelFragment f = pannel(a);
        RecordingRemote remote = new RecordingRemote();
        f.setRemote(remote);
        View volume = a.findViewById(R.id.btn_tv_voladd);
        long t = SystemClock.uptimeMillis();

        // A press with no release, which starts the repeat.
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper's clock one second so delayed work posted by the press runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long end = System.currentTimeMillis() + 5000;
        // At least three sends show that the key repeats rather than firing once.
        while (remote.keys.size() < 3) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        awaitIdle(f);
        int sent = remote.keys.size();
        // After the release, 400 ms with no new keys shows that the repeat stopped.
        Thread.sleep(400);

        assertEquals(sent, remote.keys.size());
        // Each repeat sent the volume-up key 0x10 and nothing else.
        assertEquals(Collections.nCopies(sent, (short) 0x10), remote.keys);
    }

    @Test
    public void tclTvThirdPageShowsHomeBackAndOut() {
        // Kind 1 with type TCLTV opens a TV panel of that variant.
        FragmentActivity a = openPair(1, "TCLTV", 1, 0);

        assertEquals(View.VISIBLE, visibility(a, R.id.btn_tv_home));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_tv_back));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_tv_out));
    }

    @Test
    public void boxPanelHasThreePagesAndItsTvButtonSendsTheTvPowerKey() {
        // rid 10 with rtype 1 is a group, whose first member is the box.
        int id = addUserRemote(10, 1);
        FragmentActivity a = openMain();
        ViewPager pager = (ViewPager) a.findViewById(R.id.verticalviewpager);
        assertEquals(3, pager.getAdapter().getCount());
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every audio byte played, since no emitter is set and keys go out as sound.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        a.findViewById(R.id.btn_box_tv).performClick();
        byte[] tvButton = played.toByteArray();
        played.reset();
        // Sends key 0x0c through a new list built from the same row. The TV button must have
        // played exactly these bytes.
        new UserRemoteList(id).getRemote(0).processKey((short) 0x0c);

        assertTrue(tvButton.length > 0);
        assertArrayEquals(played.toByteArray(), tvButton);
    }

    @Test
    public void pairedBoxPanelsHideTheTvButton() {
        FragmentActivity pairBox = openPair(3, "PAIRBOX", 10, 1);
        FragmentActivity bestv = openPair(3, "BESTVPAIRBOX", 10, 1);

        assertEquals(View.INVISIBLE, visibility(pairBox, R.id.btn_box_tv));
        assertEquals(View.INVISIBLE, visibility(bestv, R.id.btn_box_tv));
        // BESTV boxes have two pages: the second is the last
        assertEquals(2, ((ViewPager) bestv.findViewById(R.id.verticalviewpager)).getAdapter().getCount());
        bestv.findViewById(R.id.btn_pannel_down).performClick();
        // One step down reaches the last of the two pages, so the down arrow goes.
        assertEquals(View.GONE, visibility(bestv, R.id.btn_pannel_down));
    }

    @Test
    public void acPanelShowsSavesAndRestoresTheStatusOfItsRemote() throws Exception {
        int id = addUserRemote(3, 0);
        ActivityController<RemotePannelMainActivity> c = Robolectric.buildActivity(RemotePannelMainActivity.class).setup();
        FragmentActivity a = c.get();

        // Waits after each key so the sends finish in order before the next press.
        for (int key : new int[]{R.id.btn_ac_power, R.id.btn_ac_mode, R.id.btn_ac_tmpadd, R.id.btn_ac_speed}) {
            a.findViewById(key).performClick();
            awaitIdle(pannel(a));
        }
        // Power turns the AC on, mode moves from r to h, temperature goes from 25 to 26 and speed
        // from 0 to 1, as the saved row shows.
        assertEquals("26 制热 中", status(a));
        Airstatus saved = (Airstatus) SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{"" + id}, null, null).get(0);
        assertEquals("on h 26 1", saved.onoff + " " + saved.mode + " " + saved.temperature + " " + saved.speed);

        // Destroying the activity and opening a new one shows that the status is read back from
        // the saved row.
        c.pause().stop().destroy();
        a = openMain();
        assertEquals("26 制热 中", status(a));
    }

    @Test
    public void acPanelWithoutAudioSwitchSendsTheCodeSetsStateCodes() throws Exception {
        int id = addUserRemote(3, 0);
        // With audioswitch off, AC keys send the code set's codes. With the emitter on, those
        // codes are recorded as patterns.
        RuntimeEnvironment.getApplication().getSharedPreferences(ContextWrap.PREFS, 0).edit().putBoolean("audioswitch", false).commit();
        ShadowConsumerIrManager.hasEmitter = true;
        JSONObject rc = new JSONObject();
        String[] names = {"on", "r_s0_25_u1_l0_p0", "h_s0_25_u0_l0_p0"};
        for (int i = 0; i < names.length; i++) {
            // At 1000000 Hz one cycle is one microsecond, so each pattern's first value is i + 1
            // and tells the codes apart.
            rc.put(names[i], new JSONObject().put("src", "0,1000000," + (i + 1) + ",1"));
        }
        RemotePannelPairActivity.remoteData = new JSONObject().put("v", 3).put("rc_command", rc);
        FragmentActivity a = openMain();

        a.findViewById(R.id.btn_ac_power).performClick();
        a.findViewById(R.id.btn_ac_mode).performClick();

        List<Integer> sent = new ArrayList<Integer>();
        for (int[] p : ShadowConsumerIrManager.patterns) {
            sent.add(p[0]);
        }
        // Power sent "on" (1) and then the power-on state code (2), and mode sent the heating
        // state code (3).
        assertEquals(Arrays.asList(1, 2, 3), sent);
        assertEquals("25 制热 低", status(a));
        Airstatus saved = (Airstatus) SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{"" + id}, null, null).get(0);
        // The mode change was saved to the remote's Airstatus row.
        assertEquals("h", saved.mode);
    }

    @Test
    public void dslrShutterSendsItsCode() throws Exception {
        addUserRemote(4, 0);
        FragmentActivity a = openMain();
        RecordingRemote remote = new RecordingRemote();
        pannel(a).setRemote(remote);

        a.findViewById(R.id.btn_dslr_takepicture).performClick();
        awaitIdle(pannel(a));

        // The shutter key sends code 0x01 once.
        assertEquals(Arrays.asList((short) 0x01), remote.keys);
    }

    @Test
    public void recreatedPannelKeepsItsType() {
        ActivityController<RemotePannelPairActivity> c = Robolectric.buildActivity(RemotePannelPairActivity.class,
                new Intent().putExtra("kind", 3).putExtra("type", "BESTV").putExtra("rid", 2));
        // recreate() destroys and rebuilds the activity with its fragment, so deviceType has to
        // survive that rebuild.
        c.setup().recreate();
        FragmentActivity a = c.get();

        assertEquals("BESTV", pannel(a).deviceType);
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_bestv_home));
    }
}
