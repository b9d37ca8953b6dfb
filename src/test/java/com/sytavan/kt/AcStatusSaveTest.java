/*
 * Presses the AC temperature-up key of a PannelFragment twice and checks the result. The
 * air-conditioner status for uid 7 must be saved as one Airstatus row, updated in place, with the
 * later temperature. The static RemotePannelPairActivity.remoteData supplies an empty version 3
 * code set, and it is cleared after the test so other tests do not find it.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.kgrtajl.ydsgw.R;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcStatusSaveTest {

    @After
    public void forgetCodeSet() {
        // remoteData is static and would otherwise carry this code set into later tests.
        RemotePannelPairActivity.remoteData = null;
    }

    @Test
    public void acStatusSavedTwiceKeepsOneRowWithTheLaterValues() throws Exception {
        // AC keys go out through the code set (audioswitch off); this one has no codes, so the
        // keys only move the status.
        ContextWrap.getApplicationContext().getSharedPreferences(ContextWrap.PREFS, 0).edit()
                .putBoolean("audioswitch", false).commit();
        // The rc_command object is empty, so no code exists for any status.
        RemotePannelPairActivity.remoteData = new JSONObject("{\"v\":3,\"rc_command\":{}}");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The 7 passed here becomes the uid of the saved Airstatus row, which the query below
        // selects.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PannelFragment.newInstance(7, 2)).commit();
        // The fragment transaction commits asynchronously, and running the main looper attaches
        // the fragment so its buttons exist.
        shadowOf(Looper.getMainLooper()).idle();

        View up = activity.findViewById(R.id.btn_ac_tmpadd);
        up.performClick();
        up.performClick();

        List<Base> rows = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{"7"}, null, null);
        assertEquals(1, rows.size());
        // Starting from 25, each press adds one, giving 26 and then 27. The second save overwrote
        // the first row rather than adding another.
        assertEquals("27", ((Airstatus) rows.get(0)).temperature);
    }
}
