/*
 * Reads the Userremote rows sorted by sort and opens a UserRemoteList for the chosen row's _id.
 * Its first MultiRemote goes to a PannelFragment tagged "pannel", whose kind comes from getKind.
 * When the chosen index has no row, a plain message view is shown and no remote list is opened,
 * which onDestroy allows for.
 */
package com.sytavan.kt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.UserRemoteList;

import java.util.List;

/**
 * The launcher: shows the panel of one of the user's remotes, by default the first by sort; the
 * extra "index" picks another.
 */
public class RemotePannelMainActivity extends FragmentActivity {
    private UserRemoteList remoteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Base> userRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc");
        int index = getIntent().getIntExtra("index", 0);

        if (userRemotes == null || index >= userRemotes.size()) {
            TextView empty = new TextView(this);
            empty.setText("还没有遥控器");
            setContentView(empty);
            return;
        }

        Userremote userRemote = (Userremote) userRemotes.get(index);
        this.remoteList = new UserRemoteList(userRemote._id);
        // After a configuration change the restored "pannel" fragment is reused, but it still gets
        // the newly opened remote and is made active.
        PannelFragment f = (PannelFragment) getSupportFragmentManager().findFragmentByTag("pannel");

        if (f == null) {
            f = PannelFragment.newInstance(userRemote._id, getKind(userRemote));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "pannel").commit();
        }

        f.setRemote(this.remoteList.getRemote(0));
        f.setActive(true);
    }

    /**
     * The device kind of a remote, or of a group's first member.
     */
    static int getKind(Userremote userRemote) {
        // For rtype 0, rid names one Remoteinfo; otherwise it is a cgid, and ordering by cposition
        // ASC makes row 0 the group's first member.
        List<Base> info = userRemote.rtype == 0
                ? SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[]{String.valueOf(userRemote.rid)}, null, null)
                : SqlHelper.readFromDb(Remoteinfo.class, "cgid=?", new String[]{String.valueOf(userRemote.rid)}, null, "cposition ASC");

        // 0 when no Remoteinfo row matches.
        return info == null || info.isEmpty() ? 0 : ((Remoteinfo) info.get(0)).did;
    }

    @Override
    protected void onDestroy() {
        if (this.remoteList != null) {
            this.remoteList.release();
        }

        super.onDestroy();
    }
}
