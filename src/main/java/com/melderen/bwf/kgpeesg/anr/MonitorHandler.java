/*
 * Runs on the monitor's HandlerThread and sends MSG_ANR with its path to handleTraceFile and
 * MSG_DUMP to handleDump. Parsing, waiting and reporting therefore stay off the main thread and
 * the watchdog thread.
 */
package com.melderen.bwf.kgpeesg.anr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MonitorHandler extends Handler {

    final AnrMonitor monitor;

    public MonitorHandler(AnrMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }

    /**
     * Exceptions from either handler are caught and dropped, so the looper keeps processing later
     * messages.
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case AnrMonitor.MSG_ANR: {
                    String traceFile = (String) msg.obj;
                    monitor.handleTraceFile(traceFile);
                    break;
                }
                case AnrMonitor.MSG_DUMP: {
                    monitor.handleDump();
                    break;
                }
            }

            super.handleMessage(msg);
        } catch (final Exception e) {
            e.toString();
        }
    }
}
