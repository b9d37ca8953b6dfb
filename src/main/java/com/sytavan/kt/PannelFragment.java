/*
 * Builds a vertically paged remote-control panel whose pages and buttons depend on a device type
 * string set by a factory method, and turns button presses into key codes sent through a
 * MultiRemote. Each button's view yields a hex key code, and one background repeat thread sends it
 * with processKey, once per click and every 200 ms while a long press lasts, coordinated by the
 * volatile keyCode, keyRepeating, longPressing and sending flags. The air-conditioner page keeps
 * an Airstatus in step with the remote and the database. On the other settings path it instead
 * steps the static airStatus in sendIrCommand and sends IR codes looked up in a JSON table.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.LogUtil;
import com.hojy.hremotelib.AirRemoteStatus;
import com.hojy.hremotelib.MultiRemote;
import com.kgrtajl.ydsgw.R;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.FeedbackSound;
import com.sysatix.hremote.util.RemoteController;
import com.sysatix.hremote.views.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one device. The nested adapters and listeners reach back into it through
 * PannelFragment.this, so all pages share its flags, remote and key state.
 */
public class PannelFragment extends Fragment {
    /**
     * Set when sendIrCommand switches the AC on, so the send step emits the "on" code followed by
     * a fixed starting state instead of the state-keyed code; that step clears it again.
     */
    boolean powerOn = false;
    private int defaultTemperature = 25;
    /**
     * True while a repeat thread is running. Every press path checks it so that a second thread is
     * not started. It is volatile because the worker thread clears it while the UI thread reads
     * it.
     */
    private volatile boolean keyRepeating = false;
    /**
     * Last key code parsed from a pressed view. The repeat thread rereads it on every pass, so a
     * new press during repetition changes what is sent without starting another thread.
     */
    private volatile short keyCode = 0;
    /**
     * Lets loadStatus push the stored AC state into the remote only on the first load with a real
     * device id. Later refreshes just read and show.
     */
    private boolean firstLoad = true;
    /**
     * Gate checked by the repeat thread before each processKey call; while false, presses still
     * run the loop and play feedback but send nothing.
     */
    private boolean active = false;
    private boolean hidden = false;
    /**
     * Loop condition of the repeat thread. The long-click listener sets it, and the touch listener
     * clears it on finger up or cancel, which ends repetition after the current 200 ms sleep.
     */
    private volatile boolean longPressing = false;
    /**
     * Static, so every panel instance and sendIrCommand share one AC state; creating any new
     * PannelFragment replaces it with the default state.
     */
    public static AirRemoteStatus airStatus;
    public static JSONObject commandJson;
    /**
     * Marks a key press in progress. It is cleared when the repeat thread ends, or right away on
     * the non-repeating paths. AcClickListener ignores clicks while it is set, so AC keys cannot
     * overlap.
     */
    private volatile boolean sending = false;
    /**
     * Numeric kind passed to the factories; in the shown code it is only read to pick deviceType.
     */
    private int deviceKind;
    /**
     * Selects the adapter and layouts in onCreateView and is carried across re-creation through
     * the saved instance state.
     */
    public String deviceType;
    /**
     * Values above zero make the AC state persist in the database under this uid; it is also
     * handed to BoxTvController. The by-type factory leaves it at 0.
     */
    private int deviceId;
    private VerticalViewPager viewPager;
    /**
     * Only assigned for the "AC" type; refreshAc does nothing while it is null.
     */
    AcPagerAdapter acAdapter;
    private Button downButton;
    private Button upButton;
    /**
     * Remote used for sending keys and for reading or predicting AC status; it must be set through
     * setRemote before an active panel sends.
     */
    private MultiRemote remote;
    /**
     * These listener instances are created once per fragment and attached to many buttons, so they
     * must not hold per-button state.
     */
    private OnClickListener panelClickListener = new PageSwitchListener();
    public ViewPager.OnPageChangeListener pageListener = new PannelFragment.PageChangeListener();
    public OnClickListener clickListener = new PannelFragment.PannelClickListener();
    private OnTouchListener touchListener = new PannelFragment.PannelTouchListener();
    private OnLongClickListener longClickListener = new PannelFragment.PannelLongClickListener();
    /**
     * Shared Runnable; each press that starts repetition wraps it in a new Thread, and the
     * keyRepeating flag keeps at most one such thread running at a time.
     */
    Runnable repeatTask = new PannelFragment.KeyRepeatTask();

    /**
     * Fragment re-creation by the system also goes through this no-argument constructor, so a
     * restored panel resets the shared static state as well.
     */
    public PannelFragment() {
        // every new panel starts from the default air conditioner state
        airStatus = new AirRemoteStatus("off", "r", "25", "0", "0", "0");
    }

    /**
     * Maps the numeric kind to a type string: 1 TV, 2 AC, 3 BOX, 5 DSLR. Case 5 matches by value
     * even though it follows default. Kind 4 and any unlisted value leave deviceType null.
     */
    public static PannelFragment newInstance(int deviceId, int deviceKind) {
        PannelFragment f = new PannelFragment();
        f.deviceKind = deviceKind;
        switch(f.deviceKind) {
            case 1:
                f.deviceType = "TV";
                break;
            case 2:
                f.deviceType = "AC";
                break;
            case 3:
                f.deviceType = "BOX";
                break;
            case 4:
            default:
                break;
            case 5:
                f.deviceType = "DSLR";
        }

        f.deviceId = deviceId;
        return f;
    }

    /**
     * Takes the type string verbatim, which allows types that the kind-based factories never
     * produce, such as "PAIRBOX", "BESTV" or "BESTVPAIRBOX".
     */
    public static PannelFragment newInstance(int deviceId, int deviceKind, String type) {
        PannelFragment f = new PannelFragment();
        f.deviceKind = deviceKind;
        f.deviceType = type;
        f.deviceId = deviceId;
        return f;
    }

    /**
     * Same mapping as the two-argument factory, except that kind 1 becomes "TCLTV" when isTcl is
     * true, which selects the TV adapter with the alternate third page.
     */
    public static PannelFragment newInstance(int deviceId, int deviceKind, boolean isTcl) {
        PannelFragment f = new PannelFragment();
        f.deviceKind = deviceKind;
        switch(f.deviceKind) {
            case 1:
                if (isTcl) {
                    f.deviceType = "TCLTV";
                } else {
                    f.deviceType = "TV";
                }
                break;
            case 2:
                f.deviceType = "AC";
                break;
            case 3:
                f.deviceType = "BOX";
                break;
            case 4:
            default:
                break;
            case 5:
                f.deviceType = "DSLR";
        }

        f.deviceId = deviceId;
        return f;
    }

    /**
     * Only the type is set; deviceId stays 0, so an AC panel made this way never saves its status
     * and a box panel passes 0 to its controller.
     */
    public static PannelFragment newInstanceByType(String pannelType) {
        PannelFragment f = new PannelFragment();
        f.deviceType = pannelType;
        return f;
    }

