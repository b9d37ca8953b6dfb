/*
 * Robolectric tests that DialogHelper.loadCodesWithDialog answers from the SQLite cache. A
 * positive number uses a cached AirCodes row for that brand and order id, and -1 uses a cached
 * BrandCodesCount row. Both tests check the results left in RemoteController.
 */
package com.sysatix.hremote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cached answer is given at once, on the calling thread; a request would first set
 * DialogHelper.handler and answer later from a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> answers = new ArrayList<Message>();
    /**
     * Collects each Message the helper delivers; the add result, true, marks the message handled.
     */
    private final Handler.Callback callback = msg -> answers.add(msg);

    @Before
    public void noRequestYet() {
        // Cleared before each test, so a non-null handler afterwards would show that a request was
        // started.
        DialogHelper.handler = null;
    }

    private static void cache(String json, int nextId) {
        AirCodes ac = new AirCodes();
        ac.rid = "7";
        ac.jsonCode = json;
        ac.brandName = "gree";
        ac.orderId = 1;
        ac.nextId = nextId;
        AirCodes.insertAirCodes(ac);
    }

    @Test
    public void cachedCodeSetAnswersWithoutRequest() throws Exception {
        cache("{\"v\":1}", 2);
        // AirCodes is keyed by brand and order id, so this row replaces the first, and the answer
        // must carry v 3 and next id 5.
        cache("{\"v\":3}", 5); // replaces the first entry

        DialogHelper.loadCodesWithDialog(context, "gree", 1, callback);

        assertNull(DialogHelper.handler);
        assertEquals(1, answers.size());
        assertEquals(3, ((JSONObject) answers.get(0).obj).getInt("v"));
        assertEquals(3, RemoteController.lastResult.getInt("v"));
        // lastCount takes the cached row's nextId, 5.
        assertEquals(5, RemoteController.lastCount);
    }

    @Test
    public void cachedCountAnswersWithoutRequest() {
        BrandCodesCount bcc = new BrandCodesCount();
        bcc.brand = "gree";
        bcc.count = 4;
        BrandCodesCount.insertBrandCodesCount(bcc);

        DialogHelper.loadCodesWithDialog(context, "gree", -1, callback);

        assertNull(DialogHelper.handler);
        assertEquals(1, answers.size());
        assertEquals(4, RemoteController.lastCount);
    }
}
