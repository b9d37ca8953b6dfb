/*
 * Fetches IR code data from a server, stores it in the database, keeps the latest result in static
 * fields and sends IR patterns. A request whose number is "-1" asks for a brand's code count; any
 * other number asks for one code set. fetchRemoteCodes works asynchronously: it returns at once,
 * then reports through the handler (message 0) and the callback. Sending goes either to the audio
 * sender or to the platform ConsumerIrManager, chosen by DeviceCapability.
 */
package com.sysatix.hremote.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.base.util.LogUtil;
import com.base.util.NetConnect;
import com.base.util.UrlBuilder;
import com.base.util.UrlCallback;
import com.bbk.toolloader.net.DeviceInfo;
import com.bbk.toolloader.net.NetRequestUtil;
import com.bbk.toolloader.net.RequestCallback;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteController {
    private static final String TAG = RemoteController.class.getSimpleName();

    /**
     * Shared with DialogHelper, which fills them from the cache through setLastResult.
     */
    public static JSONObject lastResult = null;
    public static int lastCount = 0;

    /**
     * Device identifiers are combined with the request's brand, type and number. If reading the
     * signature throws, that key is left out and the request still proceeds.
     */
    public static Map<String, String> buildRequestParams(Context context, String brand, String version, String number) {
        Map<String, String> params = new HashMap();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        params.put("versionCode", deviceInfo.getVersionCode());
        params.put("channelId", deviceInfo.getChannel(false));
        LogUtil.info("channelId", deviceInfo.getChannel(false));
        params.put("fromId", deviceInfo.getChannel(true));
        params.put("packageName", deviceInfo.getPackageName());
        params.put("network", deviceInfo.getNetwork());
        params.put("imei", deviceInfo.getImei());
        params.put("guId", deviceInfo.getGuId());
        params.put("imsi", deviceInfo.getImsi());
        params.put("carrierId", deviceInfo.getCarrierId());
        params.put("macAddress", deviceInfo.getMacAddress());
        params.put("device", deviceInfo.getDevice());
        params.put("brand", deviceInfo.getBrand());
        params.put("model", deviceInfo.getModel());
        params.put("asdk", deviceInfo.getAsdk());
        params.put("name", brand);
        params.put("type", version);
        params.put("number", number);

        try {
            params.put("signatureMd5", DeviceInfo.getInstance(context).getSignMd5Str());
        } catch (Exception e) {
            LogUtil.info(TAG, e.getMessage());
        }

        return params;
    }

    /**
     * The returned value is whatever lastResult held when the call began, not this request's
     * answer, which arrives later. The handler must not be null, because both outcomes send it a
     * message.
     */
    public static JSONObject fetchRemoteCodes(final Context context, final String brand, final String version, final String number, final Handler handler, final Handler.Callback callback) {
        NetConnect.getInstance(context).requestUrl(new UrlCallback() {

            @Override
            public void onUrlReady(String url) {
                String urlNew = UrlBuilder.build(url, "infraredCode", "get");
                LogUtil.info(TAG, "done :" + urlNew);
                Map<String, String> params = RemoteController.buildRequestParams(context, brand, version, number);
                Iterator<String> iterator = params.keySet().iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LogUtil.verbose(TAG, key + " " + params.get(key));
                }

                NetRequestUtil.getInstance(context).postRequest(urlNew, params, new RequestCallback() {

                    @Override
                    public void onSuccess(String response) {
                        Message message = null;
                        LogUtil.debug(TAG, "请求成功" + response);
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            int code = responseobj.getInt("ret");
                            String msg = responseobj.getString("msg");

                            // For a count request, message.obj is the previous lastResult, which
                            // this branch does not change.
                            if (number.equals("-1")) {
                                lastCount = responseobj.getInt("count");
                                LogUtil.debug(TAG, "" + lastCount);
                                message = new Message();
                                message.obj = lastResult;

                                BrandCodesCount bcc = new BrandCodesCount();
                                bcc.brand = brand;
                                bcc.count = lastCount;
                                BrandCodesCount.insertBrandCodesCount(bcc);

                            } else {
                                // getJSONObject throws when "result" is missing, so that case ends
                                // in the catch with a null message.
                                JSONObject result = responseobj.getJSONObject("result");
                                if (result != null) {
                                    lastResult = result;
                                    LogUtil.debug(TAG, result.toString());
                                    message = new Message();
                                    message.obj = result;

                                    AirCodes ac = new AirCodes();
                                    ac.rid = result.optString("rid");
                                    ac.jsonCode = result.toString();
                                    ac.brandName = brand;
                                    // Integer.valueOf throws for a non-numeric number; the generic
                                    // catch handles it, and by then lastResult is already updated
                                    // but nothing has been cached.
                                    ac.orderId = Integer.valueOf(number);
                                    // The result's "id" is stored as nextId, which DialogHelper
                                    // later puts into lastCount on a cache hit.
                                    ac.nextId = result.optInt("id");

                                    AirCodes.insertAirCodes(ac);
                                } else {
                                    LogUtil.debug(TAG, "result is null");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.debug(TAG, e.getMessage(), e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after every outcome, so the dialog's handler and the callback
                            // always hear back; the callback receives a null Message whenever
                            // parsing failed.
                            handler.sendEmptyMessage(0);

                            if (callback != null) {
                                callback.handleMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        LogUtil.info(TAG, "请求失败");
                        handler.sendEmptyMessage(0);
                        if (callback != null) {
                            // Failure also hands the callback a null Message rather than a Message
                            // with a null obj.
                            callback.handleMessage(null);
                        }
                    }
                });
            }
        });

        LogUtil.verbose("zd", "start request");

        return lastResult;
    }

    public static void setLastResult(JSONObject result, int count) {
        lastResult = result;
        lastCount = count;
    }

    public static boolean sendIr(Context context, String pattern) {
        if (DeviceCapability.useAudioEmitter(context)) {
            return sendViaSender(context, pattern);
        } else {
            return sendViaConsumerIr(context, pattern);
        }
    }

    /**
     * Splits on commas and trims each item, so "0, 40000, 10" gives [0, 40000, 10]. An empty or
     * non-numeric item, as in "1,,2", makes parseInt throw NumberFormatException to the caller.
     */
    public static int[] parseIntArray(String array) {
        String[] items = array.split(",");
        int[] intarray = new int[items.length];

        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                intarray[i] = Integer.parseInt(items[i].trim());
            }
        }

        return intarray;
    }

    private static boolean sendViaSender(Context context, String pattern) {
        return IrSender.getInstance(context).transmitPattern(pattern);
    }

    /**
     * TargetApi only silences lint about ConsumerIrManager needing KitKat; it adds no runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean sendViaConsumerIr(Context context, String pattern) {
        boolean result = false;
        int[] raw = RemoteController.parseIntArray(pattern);

        // Shorter patterns send nothing and return false. raw[0] is skipped, raw[1] is the carrier
        // frequency in Hz, and the rest are durations counted in carrier cycles.
        if (raw.length >= 3) {
            int pLen = raw.length - 1;
            int[] pattern2 = new int[pLen];
            System.arraycopy(raw, 2, pattern2, 0, raw.length - 2);
            int frequency = raw[1];
            // The array has one more slot than there are copied durations, and that last slot
            // repeats the final duration.
            pattern2[pLen - 1] = pattern2[pLen - 2];
            LogUtil.debug(TAG, pLen + "www");
            LogUtil.debug(TAG, pattern2.length + "sss");

            for (int j = 0; j < pattern2.length; ++j) {
                // Cycles become microseconds, as transmit expects: "0,40000,380,190" gives [9500,
                // 4750, 4750], since each cycle lasts 25 µs.
                pattern2[j] = (int) (1E6 / frequency * pattern2[j]);
                LogUtil.debug(TAG, "raw[" + j + "]:" + pattern2[j]);
            }

            try {
                // The IR service comes from the application context and the vibrator from the
                // caller's context. Any exception, including a missing service, leaves the result
                // false and skips the 50 ms vibration.
                ConsumerIrManager manager = (ConsumerIrManager) ContextWrap.getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
                manager.transmit(frequency, pattern2);
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50L);
                result = true;
            } catch (Exception e) {
                LogUtil.debug(TAG, "1:" + e);
            }
        }

        return result;
    }
}
