package com.melderen.bwf.kgpeesg.cache;

import android.content.Context;

public final class ChannelInfo {
    // The app's distribution channel: the package name of the app that installed it, "" when there is none.
    public static String getChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
