/*
 * Receives CLOSE_WRITE events for the watched location and forwards matching files to
 * AnrMonitor.sendTraceEvent, which queues them for parsing on the monitor's handler thread.
 */
package com.melderen.bwf.kgpeesg.anr;

import android.os.FileObserver;

import strings.codec.StringDecryptor;

final class TraceFileObserver extends FileObserver {

    final AnrMonitor monitor;

    TraceFileObserver(AnrMonitor monitor, String path) {
        super(path, FileObserver.CLOSE_WRITE);
        this.monitor = monitor;
    }

    @Override
    public final void onEvent(int event, String path) {
        // The event path is relative, so a prefix is added to make a full path. Only names that
        // contain a marker are forwarded.
        if (null != path) {
            StringBuilder sb = new StringBuilder(StringDecryptor.decrypt(""));
            sb.append(path);
            String fileName = sb.toString();
            if (fileName.contains(StringDecryptor.decrypt(""))) {
                monitor.sendTraceEvent(fileName);
            }
        }
    }
}
