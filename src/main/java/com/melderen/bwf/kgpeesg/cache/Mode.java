package com.melderen.bwf.kgpeesg.cache;

// Report targets, passed to ReportSender.postReport as plain ints.
public final class Mode {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private static final int[] VALUES = {MODE_FIRST, MODE_SECOND};

    private Mode() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
