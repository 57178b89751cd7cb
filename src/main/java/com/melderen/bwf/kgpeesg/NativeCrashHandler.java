package com.melderen.bwf.kgpeesg;

import android.content.Context;
import android.os.SystemProperties;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// The native library is not among the sources: these read in Java what it reads.
public final class NativeCrashHandler {
    // Build field names and the system properties that Build takes them from.
    private static final String[][] BUILD_PROPERTIES = {
        {"ID", "ro.build.id"},
        {"DISPLAY", "ro.build.display.id"},
        {"PRODUCT", "ro.product.name"},
        {"DEVICE", "ro.product.device"},
        {"BOARD", "ro.product.board"},
        {"MANUFACTURER", "ro.product.manufacturer"},
        {"BRAND", "ro.product.brand"},
        {"MODEL", "ro.product.model"},
        {"BOOTLOADER", "ro.bootloader"},
        {"HARDWARE", "ro.hardware"},
        {"TYPE", "ro.build.type"},
        {"TAGS", "ro.build.tags"},
        {"FINGERPRINT", "ro.build.fingerprint"},
        {"HOST", "ro.build.host"},
        {"USER", "ro.build.user"},
    };

    private NativeCrashHandler() {}

    // Returns the path of an su file in a folder of PATH, "" when there is none.
    public static String isRoot(Context context, String unused) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File su = new File(dir, "su");
                if (su.exists()) {
                    return su.getPath();
                }
            }
        }
        return "";
    }

    public static String collectJniDeviceInfo(Context context, String unused) {
        JSONObject json = new JSONObject();
        try {
            for (String[] field : BUILD_PROPERTIES) {
                json.put(field[0], SystemProperties.get(field[1]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
