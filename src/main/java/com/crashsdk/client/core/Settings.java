package com.crashsdk.client.core;

public final class Settings {
    // Set by the app; ThreadDumper reads logcat only when it is true.
    public static boolean logcatEnabled = false;

    private Settings() {}
}
