/*
 * Detects a stalled main thread by posting TickRunnable to the main looper each interval and
 * checking afterwards whether tick moved. On a stall with a readable trace file, it waits about 21
 * s for that file's modification time to change and then passes the file's path to
 * AnrMonitor.sendTraceEvent. If the file never changes, it reports nothing. Without a readable
 * file, it calls requestDump, but only if the static enabled flag is set. In every case the thread
 * ends after the first stall that no debugger excuses.
 */
package com.melderen.bwf.kgpeesg.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.melderen.bwf.kgpeesg.cache.SystemInfo;

import strings.codec.StringDecryptor;

import java.io.File;

public final class WatchdogThread extends Thread {
    /**
     * Static and false by default; it gates only the live-dump fallback.
     */
    private static boolean enabled = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int intervalMs;
    private boolean ignoreDebugger = false;
    /**
     * Written on the main thread by TickRunnable and read on this thread; volatile makes each read
     * see the latest write.
     */
    volatile int tick = 0;
    private final Runnable tickTask = new TickRunnable(this);
    private AnrMonitor monitor = null;

    private static final int DEFAULT_INTERVAL_MS = 5000;
    private static final int TIMEOUT_MS = 20000;

    /**
     * Recorded only in the constructor, so any change since the thread was created counts as a
     * change.
     */
    private long lastModified = 0;

    /**
     * Returns 0 when the file is missing, which hasTraceChanged treats as no information.
     */
    private static long getTraceFileTime() {
        File traceFile = new File(StringDecryptor.decrypt(""));
        return traceFile.exists() ? traceFile.lastModified() : 0;
    }

    private WatchdogThread setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }

    public static void setEnabled(boolean enabled) {
        WatchdogThread.enabled = enabled;
        new StringBuilder(StringDecryptor.decrypt("")).append(WatchdogThread.enabled);
    }

    private WatchdogThread setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    private static boolean canReadTraceFile() {
        File traceFile = new File(StringDecryptor.decrypt(""));
        return traceFile.exists() ? traceFile.canRead() : false;
    }

    /**
     * True only when both times are nonzero and differ, so a file that did not exist at
     * construction never counts as changed.
     */
    private boolean hasTraceChanged() {
        boolean changed = false;

        long curLastModified = getTraceFileTime();
        if (curLastModified != 0 && lastModified != 0 && curLastModified != lastModified) {
            changed = true;
            new StringBuilder(StringDecryptor.decrypt("")).append(curLastModified).append(StringDecryptor.decrypt("")).append(lastModified);
        } else {
            new StringBuilder(StringDecryptor.decrypt("")).append(curLastModified).append(StringDecryptor.decrypt("")).append(lastModified);
        }

        return changed;
    }

    public WatchdogThread(AnrMonitor monitor) {
        this.monitor = monitor;
        intervalMs = DEFAULT_INTERVAL_MS;
        lastModified = getTraceFileTime();
    }

    @Override
    public final void run() {
        setName(StringDecryptor.decrypt(""));

        // Readability is checked once, so the branch taken on a stall is fixed for the life of the
        // thread.
        boolean canRead = canReadTraceFile();

        while (!isInterrupted()) {
            // tick is read before posting, so the increment from this post shows up as a change.
            int lastTick = tick;

            // Post tick runnable
            mainHandler.post(tickTask);

            // Waiting for next check
            SystemInfo.sleepMillis(intervalMs);

            // Check if tick is changed or not
            if (tick != lastTick) {
                // Seems main thread is still alive
                continue;
            } else if (!ignoreDebugger && Debug.isDebuggerConnected()) {
                // Ignore when debugger is connected.
                continue;
            } else {
                // Trigger an ANR dump
                if (canRead) {
                    // step is tested before it is incremented, so the wait ends when step reaches
                    // 41. That is 42 sleeps of 500 ms, about 21 s, after which the thread exits
                    // without reporting.
                    int step = 0;
                    while (true) {
                        if (hasTraceChanged()) {
                            break;
                        }

                        // Waiting For TraceFileSystem
                        SystemInfo.sleepMillis(500);

                        if (step++ > 40 /* about 20s */) {
                            // Stop dump thread
                            return;
                        }
                    }

                    // ANR Clearly
                    if (null != monitor) {
                        monitor.sendTraceEvent(StringDecryptor.decrypt(""));
                    }
                    return;
                }

                // Without an earlier call to setEnabled(true), an unreadable trace file ends the
                // thread with no report.
                if (enabled) {
                    monitor.requestDump();
                }
                break;
            }
        }
    }
}
