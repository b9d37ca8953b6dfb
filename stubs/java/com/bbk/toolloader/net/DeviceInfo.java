/*
 * Replacement of the outside network kit com.bbk.toolloader.net (not served by any registry):
 * the device and app details sent with each request, read from the device; "" where the device
 * will not tell (no permission, no SIM, no network).
 */
package com.bbk.toolloader.net;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceInfo {
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Reads everything afresh on each call, so each call gets its own instance.
     */
    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public String getVersionCode() {
        try {
            return String.valueOf(this.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The store the app came through: the installing package, or with fromId true the package
     * that started the install.
     */
    public String getChannel(boolean fromId) {
        try {
            PackageManager pm = this.context.getPackageManager();
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo info = pm.getInstallSourceInfo(getPackageName());
                return plain(fromId ? info.getInitiatingPackageName() : info.getInstallingPackageName());
            }
            return plain(pm.getInstallerPackageName(getPackageName()));
        } catch (Exception e) {
            return "";
        }
    }

    public String getPackageName() {
        return this.context.getPackageName();
    }

    /** The kind of the active network, e.g. "WIFI" or "MOBILE". */
    public String getNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null ? "" : plain(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    public String getImei() {
        try {
            return plain(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's Android ID. */
    public String getGuId() {
        return plain(Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getImsi() {
        try {
            return plain(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's operator, MCC and MNC. */
    public String getCarrierId() {
        try {
            return plain(telephony().getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return plain(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public String getDevice() {
        return plain(Build.DEVICE);
    }

    public String getBrand() {
        return plain(Build.BRAND);
    }

    public String getModel() {
        return plain(Build.MODEL);
    }

    public String getAsdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The MD5 (lower-case hex) of the app's signing certificate; throws when the package manager
     * gives none.
     */
    public String getSignMd5Str() throws Exception {
        Signature[] signatures = this.context.getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        StringBuilder hex = new StringBuilder();

        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }

        return hex.toString();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String plain(String value) {
        return value == null ? "" : value;
    }
}
