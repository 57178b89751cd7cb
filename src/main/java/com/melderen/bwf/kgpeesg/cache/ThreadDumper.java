/*
 * Captures diagnostic text for crash reports: recent logcat lines belonging to this app, and a
 * size-capped JSON array of live threads' stacks. readLogcatForApp filters and tail-trims the
 * command output, then stripLogcatHeader removes a partial first line. collectThreadStacks limits
 * each trace, the thread count and the total characters, and SystemInfo.findStackForPid searches
 * its output.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.content.Context;

import com.melderen.bwf.kgpeesg.CrashHandler;
import com.crashsdk.client.core.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.codec.StringDecryptor;

public final class ThreadDumper {
    
    /**
     * Logcat output keeps only the last 25,000 characters.
     */
    private static final int MAX_LOG_CHARS = 25_000;
    
    public static String readLogcatForApp(Context ctx) {
        String out = "";
        // Returns "" without running anything when the logcat setting is off.
        if (!Settings.logcatEnabled) return out;
        final String[] cmd = {
            StringDecryptor.decode(""),
            StringDecryptor.decode(""),
            StringDecryptor.decode(""),
            StringDecryptor.decode("")
        };
        
        Process p = null;
        StringBuilder sb = new StringBuilder();
        try {
            String pid = String.valueOf(android.os.Process.myPid());
            String pkg = "";
            // A null context leaves the package filter empty. Since matchesFilter treats "" as
            // match-all, every line is then kept.
            if (ctx != null) pkg = ctx.getPackageName();
            p = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                if (matchesFilter(line, pid) || matchesFilter(line, pkg)) {
                    sb.append(line).append(StringDecryptor.decode(""));
                    // Trims from the front, keeping the newest 25,000 characters. The cut can land
                    // mid-line, which stripLogcatHeader later handles.
                    if (sb.length() > MAX_LOG_CHARS) {
                        sb.delete(0, sb.length() - MAX_LOG_CHARS);
                    }
                }
            }
            br.close();
            out = sb.toString();
            out = stripLogcatHeader(out);
        } catch (Throwable t) {
            // On failure the partial text is returned with the error appended, and the header
            // strip is skipped.
            out = sb.append(StringDecryptor.decode("")).append(t.toString()).append(StringDecryptor.decode("")).toString();
        } finally {
            // All three process streams are closed on every path once the process has started.
            if (p != null) {
                try { p.getOutputStream().close(); } catch (IOException e) { e.printStackTrace(); }
                try { p.getInputStream().close(); } catch (IOException e) { e.printStackTrace(); }
                try { p.getErrorStream().close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return out;
    }
    
    // Drops the first (possibly cut) line unless the text starts like "MM-DD ".
    private static String stripLogcatHeader(String out) {
        // Text shorter than 6 characters cannot hold the date prefix and is dropped entirely. Text
        // with no newline is kept as is.
        if (out.length() < 6) {
            out = "";
        } else if (out.charAt(2) != '-' || out.charAt(5) != ' ') {
            int nl = out.indexOf('\n');
            if (nl != -1) {
                out = out.substring(nl + 1);
            }
        }
        return out;
    }
    
    private static final int MAX_THREADS = 100;
    private static final int MAX_TOTAL_CHARS = 250_000;
    private static final int MAX_TRACE_CHARS = 15_000;

    /**
     * Thread.getAllStackTraces has no defined order, so when a cap is hit, which threads make it
     * in can vary between calls.
     */
    public static JSONArray collectThreadStacks() {
        JSONArray result = new JSONArray();
        Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
        if (stacks == null) return result;

        StringBuilder msg = new StringBuilder();
        msg.append(StringDecryptor.decode("")).append(stacks.size());
        
        try {
            int totalChars = 0;
            int count = 0;
            for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
                Thread t = entry.getKey();
                String name = t.getName();
                String sentinel = StringDecryptor.decode("");
                // Threads with a particular decoded name, and threads with no frames, are left
                // out.
                if (name.equals(sentinel)) continue;
                
                StackTraceElement[] frames = entry.getValue();
                if (frames == null || frames.length == 0) continue;

                JSONObject thread = new JSONObject();
                StringBuffer trace = new StringBuffer("");
                for (StackTraceElement frame : frames) {
                    // The length check runs before each frame, so a trace can exceed 15,000 by one
                    // frame, its separator and the marker.
                    if (trace.length() >= MAX_TRACE_CHARS) {
                        trace.append(StringDecryptor.decode(""));
                        break;
                    }
                    trace.append(frame.toString());
                    trace.append(StringDecryptor.decode(""));
                }

                String idKey = StringDecryptor.decode("");
                thread.put(idKey, t.getId());
                String nameKey = StringDecryptor.decode("");
                thread.put(nameKey, t.getName());
                String traceKey = StringDecryptor.decode("");
                thread.put(traceKey, trace.toString());

                // Both limits are checked after adding, so the thread that crosses 250,000
                // characters or becomes the 100th is still included.
                totalChars += trace.length();
                count++;

                result.put(thread);

                if (totalChars >= MAX_TOTAL_CHARS || count >= MAX_THREADS) break;
            }
        } catch (Exception e) {
            // Any exception, e.g. from JSONObject.put, is recorded as a breadcrumb, and the
            // threads gathered so far are returned.
            StringBuilder log = new StringBuilder();
            String prefix = StringDecryptor.decode("");
            log.append(prefix).append(e.toString());
            CrashHandler.leaveBreadcrumb(log.toString());
        }
        return result;
    }
    
    /**
     * An empty filter matches every line.
     */
    private static boolean matchesFilter(String line, String filter) {
        return filter.equals("") || line.contains(filter);
    }
}