    /**
     * Shows the arrow buttons that lead to existing pages. Page 0 has only "down" and later pages
     * have "up". Page 1 keeps both unless the BESTV variants, with two pages, make it the last
     * page. For example, a BOX panel on page 1 shows both arrows, and a BESTV panel on page 1
     * shows only "up".
     */
    private void updatePannelButtons(int position) {
        if(position == 0) {
            this.downButton.setVisibility(View.VISIBLE);
            this.upButton.setVisibility(View.GONE);
        } else if(position == 1) {
            if(this.deviceType.equals("BESTV") || this.deviceType.equals("BESTVPAIRBOX")) {
                this.downButton.setVisibility(View.GONE);
                this.upButton.setVisibility(View.VISIBLE);
                return;
            }

            this.downButton.setVisibility(View.VISIBLE);
            this.upButton.setVisibility(View.VISIBLE);
        } else {
            this.downButton.setVisibility(View.GONE);
            this.upButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shared send path for TV, box and generic clicks, and for long presses. It marks sending, and
     * in the branch taken when the settings' audioswitch flag is on, it plays feedback, parses the
     * view's key code and starts the repeat thread if none is running.
     */
    private void handleKeyPress(View v) {
        this.sending = true;
        if(ContextWrap.getSettings().audioswitch) {
            FeedbackSound.play();
            // The view's key is a hex string; an empty string is replaced by "-1", which parses to
            // -1 and is then skipped, so a view without a key sends nothing.
            String key = ViewKeyUtil.getKeyCode(v);
            if(key.equals("")) {
                key = "-1";
            }

            // Parsed as base 16 and narrowed to short: "1A" becomes 26. Values above 0x7FFF wrap,
            // so "FFFF" (65535) becomes -1 and is skipped like a missing key.
            short keyCode = (short)Integer.parseInt(key, 16);
            if(keyCode != -1) {
                this.keyCode = keyCode;
                // When a thread is already repeating, only keyCode is updated above and that
                // running thread picks up the new key on its next pass.
                if(!this.keyRepeating) {
                    this.keyRepeating = true;
                    Thread keyThread = new Thread(this.repeatTask);
                    keyThread.start();
                }
            }
        } else {
            // With audioswitch off no key is sent on this path, and sending is released right away
            // so later AC clicks are not blocked.
            this.onKeyIdle();
            this.sending = false;
        }

    }

    private void onKeyIdle() {
    }

    /**
     * Must be called before an active panel sends keys, since the repeat thread and syncRemote use
     * this reference.
     */
    public void setRemote(MultiRemote _remote) {
        this.remote = _remote;
    }

    /**
     * Steps the static airStatus for one AC key and sends a matching IR code through
     * RemoteController. The key is a decimal string: 100 power, 101 mode, 102 and 103 temperature
     * up and down, 104 speed, 105 swing, 106 position. The code table is the JSON string stored
     * under "rc_command" in RemotePannelPairActivity.remoteData, and its "v" entry picks the table
     * format. Only formats 3 and 1 are handled; any other format does nothing. The caller copies
     * airStatus into the AC display after this returns.
     */
    public void sendIrCommand(String str, Context context) {
        String[] swingArray = new String[]{"0", "1"};
        String[] positionArray = new String[]{"0", "1"};
        String[] modeArray = new String[]{"r", "h", "a", "d", "w"};
        String[] speedArray = new String[]{"0", "1", "2", "3"};
        int acModel;
        String command;
        JSONObject airJson;
        String command_s;
        String cmd_s;
        // Without paired remote data there is no table, so neither the state nor the device
        // changes.
        if(RemotePannelPairActivity.remoteData != null) {
            acModel = RemotePannelPairActivity.remoteData.optInt("v");
            command = RemotePannelPairActivity.remoteData.optString("rc_command");

            // A malformed table ends the call before any state change, so the display keeps
            // showing the previous state.
            try {
                airJson = new JSONObject(command);
            } catch (JSONException ex) {
                ex.printStackTrace();
                return;
            }

            // Format 3 tables are keyed by a full state name built from mode, speed, temperature,
            // swing and position.
            if(acModel == 3) {
                // A non-numeric key string throws here. Numbers other than 100 to 106 change
                // nothing, but the current state is still sent below.
                switch(Integer.valueOf(str)) {
                    // Switching off sends the table's "off" entry at once and returns, so the
                    // state-keyed send below is skipped. Switching on only records the change and
                    // lets the powerOn branch below send it.
                    case 100:
                        if(airStatus.powerStatus.equals("on")) {
                            airStatus.setPower("off");
                            command_s = airJson.optJSONObject("off").optString("src");
                            this.powerOn = false;
                            RemoteController.sendIr(context, command_s);
                            return;
                        } else {
                            this.powerOn = true;
                            airStatus.setPower("on");
                        }
                        break;
                    case 101:
                        // Mode cycles w→r→h→a→d→w: the first switch turns the current mode into an
                        // index and the second picks the successor. A mode outside these five
                        // leaves index -1, and the default branch resets it to "r".
                        String newMode = "r";
                        int modeIndex = -1;
                        switch(airStatus.airMode) {
                            case "a":
                                modeIndex = 3;
                                break;
                            case "d":
                                modeIndex = 4;
                                break;
                            case "h":
                                modeIndex = 2;
                                break;
                            case "r":
                                modeIndex = 1;
                                break;
                            case "w":
                                modeIndex = 0;
                        }

                        switch(modeIndex) {
                            case 0:
                                newMode = "r";
                                airStatus.airMode = newMode;
                                break;
                            case 1:
                                newMode = "h";
                                airStatus.airMode = newMode;
                                break;
                            case 2:
                                newMode = "a";
                                // Auto mode carries no temperature, so the state key gets an empty
                                // temperature segment, for example "a_s0__u0_l0_p0".
                                airStatus.airTemperature = "";
                                airStatus.airMode = newMode;
                                break;
                            case 3:
                                // Dry mode also drops the temperature and forces speed 1, which
                                // the speed key keeps fixed while in dry.
                                newMode = "d";
                                airStatus.airTemperature = "";
                                airStatus.windySpeed = "1";
                                airStatus.airMode = newMode;
                                break;
                            // Fan mode needs a nonzero speed and a temperature, so speed 0 becomes
                            // 1 and a blank temperature left by auto or dry becomes 25.
                            case 4:
                                newMode = "w";
                                if(Integer.valueOf(airStatus.getSpeed()) == 0) {
                                    airStatus.windySpeed = "1";
                                }

                                if(airStatus.airTemperature.equals("")) {
                                    airStatus.airTemperature = "25";
                                }

                                airStatus.airMode = newMode;
                                break;
                            default:
                                airStatus.airMode = newMode;
                        }
                        break;
                    case 102:
                        // Outside auto and dry the temperature rises by one and is capped at 30,
                        // and a blank value counts as 25. For example, 25 gives 26, 30 stays 30
                        // (31 is clamped), and blank gives 26. In auto and dry it is kept blank.
                        if(airStatus.airMode != "a" && airStatus.airMode != "d") {
                            if(airStatus.getTemperature().equals("")) {
                                airStatus.setTemperature("25");
                            }

                            int temperatureIndex = Integer.valueOf(airStatus.getTemperature());
                            temperatureIndex = temperatureIndex + 1;
                            if(temperatureIndex >= 31) {
                                temperatureIndex = 30;
                            }

                            airStatus.setTemperature(String.valueOf(temperatureIndex));
                        } else {
                            airStatus.setTemperature("");
                        }
                        break;
                    case 103:
                        // Mirror of the step above with a floor of 16: 17 gives 16, and 16 gives
                        // 15, which is clamped back to 16. A blank value counts as 25, so it gives
                        // 24.
                        if(airStatus.airMode != "a" && airStatus.airMode != "d") {
                            if(airStatus.getTemperature().equals("")) {
                                airStatus.setTemperature("25");
                            }

                            int temperatureIndex = Integer.valueOf(airStatus.getTemperature());
                            --temperatureIndex;
                            if(temperatureIndex <= 15) {
                                temperatureIndex = 16;
                            }

                            airStatus.setTemperature(String.valueOf(temperatureIndex));
                        } else {
                            airStatus.setTemperature("");
                        }
                        break;
                    case 104:
                        // Speed rules depend on the mode. Dry pins speed 1. Fan cycles 1→2→3→1,
                        // skipping 0 because (3+1)%4 is 0 and is replaced by 1. Other modes cycle
                        // 0→1→2→3→0.
                        int index;
                        if(airStatus.airMode == "d") {
                            airStatus.windySpeed = "1";
                        } else if(airStatus.airMode == "w") {
                            index = Integer.valueOf(airStatus.getSpeed());
                            ++index;
                            index %= 4;
                            if(index == 0) {
                                index = 1;
                            }

                            airStatus.setSpeed(String.valueOf(index));
                        } else {
                            index = Integer.valueOf(airStatus.getSpeed());
                            ++index;
                            index %= 4;
                            airStatus.setSpeed(String.valueOf(index));
                        }
                        break;
                    case 105:
                        // Swing and position are each toggled between "0" and "1" by adding one
                        // modulo 2.
                        int swing = Integer.valueOf(airStatus.getSwing());
                        ++swing;
                        swing %= 2;
                        airStatus.setSwing(String.valueOf(swing));
                        break;
                    case 106:
                        int position = Integer.valueOf(airStatus.getPosition());
                        ++position;
                        position %= 2;
                        airStatus.setPosition(String.valueOf(position));
                }

                // After switching on, the "on" code is sent and then the fixed "r_s0_25_u1_l0_p0"
                // entry. powerOn is cleared only when both entries exist, so a table missing
                // either leaves the flag set for the next key.
                if(this.powerOn) {
                    JSONObject onObj = airJson.optJSONObject("on");
                    if(onObj != null) {
                        RemoteController.sendIr(context, onObj.optString("src"));
                        JSONObject cObj = airJson.optJSONObject("r_s0_25_u1_l0_p0");
                        if(cObj != null) {
                            RemoteController.sendIr(context, cObj.optString("src"));
                            this.powerOn = false;
                        }
                    }
                } else {
                    // Builds the lookup name from the current state. For example, mode r, speed 1,
                    // temperature 25, swing 0 and position 0 give "r_s1_25_u0_l0_p0". If the table
                    // has no such entry, nothing is sent, although airStatus has already changed.
                    command_s = airStatus.airMode + "_s" + airStatus.windySpeed + "_" + airStatus.airTemperature + "_u" + airStatus.airSwing + "_l" + airStatus.swingPosition + "_p0";
                    LogUtil.debug("IRUTILS", command_s);
                    airJson = airJson.optJSONObject(command_s);
                    if(airJson != null) {
                        cmd_s = airJson.optString("src");
                        if(cmd_s != null) {
                            RemoteController.sendIr(context, cmd_s);
                        }
                    }
                }
            } else if(acModel == 1) {
                switch(Integer.valueOf(str)) {
                    case 100:
                        if(airStatus.powerStatus.equals("on")) {
                            airStatus.setPower("off");
                            command_s = airJson.optJSONObject("off").optString("src");
                            this.powerOn = false;
                            RemoteController.sendIr(context, command_s);
                            return;
                        } else {
                            this.powerOn = true;
                            airStatus.setPower("on");
                        }
                        break;
                    case 101:
                        // Same mode cycle as format 3, but only the step from w to r restores a
                        // blank temperature to 25. Auto, dry and fan all clear it, and speed is
                        // never touched.
                        String newMode = "r";
                        int modeIndex = -1;
                        switch(airStatus.airMode) {
                            case "a":
                                modeIndex = 3;
                                break;
                            case "d":
                                modeIndex = 4;
                                break;
                            case "h":
                                modeIndex = 2;
                                break;
                            case "r":
                                modeIndex = 1;
                                break;
                            case "w":
                                modeIndex = 0;
                        }

                        switch(modeIndex) {
                            case 0:
                                newMode = "r";
                                if(airStatus.airTemperature.equals("")) {
                                    airStatus.airTemperature = "25";
                                }
                                airStatus.airMode = newMode;
                                break;
                            case 1:
                                newMode = "h";
                                airStatus.airMode = newMode;
                                break;
                            case 2:
                                newMode = "a";
                                airStatus.airTemperature = "";
                                airStatus.airMode = newMode;
                                break;
                            case 3:
                                newMode = "d";
                                airStatus.airTemperature = "";
                                airStatus.airMode = newMode;
                                break;
                            case 4:
                                newMode = "w";
                                airStatus.airTemperature = "";
                                airStatus.airMode = newMode;
                                break;
                            default:
                                airStatus.airMode = newMode;
                        }
                        break;
                    case 102:
                        if(airStatus.airMode != "a" && airStatus.airMode != "d") {
                            if(airStatus.getTemperature().equals("")) {
                                airStatus.setTemperature("25");
                            }

                            int temperatureIndex = Integer.valueOf(airStatus.getTemperature());
                            temperatureIndex = temperatureIndex + 1;
                            if(temperatureIndex >= 31) {
                                temperatureIndex = 30;
                            }

                            airStatus.setTemperature(String.valueOf(temperatureIndex));
                        } else {
                            airStatus.setTemperature("");
                        }
                        break;
                    case 103:
                        if(airStatus.airMode != "a" && airStatus.airMode != "d") {
                            if(airStatus.getTemperature().equals("")) {
                                airStatus.setTemperature("25");
                            }

                            int temperatureIndex = Integer.valueOf(airStatus.getTemperature());
                            --temperatureIndex;
                            if(temperatureIndex <= 15) {
                                temperatureIndex = 16;
                            }

                            airStatus.setTemperature(String.valueOf(temperatureIndex));
                        } else {
                            airStatus.setTemperature("");
                        }
                        break;
                    // Speed, swing and position keys have no codes in this format. The toast tells
                    // the user the key is unsupported, and the call returns before any send.
                    case 104:
                    case 105:
                    case 106:
                        Toast.makeText(context, "该空调机型不支持该按键", Toast.LENGTH_SHORT).show();
                        return;
                }

                // Switching on sends "on" followed by the "ar25" entry. Unlike format 3, "ar25" is
                // read without a null check, and powerOn is cleared whenever "on" exists.
                if(this.powerOn) {
                    JSONObject onObj = airJson.optJSONObject("on");
                    if(onObj != null) {
                        RemoteController.sendIr(context, onObj.optString("src"));
                        cmd_s = airJson.optJSONObject("ar25").optString("src");
                        RemoteController.sendIr(context, cmd_s);
                        this.powerOn = false;
                    }
                } else {
                    // For example, mode "r" with temperature "25" gives "ar25", and auto with its
                    // blank temperature gives "aa". A missing entry sends nothing.
                    command_s = "a" + airStatus.airMode + airStatus.airTemperature;
                    LogUtil.debug("IRUTILS", command_s);
                    airJson = airJson.optJSONObject(command_s);
                    if(airJson != null) {
                        cmd_s = airJson.optString("src");
                        if(cmd_s != null) {
                            RemoteController.sendIr(context, cmd_s);
                        }
                    }
                }
            }
        }

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Read by the repeat thread on every pass, so toggling it affects a repetition already in
     * progress.
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Reloads the AC page from the database or the remote and redraws it. It only does something
     * once an AC adapter exists. It relies on loadStatus, which writes to the text views that
     * instantiateItem binds.
     */
    public void refreshAc() {
        if(this.acAdapter != null) {
            this.acAdapter.loadStatus();
        }

    }

    /**
     * A screenPORTRAIT setting of 0 flips the host activity to reverse portrait. A saved type
     * overrides the one from the factory, because the re-created fragment comes through the
     * no-argument constructor without one.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ContextWrap.getSettings().screenPORTRAIT == 0) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        if(savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
            this.deviceType = savedInstanceState.getString("TestFragment:Content");
        }

    }

    /**
     * The device type picks the adapter. Offscreen limit 2 keeps all three pages of the TV and box
     * adapters alive, and limit 1 covers the two BESTV pages. A type that matches no branch leaves
     * the pager without an adapter.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.remote_pannel, container, false);
        this.viewPager = (VerticalViewPager)rootView.findViewById(R.id.verticalviewpager);
        this.upButton = (Button)rootView.findViewById(R.id.btn_pannel_up);
        this.downButton = (Button)rootView.findViewById(R.id.btn_pannel_down);
        this.downButton.setOnClickListener(this.panelClickListener);
        this.upButton.setOnClickListener(this.panelClickListener);
        // The type is compared with equals on deviceType, so this method needs deviceType set by a
        // factory or by restored state.
        if(this.deviceType.equals("TV")) {
            this.viewPager.setAdapter(new PannelFragment.TvPagerAdapter());
            // The pager starts on item 0, so this shows only the "down" arrow until the page
            // listener updates it.
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOffscreenPageLimit(2);
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("AC")) {
            this.acAdapter = new PannelFragment.AcPagerAdapter();
            this.viewPager.setAdapter(this.acAdapter);
            // The AC and DSLR adapters have a single page, so both arrows are hidden. For DSLR
            // this overrides what updatePannelButtons just showed.
            this.downButton.setVisibility(View.GONE);
            this.upButton.setVisibility(View.GONE);
        } else if(this.deviceType.equals("BOX")) {
            this.viewPager.setAdapter(new PannelFragment.BoxPagerAdapter());
            this.viewPager.setOffscreenPageLimit(2);
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("PAIRBOX")) {
            this.viewPager.setAdapter(new PannelFragment.BoxPagerAdapter("PAIRBOX"));
            this.viewPager.setOffscreenPageLimit(2);
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("BESTV")) {
            this.viewPager.setAdapter(new PannelFragment.BoxPagerAdapter("BESTV"));
            this.viewPager.setOffscreenPageLimit(1);
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("BESTVPAIRBOX")) {
            this.viewPager.setAdapter(new PannelFragment.BoxPagerAdapter("BESTVPAIRBOX"));
            this.viewPager.setOffscreenPageLimit(1);
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("TCLTV")) {
            this.viewPager.setAdapter(new PannelFragment.TvPagerAdapter("TCLTV"));
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.viewPager.setOffscreenPageLimit(2);
            this.viewPager.setOnPageChangeListener(this.pageListener);
        } else if(this.deviceType.equals("DSLR")) {
            this.viewPager.setAdapter(new PannelFragment.DslrPagerAdapter());
            this.updatePannelButtons(this.viewPager.getCurrentItem());
            this.downButton.setVisibility(View.GONE);
            this.upButton.setVisibility(View.GONE);
        }

        rootView.invalidate();
        return rootView;
    }

    /**
     * Stores the type under the same key that onCreate reads back, so the panel layout survives
     * re-creation.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TestFragment:Content", this.deviceType);
    }

    /**
     * Keeps the arrow buttons in step with swipes as well as with arrow clicks.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageSelected(int position) {
            PannelFragment.this.updatePannelButtons(position);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Three TV pages: 0 holds power, AV/TV, mute, volume and channel; 1 holds the digits, clear
     * and turn; 2 holds menu and direction navigation. The "TCLTV" variant uses a different third
     * layout with a home button.
     */
    private class TvPagerAdapter extends PagerAdapter {
        private Button tvPowerButton;
        private Button tvTurnButton;
        private Button tvAvtvButton;
        private Button tvMenuButton;
        private Button tvBackButton;
        private Button tvOutButton;
        private Button tvOkButton;
        private Button tvUpButton;
        private Button tvDownButton;
        private Button tvLeftButton;
        private Button tvRightButton;
        private Button tvMuteButton;
        private Button tvVolAddButton;
        private Button tvVolDownButton;
        private Button tvChDownButton;
        private Button tvChAddButton;
        private Button tvDigit1Button;
        private Button tvDigit2Button;
        private Button tvDigit3Button;
        private Button tvDigit4Button;
        private Button tvDigit5Button;
        private Button tvDigit6Button;
        private Button tvDigit7Button;
        private Button tvDigit8Button;
        private Button tvDigit9Button;
        private Button tvDigit0Button;
        private Button tvClearButton;
        private Button tvHomeButton;
        private String deviceVariant = "";
        /**
         * A single click listener shared by every TV button. The buttons differ only in the key
         * the view reports.
         */
        public OnClickListener keyListener = new PannelFragment.TvPagerAdapter.TvClickListener();

        public TvPagerAdapter() {
        }

        public TvPagerAdapter(String type) {
            this.deviceVariant = type;
        }

        /**
         * Inflates the layout for the requested page, rebinds the button fields to that page's
         * views, and gives each button the shared click listener plus the fragment's touch
         * listener, which enables long-press repetition. A position outside 0 to 2 returns null.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)PannelFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Object rv = null;
            if(position == 0) {
                rv = (ViewGroup)inflater.inflate(R.layout.tv1, container, false);
                this.tvPowerButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_power);
                this.tvAvtvButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_avtv);
                this.tvMuteButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_mute);
                this.tvVolAddButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_voladd);
                this.tvVolDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_voldesc);
                this.tvChDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_chdesc);
                this.tvChAddButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_chadd);
                this.tvPowerButton.setOnClickListener(this.keyListener);
                this.tvAvtvButton.setOnClickListener(this.keyListener);
                this.tvMuteButton.setOnClickListener(this.keyListener);
                this.tvVolAddButton.setOnClickListener(this.keyListener);
                this.tvVolDownButton.setOnClickListener(this.keyListener);
                this.tvChDownButton.setOnClickListener(this.keyListener);
                this.tvChAddButton.setOnClickListener(this.keyListener);
                this.tvPowerButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvAvtvButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvMuteButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvVolAddButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvVolDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvChDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvChAddButton.setOnTouchListener(PannelFragment.this.touchListener);
                container.addView((View)rv);
            } else if(position == 1) {
                rv = (ViewGroup)inflater.inflate(R.layout.tv2, container, false);
                this.tvDigit1Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_1);
                this.tvDigit2Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_2);
                this.tvDigit3Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_3);
                this.tvDigit4Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_4);
                this.tvDigit5Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_5);
                this.tvDigit6Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_6);
                this.tvDigit7Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_7);
                this.tvDigit8Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_8);
                this.tvDigit9Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_9);
                this.tvDigit0Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_0);
                this.tvClearButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_clear);
                this.tvTurnButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_turn);
                this.tvDigit1Button.setOnClickListener(this.keyListener);
                this.tvDigit2Button.setOnClickListener(this.keyListener);
                this.tvDigit3Button.setOnClickListener(this.keyListener);
                this.tvDigit4Button.setOnClickListener(this.keyListener);
                this.tvDigit5Button.setOnClickListener(this.keyListener);
                this.tvDigit6Button.setOnClickListener(this.keyListener);
                this.tvDigit7Button.setOnClickListener(this.keyListener);
                this.tvDigit8Button.setOnClickListener(this.keyListener);
                this.tvDigit9Button.setOnClickListener(this.keyListener);
                this.tvDigit0Button.setOnClickListener(this.keyListener);
                this.tvClearButton.setOnClickListener(this.keyListener);
                this.tvTurnButton.setOnClickListener(this.keyListener);
                this.tvDigit1Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit2Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit3Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit4Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit5Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit6Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit7Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit8Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit9Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDigit0Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvClearButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvTurnButton.setOnTouchListener(PannelFragment.this.touchListener);
                container.addView((View)rv);
            } else if(position == 2) {
                // TCLTV gets its own third layout, which includes the home button bound below.
                if(this.deviceVariant.equals("TCLTV")) {
                    rv = (ViewGroup)inflater.inflate(R.layout.tv4, container, false);
                } else {
                    rv = (ViewGroup)inflater.inflate(R.layout.tv3, container, false);
                }

                this.tvMenuButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_menu);
                this.tvBackButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_back);
                this.tvOutButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_out);
                this.tvOkButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_ok);
                this.tvUpButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_up);
                this.tvDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_down);
                this.tvLeftButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_left);
                this.tvRightButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_right);
                this.tvMenuButton.setOnClickListener(this.keyListener);
                this.tvBackButton.setOnClickListener(this.keyListener);
                this.tvOutButton.setOnClickListener(this.keyListener);
                this.tvOkButton.setOnClickListener(this.keyListener);
                this.tvUpButton.setOnClickListener(this.keyListener);
                this.tvDownButton.setOnClickListener(this.keyListener);
                this.tvLeftButton.setOnClickListener(this.keyListener);
                this.tvRightButton.setOnClickListener(this.keyListener);
                this.tvMenuButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvBackButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvOutButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvOkButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvUpButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvLeftButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.tvRightButton.setOnTouchListener(PannelFragment.this.touchListener);
                // TCLTV shows back and out and wires the home button. Other TVs make back and out
                // INVISIBLE, which keeps their space in the layout.
                if(this.deviceVariant.equals("TCLTV")) {
                    this.tvBackButton.setVisibility(View.VISIBLE);
                    this.tvOutButton.setVisibility(View.VISIBLE);
                    this.tvHomeButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_tv_home);
                    this.tvHomeButton.setOnClickListener(this.keyListener);
                    this.tvHomeButton.setOnTouchListener(PannelFragment.this.touchListener);
                } else {
                    this.tvBackButton.setVisibility(View.INVISIBLE);
                    this.tvOutButton.setVisibility(View.INVISIBLE);
                }

                container.addView((View)rv);
            }

            return rv;
        }

        /**
         * The page object is the inflated view itself, so removing it from the container is all
         * the cleanup needed.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public int getCount() {
            return 3;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page whenever the adapter's data set is
         * reported as changed.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Matches the view returned by instantiateItem, which doubles as the page key.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * When analytics is enabled, logs a "usetv" event with the key name. It then sends the key
         * through handleKeyPress and calls DialogHelper.showPairingPrompt with the activity after
         * every TV click.
         */
        class TvClickListener implements OnClickListener {
            public void onClick(View v) {
                if(GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap();
                    map.put("key", ViewKeyUtil.getKeyName(v));
                    MobclickAgent.onEvent(PannelFragment.this.getActivity(), "usetv", map);
                }

                PannelFragment.this.handleKeyPress(v);
                DialogHelper.showPairingPrompt(PannelFragment.this.getActivity());
            }
        }
    }

    /**
     * Sends a click straight into handleKeyPress, with no analytics event.
     */
    class PannelClickListener implements OnClickListener {
        public void onClick(View v) {
            PannelFragment.this.handleKeyPress(v);
        }
    }

    /**
     * The do-while sends at least once, so a plain click sends one key. While longPressing stays
     * true, it sends again every 200 ms, for roughly five sends per second of holding. An
     * interrupt during the sleep is printed and does not stop the loop.
     */
    class KeyRepeatTask implements Runnable {
        public void run() {
            do {
                if(PannelFragment.this.isActive()) {
                    PannelFragment.this.remote.processKey(PannelFragment.this.keyCode);
                }

                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } while(PannelFragment.this.longPressing);

            // Clearing both flags at the end lets the next press start a new thread. It also lifts
            // the AC click guard, which stays on for the whole repetition.
            PannelFragment.this.keyRepeating = false;
            PannelFragment.this.sending = false;
        }
    }

    /**
     * A single-page camera panel with one shutter button. That button gets no touch listener, so
     * long presses never arm repetition here.
     */
    private class DslrPagerAdapter extends PagerAdapter {
        private Button shutterButton;
        public OnClickListener keyListener = new PannelFragment.DslrPagerAdapter.DslrClickListener();

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)PannelFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup rv = (ViewGroup)inflater.inflate(R.layout.dslr, container, false);
            this.shutterButton = (Button)rv.findViewById(R.id.btn_dslr_takepicture);
            this.shutterButton.setOnClickListener(this.keyListener);
            container.addView(rv);
            return rv;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public int getCount() {
            return 1;
        }

        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Same parsing as handleKeyPress, but feedback plays only for a valid key and the sending
         * flag is left alone. With audioswitch off it just calls onKeyIdle.
         */
        class DslrClickListener implements OnClickListener {
            public void onClick(View v) {
                if(ContextWrap.getSettings().audioswitch) {
                    String key = ViewKeyUtil.getKeyCode(v);
                    if(key.equals("")) {
                        key = "-1";
                    }

                    short keyCode = (short)Integer.parseInt(key, 16);
                    if(keyCode != -1) {
                        FeedbackSound.play();
                        PannelFragment.this.keyCode = keyCode;
                        if(!PannelFragment.this.keyRepeating) {
                            PannelFragment.this.keyRepeating = true;
                            Thread keyThread = new Thread(PannelFragment.this.repeatTask);
                            keyThread.start();
                        }
                    }
                } else {
                    PannelFragment.this.onKeyIdle();
                }

            }
        }
    }

    /**
     * ACTION_DOWN arms long-click on the touched button with the shared long-click listener. Up
     * and cancel disarm it and clear longPressing, which ends any repetition, then fall through to
     * the empty ACTION_MOVE label.
     */
    class PannelTouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setLongClickable(true);
                    v.setOnLongClickListener(PannelFragment.this.longClickListener);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setLongClickable(false);
                    PannelFragment.this.longPressing = false;
                case MotionEvent.ACTION_MOVE:
            }

            // Returning false leaves the event to the view, so its normal click and long-click
            // handling still run.
            return false;
        }
    }

    /**
     * longPressing is set before handleKeyPress so that the thread it starts keeps looping.
     * Returning true consumes the long click, so no extra click fires when the finger lifts.
     */
    class PannelLongClickListener implements OnLongClickListener {
        public boolean onLongClick(View v) {
            PannelFragment.this.longPressing = true;
            PannelFragment.this.handleKeyPress(v);
            return true;
        }
    }

    /**
     * Set-top box pages. Plain "BOX" and "PAIRBOX" have three pages: power, volume and channel;
     * digits, OK and turn; navigation. "BESTV" and "BESTVPAIRBOX" have two pages, with navigation,
     * home and volume on the first page and star and jing keys beside the digits.
     */
    private class BoxPagerAdapter extends PagerAdapter {
        private Button boxPowerButton;
        private Button boxTurnButton;
        private Button boxMenuButton;
        private Button boxBackButton;
        private Button boxOutButton;
        private Button boxOkButton;
        private Button boxOk2Button;
        private Button boxUpButton;
        private Button boxDownButton;
        private Button boxLeftButton;
        private Button boxRightButton;
        private Button boxTvButton;
        private Button boxMuteButton;
        private Button boxVolAddButton;
        private Button boxVolDownButton;
        private Button boxChDownButton;
        private Button boxChAddButton;
        private Button boxDigit1Button;
        private Button boxDigit2Button;
        private Button boxDigit3Button;
        private Button boxDigit4Button;
        private Button boxDigit5Button;
        private Button boxDigit6Button;
        private Button boxDigit7Button;
        private Button boxDigit8Button;
        private Button boxDigit9Button;
        private Button boxDigit0Button;
        private Button bestvStarButton;
        private Button bestvJingButton;
        private Button bestvHomeButton;
        private BoxTvController boxController;
        private String deviceVariant = "";
        public OnClickListener keyListener = new PannelFragment.BoxPagerAdapter.BoxClickListener();

        public BoxPagerAdapter() {
        }

        public BoxPagerAdapter(String type) {
            this.deviceVariant = type;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)PannelFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Object rv = null;
            if(position == 0) {
                // In this branch the TV button is bound but gets no key listener; its only click
                // handler comes from the BoxTvClickListener below.
                if(!this.deviceVariant.equals("BESTV") && !this.deviceVariant.equals("BESTVPAIRBOX")) {
                    rv = (ViewGroup)inflater.inflate(R.layout.box1, container, false);
                    this.boxPowerButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_power);
                    this.boxTvButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_tv);
                    this.boxMuteButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_mute);
                    this.boxVolAddButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_voladd);
                    this.boxVolDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_voldesc);
                    this.boxChDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_chdesc);
                    this.boxChAddButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_chadd);
                    this.boxPowerButton.setOnClickListener(this.keyListener);
                    this.boxMuteButton.setOnClickListener(this.keyListener);
                    this.boxVolAddButton.setOnClickListener(this.keyListener);
                    this.boxVolDownButton.setOnClickListener(this.keyListener);
                    this.boxChDownButton.setOnClickListener(this.keyListener);
                    this.boxChAddButton.setOnClickListener(this.keyListener);
                    this.boxPowerButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxMuteButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxVolAddButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxVolDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxChDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxChAddButton.setOnTouchListener(PannelFragment.this.touchListener);
                } else {
                    // The BESTV first page also carries the navigation keys that the other
                    // variants keep on page 2.
                    rv = (ViewGroup)inflater.inflate(R.layout.bestvbox1, container, false);
                    this.boxPowerButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_power);
                    this.boxTvButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_tv);
                    this.boxOk2Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_ok2);
                    this.boxUpButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_up);
                    this.boxDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_down);
                    this.boxLeftButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_left);
                    this.boxRightButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_right);
                    this.boxBackButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_back);
                    this.bestvHomeButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_bestv_home);
                    this.boxVolAddButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_voladd);
                    this.boxVolDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_voldesc);
                    this.boxPowerButton.setOnClickListener(this.keyListener);
                    // A view holds one click listener, so this key listener on the TV button is
                    // replaced a few lines below by the BoxTvClickListener.
                    this.boxTvButton.setOnClickListener(this.keyListener);
                    this.boxOk2Button.setOnClickListener(this.keyListener);
                    this.boxUpButton.setOnClickListener(this.keyListener);
                    this.boxDownButton.setOnClickListener(this.keyListener);
                    this.boxLeftButton.setOnClickListener(this.keyListener);
                    this.boxRightButton.setOnClickListener(this.keyListener);
                    this.boxBackButton.setOnClickListener(this.keyListener);
                    this.bestvHomeButton.setOnClickListener(this.keyListener);
                    this.boxVolAddButton.setOnClickListener(this.keyListener);
                    this.boxVolDownButton.setOnClickListener(this.keyListener);
                    this.boxPowerButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxTvButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxOk2Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxUpButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxLeftButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxRightButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxBackButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.bestvHomeButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxVolAddButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxVolDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                }

                // A new controller is made each time page 0 is instantiated, and the TV button's
                // clicks go to it rather than to the key path. The pair variants hide that button
                // but keep its space.
                this.boxController = new BoxTvController(PannelFragment.this.getActivity(), PannelFragment.this.deviceId);
                this.boxTvButton.setOnClickListener(new PannelFragment.BoxPagerAdapter.BoxTvClickListener());
                if(this.deviceVariant.equals("PAIRBOX") || this.deviceVariant.equals("BESTVPAIRBOX")) {
                    this.boxTvButton.setVisibility(View.INVISIBLE);
                }

                container.addView((View)rv);
            } else if(position == 1) {
                if(!this.deviceVariant.equals("BESTV") && !this.deviceVariant.equals("BESTVPAIRBOX")) {
                    rv = (ViewGroup)inflater.inflate(R.layout.box2, container, false);
                    this.boxDigit1Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_1);
                    this.boxDigit2Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_2);
                    this.boxDigit3Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_3);
                    this.boxDigit4Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_4);
                    this.boxDigit5Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_5);
                    this.boxDigit6Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_6);
                    this.boxDigit7Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_7);
                    this.boxDigit8Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_8);
                    this.boxDigit9Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_9);
                    this.boxDigit0Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_0);
                    this.boxOkButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_ok);
                    this.boxTurnButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_turn);
                    this.boxDigit1Button.setOnClickListener(this.keyListener);
                    this.boxDigit2Button.setOnClickListener(this.keyListener);
                    this.boxDigit3Button.setOnClickListener(this.keyListener);
                    this.boxDigit4Button.setOnClickListener(this.keyListener);
                    this.boxDigit5Button.setOnClickListener(this.keyListener);
                    this.boxDigit6Button.setOnClickListener(this.keyListener);
                    this.boxDigit7Button.setOnClickListener(this.keyListener);
                    this.boxDigit8Button.setOnClickListener(this.keyListener);
                    this.boxDigit9Button.setOnClickListener(this.keyListener);
                    this.boxDigit0Button.setOnClickListener(this.keyListener);
                    this.boxOkButton.setOnClickListener(this.keyListener);
                    this.boxTurnButton.setOnClickListener(this.keyListener);
                    this.boxDigit1Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit2Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit3Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit4Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit5Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit6Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit7Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit8Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit9Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit0Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxOkButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxTurnButton.setOnTouchListener(PannelFragment.this.touchListener);
                } else {
                    rv = (ViewGroup)inflater.inflate(R.layout.bestvbox2, container, false);
                    this.boxDigit1Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_1);
                    this.boxDigit2Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_2);
                    this.boxDigit3Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_3);
                    this.boxDigit4Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_4);
                    this.boxDigit5Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_5);
                    this.boxDigit6Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_6);
                    this.boxDigit7Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_7);
                    this.boxDigit8Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_8);
                    this.boxDigit9Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_9);
                    this.boxDigit0Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_0);
                    this.bestvStarButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_bestv_star);
                    this.bestvJingButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_bestv_jing);
                    this.boxDigit1Button.setOnClickListener(this.keyListener);
                    this.boxDigit2Button.setOnClickListener(this.keyListener);
                    this.boxDigit3Button.setOnClickListener(this.keyListener);
                    this.boxDigit4Button.setOnClickListener(this.keyListener);
                    this.boxDigit5Button.setOnClickListener(this.keyListener);
                    this.boxDigit6Button.setOnClickListener(this.keyListener);
                    this.boxDigit7Button.setOnClickListener(this.keyListener);
                    this.boxDigit8Button.setOnClickListener(this.keyListener);
                    this.boxDigit9Button.setOnClickListener(this.keyListener);
                    this.boxDigit0Button.setOnClickListener(this.keyListener);
                    this.bestvStarButton.setOnClickListener(this.keyListener);
                    this.bestvJingButton.setOnClickListener(this.keyListener);
                    this.boxDigit1Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit2Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit3Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit4Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit5Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit6Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit7Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit8Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit9Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.boxDigit0Button.setOnTouchListener(PannelFragment.this.touchListener);
                    this.bestvStarButton.setOnTouchListener(PannelFragment.this.touchListener);
                    this.bestvJingButton.setOnTouchListener(PannelFragment.this.touchListener);
                }

                container.addView((View)rv);
            } else if(position == 2) {
                rv = (ViewGroup)inflater.inflate(R.layout.box3, container, false);
                this.boxMenuButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_menu);
                this.boxOk2Button = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_ok2);
                this.boxUpButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_up);
                this.boxDownButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_down);
                this.boxLeftButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_left);
                this.boxRightButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_right);
                this.boxOutButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_out);
                this.boxBackButton = (Button)((ViewGroup)rv).findViewById(R.id.btn_box_back);
                this.boxMenuButton.setOnClickListener(this.keyListener);
                this.boxOk2Button.setOnClickListener(this.keyListener);
                this.boxUpButton.setOnClickListener(this.keyListener);
                this.boxDownButton.setOnClickListener(this.keyListener);
                this.boxLeftButton.setOnClickListener(this.keyListener);
                this.boxRightButton.setOnClickListener(this.keyListener);
                this.boxOutButton.setOnClickListener(this.keyListener);
                this.boxBackButton.setOnClickListener(this.keyListener);
                this.boxMenuButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxOk2Button.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxUpButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxDownButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxLeftButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxRightButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxOutButton.setOnTouchListener(PannelFragment.this.touchListener);
                this.boxBackButton.setOnTouchListener(PannelFragment.this.touchListener);
                container.addView((View)rv);
            }

            return rv;
        }

        /**
         * Every removed page releases the controller that page 0 created most recently, whichever
         * page is being removed.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            this.boxController.release();
        }

        public int getCount() {
            // BESTV variants return 2 and all other variants return 3; updatePannelButtons matches
            // this by treating page 1 as the last BESTV page.
            return !this.deviceVariant.equals("BESTVPAIRBOX") && !this.deviceVariant.equals("BESTV")?3:2;
        }

        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Hands the TV button to BoxTvController.onTvClick; no key code is parsed or sent from
         * here.
         */
        class BoxTvClickListener implements OnClickListener {
            public void onClick(View v) {
                BoxPagerAdapter.this.boxController.onTvClick();
            }
        }

        /**
         * Logs a "usebox" analytics event with the key name when enabled, then uses the shared
         * send path.
         */
        class BoxClickListener implements OnClickListener {
            public void onClick(View v) {
                if(GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap();
                    map.put("key", ViewKeyUtil.getKeyName(v));
                    MobclickAgent.onEvent(PannelFragment.this.getActivity(), "usebox", map);
                }

                PannelFragment.this.handleKeyPress(v);
            }
        }
    }

    /**
     * Single AC page with seven keys and three text views for temperature, mode and speed. Its
     * Airstatus field is the page's copy of the state, loaded from the database or the remote,
     * shown on screen and saved back under deviceId.
     */
    private class AcPagerAdapter extends PagerAdapter {
        private Button acPowerButton;
        private Button acWindButton;
        private Button acAutoWindButton;
        private Button acModeButton;
        private Button acTmpAddButton;
        private Button acTmpDownButton;
        private Button acSpeedButton;
        private TextView acTempText = null;
        private TextView acModeText = null;
        private TextView acSpeedText = null;
        /**
         * Replaced by the database row when one exists, and otherwise filled from the remote by
         * syncRemote.
         */
        private Airstatus status = new Airstatus();
        public OnClickListener keyListener = new PannelFragment.AcPagerAdapter.AcClickListener();

        /**
         * Turns stored codes into display text: modes a, r, d, w and h, and speeds 0 to 3, each
         * from string resources except 3, which uses a literal label. Any other code, including a
         * blank temperature-less value, gives an empty string.
         */
        private String toLabel(String s) {
            return s.equals("a")?PannelFragment.this.getString(R.string.auto):(s.equals("r")?PannelFragment.this.getString(R.string.cold):(s.equals("d")?PannelFragment.this.getString(R.string.dry):(s.equals("w")?PannelFragment.this.getString(R.string.fan):(s.equals("h")?PannelFragment.this.getString(R.string.warm):(s.equals("2")?PannelFragment.this.getString(R.string.high):(s.equals("1")?PannelFragment.this.getString(R.string.middle):(s.equals("0")?PannelFragment.this.getString(R.string.low):(s.equals("3")?"高":""))))))));
        }

        /**
         * Needs the text views bound by instantiateItem, and does nothing for a null status. A
         * status that is off, or whose power field is null, shows three single spaces so the
         * fields look empty.
         */
        private final void showStatus(Airstatus status) {
            Airstatus showTemp = new Airstatus();
            if(status != null) {
                if(status.onoff != null && !status.onoff.equals("off")) {
                    // labels go into a copy so the stored status keeps its raw codes
                    showTemp.temperature = status.temperature;
                    showTemp.mode = this.toLabel(status.mode);
                    showTemp.speed = this.toLabel(status.speed);
                    status = showTemp;
                } else {
                    showTemp.temperature = " ";
                    showTemp.mode = " ";
                    showTemp.speed = " ";
                    status = showTemp;
                }

                this.acTempText.setText(status.temperature);
                this.acModeText.setText(status.mode);
                this.acSpeedText.setText(status.speed);
            }
        }

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)PannelFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup rv = (ViewGroup)inflater.inflate(R.layout.ac, container, false);
            this.acPowerButton = (Button)rv.findViewById(R.id.btn_ac_power);
            this.acWindButton = (Button)rv.findViewById(R.id.btn_ac_wind);
            this.acAutoWindButton = (Button)rv.findViewById(R.id.btn_ac_autowind);
            this.acModeButton = (Button)rv.findViewById(R.id.btn_ac_mode);
            this.acTmpAddButton = (Button)rv.findViewById(R.id.btn_ac_tmpadd);
            this.acTmpDownButton = (Button)rv.findViewById(R.id.btn_ac_tmpdesc);
            this.acSpeedButton = (Button)rv.findViewById(R.id.btn_ac_speed);
            this.acTempText = (TextView)rv.findViewById(R.id.tv_ac_tmp);
            this.acModeText = (TextView)rv.findViewById(R.id.tv_ac_mode);
            this.acSpeedText = (TextView)rv.findViewById(R.id.tv_ac_speed);
            this.acPowerButton.setOnClickListener(this.keyListener);
            this.acWindButton.setOnClickListener(this.keyListener);
            this.acAutoWindButton.setOnClickListener(this.keyListener);
            this.acModeButton.setOnClickListener(this.keyListener);
            this.acTmpAddButton.setOnClickListener(this.keyListener);
            this.acTmpDownButton.setOnClickListener(this.keyListener);
            this.acSpeedButton.setOnClickListener(this.keyListener);
            this.loadStatus();
            container.addView(rv);
            return rv;
        }

        /**
         * Action 1 copies the remote's AC state into the page status, shows it and saves it when
         * deviceId is positive. Action 2 pushes the page status into the remote. Any other action
         * resets the page status to off, 25, "r" and zeros. Key -1 uses the remote's current
         * state; any other key uses the state the remote predicts after that key. Without a
         * remote, or with no state returned, nothing changes.
         */
        final void syncRemote(int action, short key) {
            if(PannelFragment.this.remote != null) {
                AirRemoteStatus as = null;
                if(key == -1) {
                    as = PannelFragment.this.remote.getAirStatus();
                } else {
                    as = PannelFragment.this.remote.getAirNextStatusMulti(key);
                }

                if(as != null) {
                    if(action == 1) {
                        this.status.uid = PannelFragment.this.deviceId;
                        this.status.onoff = as.powerStatus;
                        this.status.temperature = as.airTemperature;
                        this.status.mode = as.airMode;
                        this.status.swing = as.airSwing;
                        this.status.speed = as.windySpeed;
                        this.status.direction = as.swingPosition;
                        this.showStatus(this.status);
                        if(PannelFragment.this.deviceId > 0) {
                            this.saveStatus(this.status);
                        }
                    } else if(action == 2) {
                        as.powerStatus = this.status.onoff;
                        as.airTemperature = this.status.temperature;
                        as.airMode = this.status.mode;
                        as.airSwing = this.status.swing;
                        as.windySpeed = this.status.speed;
                        as.swingPosition = this.status.direction;
                        PannelFragment.this.remote.setAirStatus(as);
                    } else {
                        this.status.uid = PannelFragment.this.deviceId;
                        this.status.onoff = "off";
                        this.status.temperature = "25";
                        this.status.mode = "r";
                        this.status.swing = "0";
                        this.status.speed = "0";
                        this.status.direction = "0";
                    }
                }
            }

        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public int getCount() {
            return 1;
        }

        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Writes one row per uid: an existing row for the uid is updated, and otherwise a new one
         * is inserted. A uid of 0 or less is never written, and database errors are printed
         * instead of thrown.
         */
        final void saveStatus(Airstatus status) {
            if(status.uid > 0) {
                ArrayList list = new ArrayList();
                list.add(status);

                try {
                    List<Base> existing = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(status.uid)}, null, null);
                    if(existing != null && existing.size() > 0) {
                        SqlHelper.updateDb(list);
                    } else {
                        SqlHelper.insertToDb(list);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        /**
         * The stored row wins over the remote's state. On the first load with a real device id,
         * the stored state is pushed into the remote (action 2) and read back (action 1), so the
         * remote starts from what the database held and the screen shows what the remote then
         * reports.
         */
        public void loadStatus() {
            List<Base> dbStates = null;
            if(PannelFragment.this.deviceId > 0) {
                dbStates = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(PannelFragment.this.deviceId)}, null, null);
            }

            if(dbStates != null && dbStates.size() > 0) {
                this.status = (Airstatus)dbStates.get(0);
            } else {
                this.syncRemote(1, (short)-1);
            }

            this.showStatus(this.status);
            if(PannelFragment.this.firstLoad && PannelFragment.this.deviceId > 0) {
                this.syncRemote(2, (short)-1);
                PannelFragment.this.firstLoad = false;
                this.syncRemote(1, (short)-1);
            }

        }

        /**
         * Ignores clicks while another key is in progress. With audioswitch on, it sends the key
         * through the remote. With it off, it steps the AC state with sendIrCommand and shows and
         * saves the result.
         */
        class AcClickListener implements OnClickListener {
            public void onClick(View v) {
                if(!PannelFragment.this.sending) {
                    PannelFragment.this.sending = true;
                    if(ContextWrap.getSettings().audioswitch) {
                        FeedbackSound.play();
                        String key = ViewKeyUtil.getKeyCode(v);
                        if(GlobalVar.useUmeng) {
                            HashMap<String, String> map = new HashMap();
                            map.put("key", ViewKeyUtil.getKeyName(v));
                            MobclickAgent.onEvent(PannelFragment.this.getActivity(), "useac", map);
                        }

                        if(key.equals("")) {
                            key = "-1";
                        }

                        short keyCode = (short)Integer.parseInt(key, 16);
                        if(keyCode != -1) {
                            PannelFragment.this.keyCode = keyCode;
                            if(!PannelFragment.this.keyRepeating) {
                                PannelFragment.this.keyRepeating = true;
                                // The predicted state is shown before the thread sends the key, so
                                // the display changes with the press. This only happens when no
                                // repetition is already running.
                                AcPagerAdapter.this.syncRemote(1, PannelFragment.this.keyCode);
                                Thread keyThread = new Thread(PannelFragment.this.repeatTask);
                                keyThread.start();
                            }
                        }
                    } else {
                        // Here the key string goes to sendIrCommand as decimal text, and the
                        // updated static airStatus is then copied field by field into the page
                        // status.
                        String key = ViewKeyUtil.getKeyCode(v);
                        PannelFragment.this.onKeyIdle();
                        DialogHelper.getActivityName(PannelFragment.this.getActivity());
                        PannelFragment.this.sendIrCommand(key, PannelFragment.this.getActivity());
                        AcPagerAdapter.this.status.uid = PannelFragment.this.deviceId;
                        AcPagerAdapter.this.status.onoff = PannelFragment.airStatus.powerStatus;
                        AcPagerAdapter.this.status.temperature = PannelFragment.airStatus.airTemperature;
                        AcPagerAdapter.this.status.mode = PannelFragment.airStatus.airMode;
                        AcPagerAdapter.this.status.swing = PannelFragment.airStatus.airSwing;
                        AcPagerAdapter.this.status.speed = PannelFragment.airStatus.windySpeed;
                        AcPagerAdapter.this.status.direction = PannelFragment.airStatus.swingPosition;
                        AcPagerAdapter.this.showStatus(AcPagerAdapter.this.status);
                        if(PannelFragment.this.deviceId > 0) {
                            AcPagerAdapter.this.saveStatus(AcPagerAdapter.this.status);
                        }

                        PannelFragment.this.sending = false;
                    }
                }
            }
        }
    }

    /**
     * The down arrow moves to the next page and the up arrow to the previous one; ViewPager clamps
     * requests outside its page range, so an extra press at either end is harmless.
     */
    class PageSwitchListener implements OnClickListener {
        public void onClick(View v) {
            if(v == PannelFragment.this.downButton) {
                PannelFragment.this.viewPager.setCurrentItem(PannelFragment.this.viewPager.getCurrentItem() + 1);
            } else {
                PannelFragment.this.viewPager.setCurrentItem(PannelFragment.this.viewPager.getCurrentItem() - 1);
            }

        }
    }
}
