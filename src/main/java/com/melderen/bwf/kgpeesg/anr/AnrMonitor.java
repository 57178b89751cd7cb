/*
 * Detects application-not-responding events for the current process and reports them through
 * CrashHandler. Two sources feed one background HandlerThread. A TraceFileObserver, or the
 * WatchdogThread, posts MSG_ANR with a trace file path, and the watchdog can also post MSG_DUMP
 * when no trace file is readable. MonitorHandler routes MSG_ANR to handleTraceFile, which parses
 * the file, confirms the ANR through ActivityManager and reports it. It routes MSG_DUMP to
 * handleDump, which reports live stacks only. Both handlers share lastReportTime, so reports less
 * than 10 seconds apart are dropped, and start must run first because messages are dropped while
 * handler is null.
 */
package com.melderen.bwf.kgpeesg.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.melderen.bwf.kgpeesg.CrashHandler;
import com.melderen.bwf.kgpeesg.cache.SystemInfo;
import com.melderen.bwf.kgpeesg.cache.ThreadDumper;
import com.crashreport.sdk.core.report.ReportData;

import strings.codec.StringDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ANR 监控器。
 *
 * 负责解析 ANR 跟踪文件、采集主线程堆栈信息，并上报 ANR 事件。
 */
public final class AnrMonitor {

    private static final String EMPTY = "";

