/*
 * Runs RemotePannelPairActivity against a local CodeServer. The TV pairing test checks that a
 * question is asked after each key. The AC pairing test checks that a brand's code set is loaded
 * and sent from, and that an unknown brand gives a message instead of a panel. Before each test,
 * "server_url" and "audioswitch" are set, the latter false so AC keys go out through the code set.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kgrtajl.ydsgw.R;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.shadows.ShadowConsumerIrManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import codeserver.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class RemotePannelPairActivityTest {
    private CodeServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port.
        server = CodeServer.start(0);
        ContextWrap.getApplicationContext().getSharedPreferences(ContextWrap.PREFS, 0).edit()
                .putString("server_url", "http://localhost:" + server.getPort() + "/")
                .putBoolean("audioswitch", false).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity pairAc(String brand) throws InterruptedException {
        // Kind 2 opens AC pairing for the brand's code set number 1.
        Intent intent = new Intent().putExtra("kind", 2).putExtra("brand", brand).putExtra("number", 1);
        Activity activity = Robolectric.buildActivity(RemotePannelPairActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The code set loads off the main thread. Polling up to 200 times 25 ms, or 5 seconds,
        // while running the main looper lets the posted result build the content.
        for (int i = 0; i < 200 && content.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void pairingAsksAfterEachTvKeyAndTakesFeedbackOnce() {
        Intent intent = new Intent().putExtra("kind", 1).putExtra("rid", 1);
        Activity activity = Robolectric.buildActivity(RemotePannelPairActivity.class, intent).setup().get();
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.btn_tv_mute).performClick();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("按钮正确响应了吗？", shadowOf(prompt).getMessage().toString());
            // The negative answer in the first round opens a feedback dialog.
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (round == 0) {
                assertTrue(shadowOf(latest).getMessage().toString().startsWith("感谢您的反馈"));
            } else {
                // In the second round no new dialog appears, so feedback is taken only once.
                assertSame(prompt, latest);
            }
        }
    }

    @Test
    public void acPairingSendsTheLoadedCodeSet() throws Exception {
        ShadowConsumerIrManager.hasEmitter = true;
        Activity activity = pairAc("格力");
        // The loaded code set is kept in the static remoteData.
        assertEquals(3, RemotePannelPairActivity.remoteData.optInt("v"));
        activity.findViewById(R.id.btn_ac_power).performClick();
        // "on", then the power-on state code, both from the code set
        assertEquals(2, ShadowConsumerIrManager.patterns.size());
        // The temperature shown after power-on is 25.
        assertEquals("25", ((TextView) activity.findViewById(R.id.tv_ac_tmp)).getText().toString());

        // A brand the server lacks leaves the content as a single TextView with the not-found
        // message.
        ViewGroup content = pairAc("没有这个品牌").findViewById(android.R.id.content);
        assertEquals("没有找到该机型的码库", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
