/*
 * Classifies the device's active network as none, Wi-Fi or mobile using ConnectivityManager.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import strings.codec.StringDecryptor;

public final class NetworkType {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    /**
     * Mobile is 3, not 2, so callers should compare against the constants rather than assume
     * consecutive numbers.
     */
    public static final int MOBILE = 3;

    /**
     * Returns NONE when the service lookup yields null, when no network is active, when the active
     * one is unavailable, or when its type is neither Wi-Fi nor mobile (e.g. Ethernet).
     */
    private static int getNetworkType(Context context) {
        int result = NONE;
        
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(StringDecryptor.decode(""));
        if (conn == null) {
            result = NONE;
        } else {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    result = WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    result = MOBILE;
                }
            }
        }
        
        return result;
    }
}