    /**
     * Polls ActivityManager every 500 ms and returns the first entry in the NOT_RESPONDING state.
     * It returns null on timeout, on a missing context or service, or on any exception. It makes
     * timeout / 500 + 1 polls, each followed by a sleep: with timeout 10000 it polls while waits
     * runs 0 to 20, so 21 polls and about 10.5 s. The entry may belong to another process, so
     * callers compare its pid.
     */
    private static ActivityManager.ProcessErrorStateInfo findAnrProcess(Context context, long timeout) {
        ActivityManager.ProcessErrorStateInfo targetProcess = null;
        try {
            if (null == context) {
                return null;
            }

            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecryptor.decrypt(""));
            if (null == activityManager) {
                return null;
            }

            long waits = 0;
            boolean hasProcess = false;
            while (true) {
                List<ActivityManager.ProcessErrorStateInfo> errorProcesses = activityManager.getProcessesInErrorState();
                if (null != errorProcesses) {
                    // Only the first not-responding entry is kept, and entries in other error
                    // states are passed over.
                    for (ActivityManager.ProcessErrorStateInfo info : errorProcesses) {
                        if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            targetProcess = info;
                            hasProcess = true;
                            break;
                        }
                    }
                }

                if (hasProcess) {
                    new StringBuilder(StringDecryptor.decrypt("")).append(targetProcess.pid);
                    return targetProcess;
                }

                SystemInfo.sleepMillis(500);
                if (waits >= timeout / 500) {
                    break;
                }
                ++waits;
            }
        } catch (Exception e) {
            new StringBuilder(StringDecryptor.decrypt("")).append(e.getMessage());
        }

        return null;
    }

    /**
     * Time in ms of the last accepted report, shared by handleTraceFile and handleDump for the
     * 10-second suppression window; 0 means nothing has been reported yet.
     */
    public long lastReportTime = 0;

    /**
     * Message codes read by MonitorHandler: MSG_ANR carries the trace path in obj, while MSG_DUMP
     * carries nothing.
     */
    static final int MSG_ANR = 100;
    static final int MSG_DUMP = 101;

    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private WatchdogThread watchdog = null;

    /**
     * Static, so the flag is shared by every AnrMonitor instance: while it is true, start on any
     * instance does nothing.
     */
    private static boolean sStarted = false;

    public FileObserver observer = null;
    public Context context = null;

    public AnrMonitor(Context context) {
        this.context = context;
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    private static boolean checkBrandOne() {
        return Build.BRAND.toLowerCase().equals(StringDecryptor.decrypt(""));
    }

    private static boolean checkBrandTwo() {
        return Build.BRAND.toLowerCase().equals(StringDecryptor.decrypt(""));
    }

    /**
     * Takes the text of longMsg from 8 characters after the first occurrence of a marker up to its
     * next occurrence. If that yields nothing, it uses shortMsg instead. The result is then cut
     * before a second marker and trimmed. For example, markers at indexes 10 and 40 give
     * characters 18 to 39.
     */
    private static String extractReason(ActivityManager.ProcessErrorStateInfo info) {
        String reason = EMPTY;
        String longMsg = info.longMsg;
        if (longMsg != null) {
            int first = longMsg.indexOf(StringDecryptor.decrypt(""));
            if (first != -1) {
                int second = longMsg.indexOf(StringDecryptor.decrypt(""), first + 1);
                if (second != -1) {
                    reason = longMsg.substring(first + 8, second);
                }
            }
        }
        if (reason.equals(EMPTY)) {
            reason = info.shortMsg;
        }
        int index;
        if ((index = reason.indexOf(StringDecryptor.decrypt(""))) != -1) {
            reason = reason.substring(0, index).trim();
        }
        return reason;
    }

    /**
     * Reads the file in one forward pass: the header line, then the reason line, then one block
     * per thread. It fills traceInfo only when all of these parse. It returns false for a null or
     * missing path, a missing header or reason line, a header pid other than this process, or any
     * exception, and in those cases traceInfo is left unchanged.
     */
    private static boolean parseTraceFile(final String path, TraceInfo traceInfo) {
        if (null == path) {
            return false;
        }

        boolean success = false;
        File traceFile = new File(path);
        if (!traceFile.exists()) {
            return false;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(traceFile));
            Pattern headerPtn = Pattern.compile(StringDecryptor.decrypt(""));
            Pattern stackEndPtn = Pattern.compile(StringDecryptor.decrypt(""));
            Pattern reasonPtn = Pattern.compile(StringDecryptor.decrypt(""));
            Pattern stackBeginPtn = Pattern.compile(StringDecryptor.decrypt(""));
            final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecryptor.decrypt(""), Locale.US);

            // Read trace file info
            Object[] match = readUntilMatch(reader, headerPtn);
            if (match != null) {
                // Field 2 of the split header is the pid, and fields 4 and 5 are joined into the
                // date text for dateFormat. A header with fewer than six fields throws, so the
                // method returns false.
                String[] arr = match[1].toString().split(StringDecryptor.decrypt(""));

                long pid = Long.parseLong(arr[2]);
                // A trace file can describe another process; only this process's dump is used.
                if (pid != Process.myPid()) {
                    // Not Us
                    reader.close();
                    return false;
                }

                StringBuffer sb = new StringBuffer();
                sb.append(arr[4]).append(StringDecryptor.decrypt("")).append(arr[5]);
                long timestamp = dateFormat.parse(sb.toString()).getTime();

                // Reason
                String reason = null;
                // The search continues below the header, so a reason line above it is not found.
                // The pattern is then run again with find to extract group 1.
                match = readUntilMatch(reader, reasonPtn);
                if (match != null) {
                    Matcher matchReason = reasonPtn.matcher(match[1].toString());
                    matchReason.find();
                    reason = matchReason.group(1);
                } else {
                    reader.close();
                    return false;
                }

                // Threads
                JSONArray threads = new JSONArray();
                String threadName, threadId, stack;
                Matcher matcher;
                Pattern pattern;
                // Each pass stops at whichever of the begin or end pattern matches first. An end
                // line or the end of the file finishes the thread list.
                while ((match = readUntilMatch(reader, stackBeginPtn, stackEndPtn)) != null) {
                    if (match[0] != stackBeginPtn) {
                        break;
                    }

                    String threadInfoLine = match[1].toString();
                    // The thread name is the first match of this pattern with its first and last
                    // characters removed.
                    pattern = Pattern.compile(StringDecryptor.decrypt(""));
                    matcher = pattern.matcher(threadInfoLine);
                    matcher.find();
                    threadName = matcher.group();
                    threadName = threadName.substring(1, threadName.length() - 1);

                    pattern = Pattern.compile(StringDecryptor.decrypt(""));
                    matcher = pattern.matcher(threadInfoLine);
                    matcher.find();
                    threadId = matcher.group();
                    // The id is the text after a separator in the match, parsed as an int and
                    // written back, so leading zeros are dropped, for example 007 becomes 7.
                    threadId = String.valueOf(Integer.parseInt(threadId.substring(threadId.indexOf(StringDecryptor.decrypt("")) + 1)));

                    // Consumes the stack lines up to the next blank line, so the next search
                    // starts after this thread's block.
                    stack = readBlock(reader);

                    JSONObject threadJson = new JSONObject();
                    threadJson.put(StringDecryptor.decrypt(""), threadId);
                    threadJson.put(StringDecryptor.decrypt(""), threadName);
                    threadJson.put(StringDecryptor.decrypt(""), stack);

                    threads.put(threadJson);
                }

                traceInfo.timestamp = timestamp;
                traceInfo.pid = pid;
                traceInfo.reason = reason;
                traceInfo.stackTraces = threads;
                success = true;
            }
        } catch (Exception e) {
            // The exception is discarded and success stays false.
            new StringBuilder(StringDecryptor.decrypt("")).append(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Joins lines, each followed by a separator, until a blank or whitespace-only line or the end
     * of the file. The blank line is consumed but not included.
     */
    private static String readBlock(BufferedReader reader) throws IOException {
        StringBuffer sb = new StringBuffer();

        String line = null;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                sb.append(line + StringDecryptor.decrypt(""));
            } else {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Returns {pattern, line} for the first line that a pattern matches in full, trying the
     * patterns in argument order, and leaves the reader just after that line. It returns null at
     * the end of the file. Callers compare element 0 by identity with their own Pattern objects.
     */
    private static Object[] readUntilMatch(BufferedReader reader, Pattern... ptnList) throws IOException {
        String line = null;
        while ((line = reader.readLine()) != null) {
            for (Pattern pattern : ptnList) {
                Matcher m = pattern.matcher(line);
                if (m.matches()) {
                    return new Object[]{pattern, line};
                }
            }
        }

        return null;
    }

    /**
     * Handles MSG_ANR on the handler thread. A parsed trace is reported only if its time is at
     * least 10 s from lastReportTime and ActivityManager lists this process as not responding
     * within about 10 s. A timestamp of 0 is replaced by the current time. lastReportTime is set
     * before that check, so an unconfirmed file still blocks reports for the next 10 s.
     */
    protected final void handleTraceFile(String path) {
        TraceInfo traceInfo = new TraceInfo(this);

        boolean result = parseTraceFile(path, traceInfo);
        if (result) {
            long timestamp = traceInfo.timestamp;
            if (timestamp == 0) {
                timestamp = System.currentTimeMillis();
            }

            // Math.abs makes the window two-sided: with lastReportTime 1000000, a trace at 1008000
            // or 992000 is ignored, while one at 1012000 is reported.
            if (lastReportTime != 0 && Math.abs(lastReportTime - timestamp) < 10000) {
                // Ignore
            } else {
                lastReportTime = timestamp;
                ActivityManager.ProcessErrorStateInfo info = findAnrProcess(context, 10000 /* 10s */);
                if (null != info) {
                    if (info.pid == Process.myPid()) {
                        new StringBuilder(StringDecryptor.decrypt("")).append(info.pid).append(StringDecryptor.decrypt("")).append(info.shortMsg).append(StringDecryptor.decrypt("")).append(info.longMsg).append(StringDecryptor.decrypt("")).append(info.processName);

                        // Prepare Dump
                        try {
                            // The live stacks are taken after the ActivityManager wait, while
                            // traceInfo.stackTraces holds the stacks written in the file, so the
                            // report carries both views.
                            JSONArray threads = ThreadDumper.collectThreadStacks();
                            String mainThreadStack = dumpMainThreadStack();

                            String reason = extractReason(info);
                            StringBuilder sb = new StringBuilder();
                            sb.append(reason).append(StringDecryptor.decrypt("")).append(info.shortMsg).append(StringDecryptor.decrypt("")).append(mainThreadStack);
                            String logcat = sb.toString();

                            // The report holds the combined text, longMsg as detail, the parsed
                            // trace threads and the live stacks. Any exception while building or
                            // sending it is discarded.
                            ReportData data = new ReportData(logcat).setCategory(StringDecryptor.decrypt("")).setSubCategory(StringDecryptor.decrypt("")).setDetail(info.longMsg).setTraceThreads(traceInfo.stackTraces).setThreadStacks(threads);
                            CrashHandler.getInstance().asySendReportToServer(data);
                        } catch (Exception e) {
                        }
                    } else {
                        new StringBuilder(StringDecryptor.decrypt("")).append(info.pid).append(StringDecryptor.decrypt("")).append(Process.myPid());
                    }
                }
            }
        }
    }

    /**
     * Handles MSG_DUMP on the handler thread. It applies the same 10 s window against the current
     * time, captures the main-thread stack, and then waits up to about 5 s for ActivityManager to
     * confirm this process. If the process is not confirmed, the text is a fixed prefix plus the
     * main stack, and the detail is empty.
     */
    protected final void handleDump() {
        long timeNow = System.currentTimeMillis();
        if (lastReportTime != 0 && Math.abs(lastReportTime - timeNow) < 10000) {
            // Ignore
        } else {
            lastReportTime = timeNow;

            // The main stack is taken before the ActivityManager wait, closer to the moment the
            // stall was detected.
            String mainThreadStack = dumpMainThreadStack();

            // Others
            String processInfo = EMPTY;
            StringBuilder sb = new StringBuilder();
            ActivityManager.ProcessErrorStateInfo info = findAnrProcess(context, 5000 /* 5s */);
            if (null != info) {
                if (info.pid == Process.myPid()) {
                    new StringBuilder(StringDecryptor.decrypt("")).append(info.pid).append(StringDecryptor.decrypt("")).append(info.shortMsg).append(StringDecryptor.decrypt("")).append(info.longMsg).append(StringDecryptor.decrypt("")).append(info.processName);

                    String reason = extractReason(info);
                    sb.append(reason).append(StringDecryptor.decrypt("")).append(info.shortMsg).append(StringDecryptor.decrypt("")).append(mainThreadStack);

                    processInfo = info.longMsg;
                }
            }

            // 如果信息都获取失败
            if (sb.toString().equals(EMPTY)) {
                sb.append(StringDecryptor.decrypt("")).append(mainThreadStack);
            }

            String logcat = sb.toString();

            JSONArray threads = ThreadDumper.collectThreadStacks();
            new StringBuilder(StringDecryptor.decrypt("")).append(System.currentTimeMillis() - timeNow);

            // No trace file was parsed on this path, so trace threads are null.
            ReportData data = new ReportData(logcat).setCategory(StringDecryptor.decrypt("")).setSubCategory(StringDecryptor.decrypt("")).setDetail(processInfo).setTraceThreads(null).setThreadStacks(threads);
            CrashHandler.getInstance().asySendReportToServer(data);
        }
    }

    /**
     * Release all resources for monitoring.
     */
    private void release() {
        try {
            if (null != observer) {
                observer.stopWatching();
                observer = null;
            }

            stop();
            context = null;
        } catch (Throwable t) {
            new StringBuilder(StringDecryptor.decrypt("")).append(t.toString());
        }
    }

    /**
     * Writes one line per frame of the main looper's thread. Once the text reaches 15000
     * characters, a marker is appended and the remaining frames are dropped. The result can
     * therefore exceed 15000 characters by one frame plus the marker.
     */
    private static String dumpMainThreadStack() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        StackTraceElement[] elements = mainThread.getStackTrace();
        StringBuilder sb = new StringBuilder();
        if (null != elements && elements.length != 0) {
            for (StackTraceElement element : elements) {
                if (sb.length() >= 15000 /* 15 * 1000 */) {
                    sb.append(StringDecryptor.decrypt(""));
                    break;
                }
                sb.append(element.toString());
                sb.append(StringDecryptor.decrypt(""));
            }
        }
        return sb.toString();
    }

    /**
     * Watches a fixed path for CLOSE_WRITE events. If setup fails, observer stays null and no file
     * events arrive.
     */
    public final void startTraceWatch() {
        try {
            observer = new TraceFileObserver(this, StringDecryptor.decrypt(""));
            observer.startWatching();
        } catch (Throwable t) {
            observer = null;
        }
    }

    /**
     * Called from the observer and watchdog threads. It queues the path for handleTraceFile on the
     * handler thread, and the path is dropped silently before start or after stop.
     */
    public final void sendTraceEvent(String path) {
        if (null != handler) {
            handler.obtainMessage(MSG_ANR, path).sendToTarget();
        }
    }

    /**
     * Creates the handler thread and its MonitorHandler before the watchdog, so a stall the
     * watchdog finds can already be posted. Exceptions are swallowed.
     */
    public final void start() {
        try {
            if (!sStarted) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread(StringDecryptor.decrypt(""));
                    handlerThread.start();
                    handler = new MonitorHandler(this, handlerThread.getLooper());
                }

                if (watchdog == null) {
                    watchdog = new WatchdogThread(this);
                    watchdog.start();
                }

                sStarted = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Interrupts the watchdog, whose loop ends at its next isInterrupted check. It then quits the
     * handler looper, which discards pending messages. Setting handler to null makes
     * sendTraceEvent and requestDump do nothing.
     */
    public final void stop() {
        try {
            if (sStarted) {
                if (watchdog != null) {
                    watchdog.interrupt();
                    watchdog = null;
                }

                if (handlerThread != null) {
                    handlerThread.quit();
                    handlerThread = null;
                }
                handler = null;

                sStarted = false;
            }
        } catch (Exception e) {
        }
    }

    public final void requestDump() {
        if (null != handler) {
            handler.obtainMessage(MSG_DUMP).sendToTarget();
        }
    }
}
