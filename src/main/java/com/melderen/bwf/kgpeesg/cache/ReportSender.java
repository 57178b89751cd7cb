/*
 * Builds report bodies and sends them through the NetClient that CrashHandler supplies.
 * buildJsonPayload produces a JSON string holding the event type, the current time and a
 * preview-dependent field. postReport picks an endpoint from a Mode target, scales the timeout for
 * previews and reports success only on HTTP 200.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.util.Pair;

import com.melderen.bwf.kgpeesg.CrashHandler;
import com.crashsdk.client.core.user.NetClient;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import strings.codec.StringDecryptor;

public final class ReportSender {
    /**
     * Public and mutable. Both timeout helpers read it at call time, so changing it changes every
     * later request.
     */
    public static int baseTimeoutMs = 1_500;
    private static int retryCount = 3;

    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";

    public static int getDefaultTimeout() {
        // With the default 1500 this is 1500*2+500 = 3500 ms.
        return baseTimeoutMs * 2 + 500;
    }

    private static int getTimeoutMs(boolean isTest) {
        // Preview requests wait three times longer: 1500 ms normally, 4500 ms for previews.
        int timeout = baseTimeoutMs;
        if (isTest) {
            timeout *= 3;
        }
        return timeout;
    }

    public static String buildJsonPayload(String eventType, boolean preview) {
        // Stays "" if any put throws JSONException.
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringDecryptor.decode(""), StringDecryptor.decode(""));
            obj.put(StringDecryptor.decode(""), eventType);
            // Milliseconds since the epoch, taken when the payload is built.
            long now = System.currentTimeMillis();
            obj.put(StringDecryptor.decode(""), now);
            // The preview flag chooses which decoded key and value are written.
            if (preview) {
                obj.put(StringDecryptor.decode(""), StringDecryptor.decode(""));
            } else {
                obj.put(StringDecryptor.decode(""), StringDecryptor.decode(""));
            }
            result = obj.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * An unsupported encoding name throws inside the try, and the method then returns "".
     */
    public static String buildQueryString(Map<String, String> values, String encoding) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            // An empty map skips the loop, so deleteCharAt never runs on an empty builder.
            if (!values.isEmpty()) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    sb.append(entry.getKey()).append(StringDecryptor.decode(""));
                    String value = entry.getValue();
                    // Null values are encoded as empty strings.
                    if (value == null) value = "";
                    sb.append(URLEncoder.encode(value, encoding));
                    sb.append(StringDecryptor.decode(""));
                }
                // Removes the last character, which is the final character appended after the last
                // value.
                sb.deleteCharAt(sb.length() - 1);
            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean postReport(String payload, int target, boolean preview) {
        boolean success = false;
        // Null or empty payloads return false without touching the network.
        if (payload != null && !payload.equals("")) {
            String endpoint;
            switch (target) {
                case Mode.MODE_FIRST:
                    endpoint = StringDecryptor.decode("");
                    break;
                case Mode.MODE_SECOND:
                    endpoint = StringDecryptor.decode("");
                    break;
                // Any target other than the two Mode values falls back to a third endpoint.
                default:
                    endpoint = StringDecryptor.decode("");
                    break;
            }
            int timeout = getTimeoutMs(preview);
            try {
                // A null client leaves success false.
                NetClient client = CrashHandler.getNetClient();
                if (client != null) {
                    Pair result = client.post(endpoint, payload, timeout);
                    if (result != null) {
                        // Only exactly 200 counts. Other codes, a null pair, or a first element
                        // that is not an Integer (caught below) all give false.
                        if ((int)result.first == HttpURLConnection.HTTP_OK) {
                           success = true;
                        } else {
                           StringBuilder sb = new StringBuilder();
                           sb.append(StringDecryptor.decode("")).append(result.first).append(StringDecryptor.decode("")).append(result.second);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    private static String getPrimaryEndpoint() {
        return StringDecryptor.decode("");
    }

    private static String getFallbackEndpoint() {
        return StringDecryptor.decode("");
    }
}
