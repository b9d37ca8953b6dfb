/*
 * Replacement of the outside network kit com.bbk.toolloader.net (not served by any registry):
 * posts a form to a server with HttpURLConnection.
 */
package com.bbk.toolloader.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetRequestUtil {
    private static final int TIMEOUT_MS = 10000;

    private NetRequestUtil() {
    }

    /**
     * Holds no state, so each call gets its own instance.
     */
    public static NetRequestUtil getInstance(Context context) {
        return new NetRequestUtil();
    }

    /**
     * Posts params as an application/x-www-form-urlencoded form (UTF-8, a null value sent empty)
     * and waits for the answer; callers are on a worker thread. Calls onSuccess(body) on HTTP 200,
     * onFailure(message) on a network error or any other status.
     */
    public void postRequest(String url, Map<String, String> params, RequestCallback callback) {
        String body = null;
        String error = null;
        HttpURLConnection connection = null;

        try {
            byte[] form = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                body = readAll(connection.getInputStream());
            } else {
                error = "HTTP " + status;
            }
        } catch (IOException e) {
            error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Called outside the try, so an exception of the callback is not taken for a failure.
        if (error == null) {
            callback.onSuccess(body);
        } else {
            callback.onFailure(error);
        }
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }

        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;

        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }

        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
