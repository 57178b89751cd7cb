/*
 * Holds what parseTraceFile extracts from one trace file: its time, pid, reason and per-thread
 * stacks as JSON objects.
 */
package com.melderen.bwf.kgpeesg.anr;

import org.json.JSONArray;

public final class TraceInfo {
    final AnrMonitor owner;

    public long timestamp;
    public long pid;
    public String reason;
    JSONArray stackTraces;

    /**
     * The timestamp starts at 0, which handleTraceFile reads as missing and replaces with the
     * current time.
     */
    public TraceInfo(AnrMonitor monitor) {
        owner = monitor;
        timestamp = 0;
        pid = 0;
        reason = "";
        stackTraces = new JSONArray();
    }

    private void set(long ts, long procId, String err, JSONArray threads) {
        timestamp = ts;
        pid = procId;
        reason = err;
        stackTraces = threads;
    }
}
