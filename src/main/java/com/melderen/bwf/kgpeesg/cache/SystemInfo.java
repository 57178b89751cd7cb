/*
 * Gathers static diagnostic helpers for crash data: file existence, size and first-line reads,
 * stack-trace text, thread-dump lookup by pid, network state, timestamps and recursive JSON
 * walking. findStackForPid links several of them. It derives a match line from the pid, either
 * directly or via readFirstLine on a path built from the current and target pids. It then searches
 * the traces from ThreadDumper.collectThreadStacks for that line. The class keeps no state, and
 * many methods catch their own exceptions and fall back to "" or false.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.codec.StringDecryptor;

public final class SystemInfo {
    /**
     * Threshold for isLargeFile, compared with available() rather than with the file length.
     */
    public static final long MIN_FILE_SIZE_BYTES = 1024L;
    /**
     * Returns 0 for a missing file, otherwise FileInputStream.available(), an int estimate. I/O
     * errors propagate to the caller.
     */
    private static long availableBytes(File file) throws IOException {
        long len = 0L;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            len = fis.available();
            fis.close();
        }
        return len;
    }
    // Reads a line for the given pid and returns the matching thread dump entry's value.
    public static String findStackForPid(int pid) {
        String result = "";
        String line = "";
        try {
            // A pid of zero or less skips both the read and the search, returning "".
            if (pid > 0) {
                int myPid = android.os.Process.myPid();
                // For the calling process the match text is a fixed decoded string. For any other
                // pid it is the first line of a file whose path combines both pids.
                if (myPid == pid) {
                    line = StringDecryptor.decode("");
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecryptor.decode("")).append(myPid);
                    sb.append(StringDecryptor.decode(""));
                    sb.append(pid);
                    sb.append(StringDecryptor.decode(""));
                    String filename = sb.toString();
                    line = readFirstLine(filename);
                }
            }
            if (!line.equals("")) {
                JSONArray threadDumps = ThreadDumper.collectThreadStacks();
                // A failure partway through, such as a missing key, ends the scan and keeps any
                // result already found.
                for (int i = 0; i < threadDumps.length(); i++) {
                    JSONObject entry = (JSONObject)threadDumps.get(i);
                    String stack = entry.getString(StringDecryptor.decode(""));
                    // The loop does not break, so when several traces contain the line, the last
                    // matching entry supplies the result.
                    if (stack.contains(line)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(StringDecryptor.decode("")).append(stack);
                        sb.append(StringDecryptor.decode(""));
                        sb.append(line);
                        result = entry.getString(StringDecryptor.decode(""));
                    }
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }
    /**
     * Keeps at most maxLength characters, e.g. ("abcdef", 4) gives "abcd" and ("abc", 4) gives
     * "abc". A null string or a negative length throws.
     */
    public static String truncate(String s, int maxLength) {
        String result;
        if (s.length() >= maxLength) {
            result = s.substring(0, maxLength);
        } else {
            result = s;
        }
        return result;
    }
    /**
     * Prints the full trace, which already lists its causes, then prints each cause's own trace in
     * turn, so nested causes also appear again as separate traces.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return errors.toString();
    }
    /**
     * An interrupt ends the sleep early and is only printed, not rethrown.
     */
    public static void sleepMillis(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Recurses into nested arrays and objects. For string elements it builds text holding the
     * value and its length, and for other leaves the class name. An exception stops the walk of
     * this array only, since each nested call catches its own.
     */
    private static void walkJsonArray(JSONArray array) {
        try {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                Object value = array.get(i);
                if (value instanceof JSONObject) {
                    walkJsonObject((JSONObject)value);
                } else if (value instanceof JSONArray) {
                    walkJsonArray((JSONArray)value);
                } else if (value instanceof String) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(value);
                    sb.append(StringDecryptor.decode(""));
                    sb.append(((String)value).length());
                    sb.append(StringDecryptor.decode(""));
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecryptor.decode(""));
                    sb.append(value.getClass().getName());
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecryptor.decode(""));
            sb.append(e.toString());
        }
    }
    /**
     * Walks objects the same way, key by key, and string leaves here also include their key.
     */
    private static void walkJsonObject(JSONObject object) {
        try {
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                Object value = object.get(key);
                if (value instanceof JSONObject) {
                    walkJsonObject((JSONObject)value);
                } else {
                    if (value instanceof JSONArray) {
                        walkJsonArray((JSONArray)value);
                    } else if (value instanceof String) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(key);
                        sb.append(StringDecryptor.decode(""));
                        sb.append(value);
                        sb.append(StringDecryptor.decode(""));
                        sb.append(((String)value).length());
                        sb.append(StringDecryptor.decode(""));
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(StringDecryptor.decode(""));
                        sb.append(value.getClass().getName());
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecryptor.decode(""));
            sb.append(e.toString());
        }
    }
    /**
     * Formats the current time with a decoded pattern and parses it back. The result is true only
     * when the parsed time is strictly earlier than now and less than 5 minutes (300,000 ms)
     * behind it. E.g. parsed 10:00:00.000 against now 10:00:30.250 gives true. Equal times give
     * false, as does any format or parse failure.
     */
    private static boolean isRecentSystemTime() {
        boolean result = false;
        try {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat df = new SimpleDateFormat(StringDecryptor.decode(""), Locale.US);
            String nowAsPrinted = df.format(new Date());
            Date d1 = df.parse(nowAsPrinted);
            long printedTime = d1.getTime();
            if (printedTime < currentTime && currentTime < printedTime + 5*60*1000)
                result = true;
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * True as soon as any reported network is CONNECTED. A null manager or any other exception
     * yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(StringDecryptor.decode(""));
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Null names return false instead of throwing.
     */
    public static boolean fileExists(String filename) {
        boolean result = false;
        if (filename != null) {
            File f = new File(filename);
            result = f.exists();
        }
        return result;
    }
    /**
     * Follows the same path rule as findStackForPid. A pid of zero or less gives "", the calling
     * process gets a fixed decoded string, and any other pid gets the first line of a file named
     * from both pids.
     */
    private static String readProcStatusForPid(int pid) {
        String result = "";
        if (pid > 0) {
            int myPid = android.os.Process.myPid();
            if (myPid == pid) {
                result = StringDecryptor.decode("");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecryptor.decode("")).append(myPid);
                sb.append(StringDecryptor.decode(""));
                sb.append(pid);
                sb.append(StringDecryptor.decode(""));
                String filename = sb.toString();
                result = readFirstLine(filename);
            }
        }
        return result;
    }
    /**
     * Derives a key by passing a decoded string through CryptoUtil.xorDecode, then calls
     * CryptoUtil.encrypt with that key and the line. Any exception returns "".
     */
    public static String lookupValue(String line) {
        String result = "";
        try {
            String key = StringDecryptor.decode("");
            String part1 = CryptoUtil.xorDecode(key);
            result = CryptoUtil.encrypt(part1, line);
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Joins the formatted time, pid and thread id with decoded separators and returns the builder
     * so callers can keep appending. The date format uses the default locale.
     */
    private static StringBuilder buildTimestampHeader() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecryptor.decode(""));
        String ts = sdf.format(new Date());
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        sb.append(ts);
        sb.append(StringDecryptor.decode(""));
        sb.append(pid);
        sb.append(StringDecryptor.decode(""));
        sb.append(tid);
        sb.append(StringDecryptor.decode(""));
        return sb;
    }
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() <= 0;
    }
    // Returns "" when the file is missing or empty.
    private static String readFirstLine(String filename) {
        BufferedReader br = null;
        String line = "";
        try {
            // The existence check avoids most FileNotFoundException cases. Other I/O errors are
            // printed and also give "".
            if (fileExists(filename)) {
                br = new BufferedReader(new FileReader(filename));
                String first = br.readLine();
                if (first != null) {
                    line = first;
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed here so the file handle is released on every path; close errors are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e3) {
                }
            }
        }
        return line;
    }
    /**
     * True when at least 1024 bytes are available, e.g. 1023 gives false and 1024 gives true. A
     * missing file or any exception gives false.
     */
    private static boolean isLargeFile(String filename) {
        boolean result = false;
        try {
            File file = new File(filename);
            if (file.exists()) {
                long avail = availableBytes(file);
                if (avail >= MIN_FILE_SIZE_BYTES)
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
