/*
 * Posts a string body over HttpURLConnection as the NetClient implementation and hands back the
 * status code paired with the response text. post writes the whole body, then drains the response
 * through readStreamToString. An IOException anywhere yields null instead of a pair.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.util.Pair;

import com.crashsdk.client.core.user.NetClient;

import strings.codec.StringDecryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostClient implements NetClient {
    /**
     * Reads 1 KB chunks until end of stream and decodes them with the platform default charset. A
     * failed read returns "".
     */
    private static String readStreamToString(InputStream in) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        String s = "";
        try {
            while ((length = in.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            s = new String(result.toByteArray());
            in.close();
            result.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
    @Override
    public final Pair post(String urlSpec, String content, int timeoutMs) {
        Pair result = null;
        try {
            long t0 = System.nanoTime();
            // Encoded with the default charset. Its byte count, not the string length, is sent as
            // the second header value, so the two agree for multi-byte text.
            byte[] data = content.getBytes();
            URL url = new URL(urlSpec);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(StringDecryptor.decode(""));
            conn.setDoOutput(true);
            conn.setRequestProperty(StringDecryptor.decode(""), StringDecryptor.decode(""));
            conn.setRequestProperty(StringDecryptor.decode(""), String.valueOf(data.length));
            conn.getOutputStream().write(data);

            // The body is read before the code is requested. For error statuses HttpURLConnection
            // throws here, so callers get null rather than a non-200 pair.
            String responseContent = readStreamToString(conn.getInputStream());
            int responseCode = conn.getResponseCode();
            result = new Pair<>(responseCode, responseContent);
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecryptor.decode("")).append(responseCode);
            sb.append(StringDecryptor.decode(""));
            sb.append(responseContent);
            // Converts elapsed nanoseconds to milliseconds, e.g. 2,500,000,000 ns gives 2500.
            long tMs = (System.nanoTime() - t0) / 1_000_000L;
            sb = new StringBuilder();
            sb.append(StringDecryptor.decode("")).append(tMs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
