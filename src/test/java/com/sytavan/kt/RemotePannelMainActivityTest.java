/*
 * Starts RemotePannelMainActivity with and without Userremote rows. The tests check that it opens
 * the panel of the first remote by sort and sends keys through that remote. They also check that a
 * group opens at the panel of its first member, and that an empty list shows a message. Native
 * graphics mode lets the launch test draw the window into a bitmap and save it as
 * target/launcher.png.
 */
package com.sytavan.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.kgrtajl.ydsgw.R;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemotePannelMainActivityTest {

    /**
     * Sets _id explicitly, unlike the other tests, so the rows keep known ids.
     */
    private static Userremote remote(int id, int rid, int rtype, int sort) {
        Userremote r = new Userremote();
        r._id = id;
        r.rid = rid;
        r.rtype = rtype;
        r.sort = sort;
        return r;
    }

    /** Opens the app as a person would, with a box, a TV and a group kept; saves its screen. */
    @Test
    public void launchShowsTheFirstRemoteByThePanelOfItsKind() throws Exception {
        // By sort the order is rid 1, then rid 2, then the group rid 10 (rtype 1), which is the
        // "index" 2 used below.
        SqlHelper.insertToDb(Arrays.asList(remote(1, 2, 0, 2), remote(2, 1, 0, 1), remote(3, 10, 1, 3)));
        ActivityController<RemotePannelMainActivity> launch = Robolectric.buildActivity(RemotePannelMainActivity.class).setup();
        View screen = launch.get().getWindow().getDecorView();
        assertNotNull(screen.findViewById(R.id.btn_tv_power));

        // The bitmap takes the laid-out size of the decor view, so the whole window fits.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Creates the folder if it is absent, and the result of mkdirs is not needed.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the key goes out through the remote the launcher handed to the panel
        CountDownLatch played = new CountDownLatch(1);
        // Opens the latch on the first audio write, since no emitter is set.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.countDown());
        screen.findViewById(R.id.btn_tv_power).performClick();
        assertTrue(played.await(5, TimeUnit.SECONDS));
        // The first activity is torn down before the group one is started.
        launch.destroy();

        // a group shows the panel of its first member, the box
        Intent group = new Intent().putExtra("index", 2);
        assertNotNull(Robolectric.buildActivity(RemotePannelMainActivity.class, group).setup().get().findViewById(R.id.btn_box_power));
    }

    @Test
    public void launchWithoutRemotesSaysSo() {
        RemotePannelMainActivity activity = Robolectric.buildActivity(RemotePannelMainActivity.class).setup().get();
        // With no rows, the content's only child is a TextView holding the empty-list message.
        TextView content = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("还没有遥控器", content.getText().toString());
    }
}
