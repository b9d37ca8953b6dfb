package com.hojy.hremotelib;

import com.sound.infrared.wave.pcm.emitter.AudioIrTransmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the hremotelib IR code engine (an outside library no registry serves): a set
 * of remotes that all send each key. Only protocol "upd6121g" (NEC) can be encoded; the custom
 * code is the number at the end of the code library name (e.g. "remote_tv_17" -> 17). Frames go
 * out through the audio emitter as sample counts at 44.1 kHz, silence and carrier in turn.
 * AC keys 0x100-0x106 also move the AC status.
 */
public class MultiRemote {
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");
    private static final String[] MODES = {"r", "h", "a", "d", "w"};

    private final List<Remote> remotes = new ArrayList<Remote>();
    private final AudioIrTransmitter transmitter = new AudioIrTransmitter();
    private AirRemoteStatus airStatus = new AirRemoteStatus("off", "r", "25", "0", "0", "0");

    public void addRemote(int did, String codelib, String protocol, int cinterval) throws Exception {
        if (!"upd6121g".equals(protocol)) {
            throw new Exception("cannot encode protocol " + protocol);
        }
        Matcher m = TRAILING_NUMBER.matcher(codelib == null ? "" : codelib);
        if (!m.find() || Integer.parseInt(m.group(1)) > 255) {
            throw new Exception("no 8-bit custom code in code library " + codelib);
        }
        this.remotes.add(new Remote(did, codelib, protocol, cinterval, Integer.parseInt(m.group(1))));
    }

    public void processKey(short key) {
        this.airStatus = getAirNextStatusMulti(key);
        for (Remote r : new ArrayList<Remote>(this.remotes)) {
            this.transmitter.transmit(necFrame(r.customCode, key & 0xFF, r.cinterval));
        }
    }

    /** NEC frame in microseconds (mark, space, ...), as sample counts after a 260-sample lead. */
    private static int[] necFrame(int custom, int data, int gap) {
        int[] bytes = {custom, ~custom & 0xFF, data, ~data & 0xFF};
        int[] us = new int[68];
        us[0] = 9000;
        us[1] = 4500;
        for (int i = 0; i < 32; i++) {
            us[2 + 2 * i] = 560;
            us[3 + 2 * i] = ((bytes[i / 8] >> (i % 8)) & 1) == 1 ? 1690 : 560;
        }
        us[66] = 560;
        us[67] = gap;
        int[] samples = new int[us.length + 1];
        samples[0] = 260;
        for (int i = 0; i < us.length; i++) {
            samples[i + 1] = Math.round(44100F * us[i] / 1000000F);
        }
        return samples;
    }

    public AirRemoteStatus getAirStatus() {
        return this.airStatus;
    }

    public void setAirStatus(AirRemoteStatus status) {
        this.airStatus = status;
    }

    public AirRemoteStatus getAirNextStatusMulti(short key) {
        AirRemoteStatus s = this.airStatus;
        AirRemoteStatus n = new AirRemoteStatus(s.powerStatus, s.airMode, s.airTemperature, s.windySpeed, s.airSwing, s.swingPosition);
        switch (key) {
            case 0x100:
                n.setPower("on".equals(s.powerStatus) ? "off" : "on");
                break;
            case 0x101:
                int mode = 0;
                while (mode < MODES.length && !MODES[mode].equals(s.airMode)) {
                    mode++;
                }
                n.airMode = MODES[(mode + 1) % MODES.length];
                break;
            case 0x102:
                n.setTemperature(String.valueOf(Math.min(30, temperature(s) + 1)));
                break;
            case 0x103:
                n.setTemperature(String.valueOf(Math.max(16, temperature(s) - 1)));
                break;
            case 0x104:
                n.setSpeed(String.valueOf((Integer.parseInt(s.windySpeed) + 1) % 4));
                break;
            case 0x105:
                n.setSwing(String.valueOf((Integer.parseInt(s.airSwing) + 1) % 2));
                break;
            case 0x106:
                n.setPosition(String.valueOf((Integer.parseInt(s.swingPosition) + 1) % 2));
                break;
        }
        return n;
    }

    /** An empty temperature (auto and dry modes) starts from 25, as the panel does. */
    private static int temperature(AirRemoteStatus s) {
        return s.airTemperature == null || s.airTemperature.equals("") ? 25 : Integer.parseInt(s.airTemperature);
    }

    public void release() {
        this.remotes.clear();
    }

    public String toString() {
        return "MultiRemote{" + this.remotes + "}";
    }

    private static class Remote {
        final int did;
        final String codelib;
        final String protocol;
        final int cinterval;
        final int customCode;

        Remote(int did, String codelib, String protocol, int cinterval, int customCode) {
            this.did = did;
            this.codelib = codelib;
            this.protocol = protocol;
            this.cinterval = cinterval;
            this.customCode = customCode;
        }

        public String toString() {
            return "did=" + did + " codelib=" + codelib + " protocol=" + protocol + " cinterval=" + cinterval;
        }
    }
}
