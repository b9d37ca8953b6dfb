/*
 * Builds a UserRemoteList from the "rid" and "rtype" extras and hands its first MultiRemote to a
 * PannelFragment tagged "pannel". For kind 2 the panel waits for DialogHelper.loadCodesWithDialog,
 * whose answer is stored in the static remoteData. When no code set comes back, a message view
 * takes the panel's place. Other kinds, and a recreated activity, show the panel at once, and
 * onDestroy releases the remote list.
 */
package com.sytavan.kt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.UserRemoteList;

import org.json.JSONObject;

/**
 * Tries a remote before it is kept. Extras: "kind", an optional panel "type" (TCLTV, PAIRBOX,
 * BESTV, BESTVPAIRBOX), "rid" and "rtype" of the remote; for an air conditioner "brand" and
 * "number" of the code set to load from the code server.
 */
public class RemotePannelPairActivity extends FragmentActivity {
    /**
     * The code set the air conditioner panel sends from (PannelFragment.sendIrCommand).
     */
    public static JSONObject remoteData;

    private UserRemoteList remoteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper.setFeedbackPending(true);
        Intent intent = getIntent();
        this.remoteList = new UserRemoteList(intent.getIntExtra("rid", 0), intent.getIntExtra("rtype", 0));

        // A restored activity reuses its fragment and does not request the code set again.
        if (savedInstanceState != null) {
            showPannel();
        } else if (intent.getIntExtra("kind", 1) == 2) {
            // Cleared so the panel never reads a code set left over from an earlier pairing.
            remoteData = null;
            DialogHelper.loadCodesWithDialog(this, intent.getStringExtra("brand"), intent.getIntExtra("number", 1), new Handler.Callback() {

                @Override
                public boolean handleMessage(final Message msg) {
                    // A request answers from a worker thread, so the view work is posted to the UI
                    // thread; a cached answer arrives during onCreate, already on the UI thread,
                    // and runs at once.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null message and a null obj both lead to the message view.
                            remoteData = msg == null ? null : (JSONObject) msg.obj;

                            if (remoteData != null) {
                                showPannel();
                            } else {
                                TextView none = new TextView(RemotePannelPairActivity.this);
                                none.setText("没有找到该机型的码库");
                                setContentView(none);
                            }
                        }
                    });
                    return true;
                }
            });
        } else {
            showPannel();
        }
    }

    private void showPannel() {
        Intent intent = getIntent();
        PannelFragment f = (PannelFragment) getSupportFragmentManager().findFragmentByTag("pannel");

        if (f == null) {
            String type = intent.getStringExtra("type");
            int kind = intent.getIntExtra("kind", 1);
            // Id 0 here, where the main activity passes a saved remote's _id; the remote is set
            // just below.
            f = type == null ? PannelFragment.newInstance(0, kind) : PannelFragment.newInstance(0, kind, type);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "pannel").commit();
        }

        f.setRemote(this.remoteList.getRemote(0));
        f.setActive(true);
    }

    @Override
    protected void onDestroy() {
        this.remoteList.release();
        super.onDestroy();
    }
}
