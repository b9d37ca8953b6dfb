/*
 * Runs DialogHelper.loadCodesWithDialog against a local CodeServer and checks four results: the
 * loading dialog, the Message given to the callback, the rows left in AirCodes and
 * BrandCodesCount, and RemoteController's static lastResult and lastCount. Before each test, setUp
 * points the "server_url" preference at that server and clears the last result. load drives one
 * call from the dialog showing to its dismissal and returns the message for the test to check.
 */
package com.sysatix.hremote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.sysatix.R;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import codeserver.CodeServer;

/**
 * DialogHelper.loadCodesWithDialog fetching from the code server stand-in (nothing readable cached):
 * the loading dialog, the callback, the cache and RemoteController's last result.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperDownloadTest {
    /**
     * The brand the tests expect the server to serve, with two code sets as countIsKeptAndCached
     * asserts.
     */
    private static final String BRAND = "格力";

    private CodeServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and getPort then gives the real one for the
        // URL below.
        server = CodeServer.start(0);
        // commit writes the preference synchronously, so the loader reads this URL and not an
        // earlier one.
        RuntimeEnvironment.getApplication().getSharedPreferences(ContextWrap.PREFS, 0).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // lastResult and lastCount are static, so a value from an earlier test could otherwise
        // satisfy these assertions.
        RemoteController.setLastResult(null, 0);
    }

    @After
    public void tearDown() {
        // Stopping here gives each test its own server and port.
        server.stop();
    }

    /** Loads through DialogHelper, waits for the worker's callback, then lets the main looper run. */
    private Message load(String brand, int id) throws InterruptedException {
        // The callback fires on the worker, so the test thread blocks on this latch until it has
        // run.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand the message back to this method.
        final Message[] got = new Message[1];
        DialogHelper.loadCodesWithDialog(activity, brand, id, msg -> {
            got[0] = msg;
            done.countDown();
            return true;
        });
        // The dialog must already be shown when loadCodesWithDialog returns, since it is fetched
        // right after the call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在检查码库..", ((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString());
        // A fetch that takes longer than 20 seconds fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The dialog still shows after the callback because its dismissal is queued on the main
        // looper and only runs when idle() drains the queue.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Holds null when the load failed, as failuresGiveNullAndCacheNothing relies on.
        return got[0];
    }

    @Test
    public void loadsCodeSetAndCachesIt() throws Exception {
        // A cached row whose jsonCode cannot be parsed, so the load has to go to the server.
        AirCodes unreadable = new AirCodes();
        unreadable.brandName = BRAND;
        unreadable.orderId = 1;
        unreadable.jsonCode = "not json";
        AirCodes.insertAirCodes(unreadable); // fetched again and replaced

        Message msg = load(BRAND, 1);

        // On success the message's obj holds the parsed code set as a JSONObject.
        JSONObject result = (JSONObject) msg.obj;
        assertEquals(3, result.getInt("v"));
        // The src of a command is a comma-separated pattern whose second item is the carrier
        // frequency, 38000 here.
        assertTrue(result.getJSONObject("rc_command").getJSONObject("on").getString("src").startsWith("0,38000,342,171,"));
        // assertSame shows that RemoteController keeps the very object passed to the callback.
        assertSame(result, RemoteController.lastResult);
        AirCodes cached = AirCodes.getAirCodes(BRAND, 1);
        // The replaced row now holds the server's data, including the result's full JSON text.
        assertEquals(2, cached.nextId);
        assertEquals(result.getString("rid"), cached.rid);
        assertEquals(result.toString(), cached.jsonCode);
    }

    @Test
    public void countIsKeptAndCached() throws Exception {
        // Order id -1 asks for the brand's number of code sets rather than a code set.
        load(BRAND, -1);

        assertEquals(2, RemoteController.lastCount);
        assertEquals(2, BrandCodesCount.getBrandCodesCount(BRAND).count);
    }

    @Test
    public void failuresGiveNullAndCacheNothing() throws Exception {
        // An unknown brand fails both kinds of request, and neither table gets a row for it.
        assertNull(load("无此品牌", 1));
        assertNull(load("无此品牌", -1));
        assertNull(AirCodes.getAirCodes("无此品牌", 1));
        assertNull(BrandCodesCount.getBrandCodesCount("无此品牌"));

        // With the server gone the fetch fails, and nothing for this brand was cached in this
        // test. The result is null, and the static result and count keep the values setUp gave
        // them.
        server.stop();
        assertNull(load(BRAND, 1));
        assertNull(AirCodes.getAirCodes(BRAND, 1));
        assertNull(RemoteController.lastResult);
        assertEquals(0, RemoteController.lastCount);
    }
}
