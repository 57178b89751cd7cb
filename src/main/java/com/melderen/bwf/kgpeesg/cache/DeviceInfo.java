/*
 * Builds a JSONObject snapshot of the Android device for reporting: identifiers, Build fields,
 * storage and memory sizes, CPU load, a rooted flag, screen size and orientation. collectInfo is
 * the entry point. It creates a fresh DeviceInfo, whose lazily cached instance fields back
 * getDeviceId, and then calls static helpers for each section. The device identifier comes from a
 * random UUID saved in SharedPreferences, so repeated calls return the same value while that
 * stored entry exists. Most helpers catch their own exceptions and return a sentinel instead (-2
 * for a failed size, -1 for unmounted storage or unknown orientation, an empty string for text),
 * so one failing probe does not abort the report.
 */
package com.melderen.bwf.kgpeesg.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melderen.bwf.kgpeesg.NativeCrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import strings.codec.StringDecryptor;

public final class DeviceInfo {
    /**
     * Used as the "not yet computed" value for the cached instance fields; the getters treat null
     * or this value as a cache miss.
     */
    public static final String EMPTY_PREFIX = "";

    public static final String EMPTY_SUFFIX = "";

    /**
     * Nothing in this class assigns it after initialisation, so getDeviceHash and collectInfo read
     * it as the empty string.
     */
    private String baseId = EMPTY_PREFIX;
    
    private String osVersion = EMPTY_PREFIX;
    
    /**
     * Filled lazily by getUuid with a digest of the stored UUID; computeDigest can leave it null,
     * which callers check for.
     */
    private String uuid = EMPTY_PREFIX;
    
    private String board = EMPTY_PREFIX;
    
    private String model = EMPTY_PREFIX;
    
    /**
     * Cached result of getDeviceHash; resetting it to the empty string forces a recompute on the
     * next call.
     */
    private String deviceHash = EMPTY_PREFIX;

    private static String getDefaultText() {
        return StringDecryptor.decrypt("");
    }

    /**
     * Returns total partition size in bytes from block count times block size, or -2 when StatFs
     * throws.
     */
    private static long getTotalBytes(StatFs stat) {
        long bytes;
        try {
            // Above API 17 the long accessors are used; the older int accessors are widened before
            // multiplying, because 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is too
            // large for an int product.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bytes = stat.getBlockCountLong() * stat.getBlockSizeLong();
            }
            else {
                bytes = (long)stat.getBlockCount() * stat.getBlockSize();
            }
            return bytes;
        }
        catch(Exception e) {
            return -2;
        }
    }

    /**
     * Returns true only for a non-empty string made entirely of '0' characters: "000" gives true,
     * "0a0" returns false at index 1, and null or "" gives false.
     */
    private static boolean isAllZeros(String s) {
        boolean allZeros = false;
        if(!TextUtils.isEmpty(s)) {
            int length = s.length();
            int i;
            for(i = 0; i < length; ++i) {
                if(s.charAt(i) != '0') {
                    return allZeros;
                }
            }

            allZeros = true;
        }

        return allZeros;
    }

    // True for an empty value; false when it contains the marker or consists only of zeros
    private static boolean isAcceptableId(String s) {
        if(TextUtils.isEmpty(s)) {
            return true;
        }

        // The marker test runs before the zero scan, so a value containing the marker is rejected
        // even if it also has non-zero characters.
        if(s.contains(StringDecryptor.decrypt(""))) {
            return false;
        }

        // The first non-'0' character accepts the value: "0001" returns true at index 3, while
        // "0000" runs out of characters and falls through to false.
        int length = s.length();
        for(int i = 0; i < length; ++i) {
            if(s.charAt(i) != '0') {
                return true;
            }
        }

        return false;
    }

    /**
     * Chooses between two fixed labels based on isTablet, so any failure inside isTablet yields
     * the non-tablet label.
     */
    public static String getDeviceType(Context context) {
        return DeviceInfo.isTablet(context) ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
    }

    private String getBaseId() {
        return this.baseId;
    }

    public String getBoard() {
        return this.board;
    }

    /**
     * Concatenates baseId, the digested uuid, board and model, hashes the result with digestHex
     * and caches it. Parts that are null become empty strings, so the word "null" never enters the
     * hashed text. Any exception caches the empty string, which makes the next call try again.
     */
    public String getDeviceHash(Context context) {
        if(this.deviceHash == null || this.deviceHash.equals(EMPTY_PREFIX)) {
            try {
                String idPart = this.baseId;
                if(idPart == null) {
                    idPart = EMPTY_PREFIX;
                }

                String uuidPart = this.getUuid(context);
                if(uuidPart == null) {
                    uuidPart = EMPTY_PREFIX;
                }
                else {
                    // A uuid part equal to a fixed value, compared after lowercasing, is blanked
                    // so that it adds nothing to the hash.
                    if(uuidPart.toLowerCase().equals(StringDecryptor.decrypt(""))) {
                        uuidPart = EMPTY_PREFIX;
                    }
                }

                String boardPart = this.board;
                if(boardPart == null) {
                    boardPart = EMPTY_PREFIX;
                }

                String modelPart = this.getModel();
                if(modelPart == null) {
                    modelPart = EMPTY_PREFIX;
                }

                this.deviceHash = DeviceInfo.digestHex(idPart + uuidPart + boardPart + modelPart);
            }
            catch(Exception e) {
                this.deviceHash = EMPTY_PREFIX;
            }
        }

        return this.deviceHash;
    }

    /**
     * Prefers the digested uuid. If that is null, empty, or equal (case-insensitively) to a fixed
     * value, the raw stored UUID string is returned instead. computeDigest returns null on failure
     * and getUuid stores that null, so this fallback covers that path.
     */
    public String getDeviceId(Context context) {
        String id = this.getUuid(context);
        if(id == null || id.equals(EMPTY_PREFIX) || id.toLowerCase().equals(StringDecryptor.decrypt(""))) {
        	id = DeviceInfo.getOrCreateUuid(context);
        }

        return id;
    }

    /**
     * Reads an environment variable named by a fixed string. Callers treat a null result, meaning
     * the variable is unset, as failure and report -2.
     */
    private static String getExternalStoragePath() {
        return System.getenv(StringDecryptor.decrypt(""));
    }

    /**
     * Three outcomes: -1 when storage is not mounted, -2 when the path is missing or StatFs
     * throws, otherwise the byte count from getTotalBytes.
     */
    private static long getExternalTotalBytes() {
        long bytes = -1;
        if(!DeviceInfo.isExternalStorageMounted()) {
            return bytes;
        }

        bytes = -2;
        try {
            String path = DeviceInfo.getExternalStoragePath();
            if(path != null) {
                bytes = DeviceInfo.getTotalBytes(new StatFs(path));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Follows the same -1 / -2 / bytes scheme as getExternalTotalBytes, but reports free blocks
     * through getAvailableBytes.
     */
    private static long getExternalAvailableBytes() {
        long bytes = -1;
        if(!DeviceInfo.isExternalStorageMounted()) {
            return bytes;
        }

        bytes = -2;
        try {
            String path = DeviceInfo.getExternalStoragePath();
            if(path != null) {
                bytes = DeviceInfo.getAvailableBytes(new StatFs(path));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Measures the partition behind Environment.getDataDirectory(); a failure to build the StatFs
     * gives -2.
     */
    private static long getDataTotalBytes() {
        try {
            return DeviceInfo.getTotalBytes(new StatFs(Environment.getDataDirectory().getPath()));
        }
        catch(Exception e) {
            return -2;
        }
    }

    private static long getDataAvailableBytes() {
        try {
            return DeviceInfo.getAvailableBytes(new StatFs(Environment.getDataDirectory().getPath()));
        }
        catch(Exception e) {
            return -2;
        }
    }

    /**
     * Screen-size bits at LARGE or above count as a tablet. The size constants increase with size
     * (SMALL 1, NORMAL 2, LARGE 3, XLARGE 4), so XLARGE also qualifies.
     */
    private static boolean isTablet(Context context) {
        boolean tablet = false;
        try {
            if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                tablet = true;
            }
        }
        catch(Exception e) {
            tablet = false;
        }

        return tablet;
    }

    /**
     * Fetches the ActivityManager by a fixed service name; a null manager or a wrong cast ends in
     * the catch and returns -2.
     */
    private static long getTotalMemory(Context context) {
        long total;
        try {
            ActivityManager manager = (ActivityManager)context.getSystemService(StringDecryptor.decrypt(""));
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            // MemoryInfo.totalMem exists only from API 16, so older devices fall back to parsing a
            // file in readTotalMemoryFromProc.
            total = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? info.totalMem : DeviceInfo.readTotalMemoryFromProc();
        }
        catch(Exception e) {
            return -2;
        }

        return total;
    }

    /**
     * Reports MemoryInfo.availMem in bytes, or -2 on any failure.
     */
    private static long getAvailableMemory(Context context) {
        long available;
        try {
            ActivityManager manager = (ActivityManager)context.getSystemService(StringDecryptor.decrypt(""));
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            available = info.availMem;
        }
        catch(Exception e) {
            return -2;
        }

        return available;
    }

    /**
     * Lazily caches Build.MODEL; an empty or null field is re-read on the next call.
     */
    public String getModel() {
        if(this.model == null || this.model.equals(EMPTY_PREFIX)) {
            try {
                this.model = Build.MODEL;
            }
            catch(Exception e) {
                this.model = EMPTY_PREFIX;
            }
        }

        return this.model;
    }

    public String getOsVersion() {
        if(this.osVersion == null || this.osVersion.equals(EMPTY_PREFIX)) {
            try {
                this.osVersion = Build.VERSION.RELEASE;
            }
            catch(Exception e) {
                this.osVersion = EMPTY_PREFIX;
            }
        }

        return this.osVersion;
    }

    /**
     * Digests the stored UUID and caches the digest, which makes it the stable per-install value
     * used by getDeviceHash and getDeviceId.
     */
    public String getUuid(Context context) {
        if(this.uuid == null || this.uuid.equals(EMPTY_PREFIX)) {
            String raw = DeviceInfo.getOrCreateUuid(context);
            try {
                this.uuid = DeviceInfo.computeDigest(raw);
            }
            catch(Exception e) {
                // Keeps the text before the last '-': for "123e4567-e89b-12d3-a456-426614174000"
                // this gives "123e4567-e89b-12d3-a456".
                this.uuid = raw.substring(0, raw.lastIndexOf('-'));
            }
        }

        return this.uuid;
    }

    /**
     * Signum 1 makes BigInteger read the digest as unsigned, and toString(16) drops leading zeros,
     * so a digest beginning with byte 0x0f starts with "f" and the result length varies. On
     * failure the input comes back unchanged.
     */
    private static String digestHex(String s) {
        try {
            return new BigInteger(1, MessageDigest.getInstance(StringDecryptor.decrypt("")).digest(s.getBytes(StringDecryptor.decrypt("")))).toString(16);
        }
        catch(Exception e) {
            return s;
        }
    }

    /**
     * Hashes the string with a fixed algorithm and charset, then hex-encodes the digest through
     * CryptoUtil.toHex; any failure is printed and yields null.
     */
    private static String computeDigest(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecryptor.decrypt(""));
            digest.update(s.getBytes(StringDecryptor.decrypt("")), 0, s.length());
            return CryptoUtil.toHex(digest.digest());
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On the first call, generates a random UUID and saves it with commit(), which writes
     * synchronously before returning; later calls return the stored value. If preferences access
     * throws, whatever was already read is returned, possibly the empty string.
     */
    private static String getOrCreateUuid(Context context) {
        String stored = EMPTY_PREFIX;
        try {
            SharedPreferences prefs = context.getSharedPreferences(StringDecryptor.decrypt(""), Context.MODE_PRIVATE);
            stored = prefs.getString(StringDecryptor.decrypt(""), EMPTY_PREFIX);
            if(stored.equals(EMPTY_PREFIX)) {
                String created = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(StringDecryptor.decrypt(""), created);
                editor.commit();
                return created;
            }
        }
        catch(Exception e) {
            return stored;
        }

        return stored;
    }

    /**
     * Compares the external storage state with a fixed state string; any exception leaves the
     * result false.
     */
    private static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            mounted = Environment.getExternalStorageState().equals(StringDecryptor.decrypt(""));
        }
        catch(Exception e) {
        }

        return mounted;
    }

    /**
     * Divides by 1048576 (2^20) and formats with a fixed pattern, so 5,242,880 bytes becomes 5.0
     * before formatting. Negative sentinels skip formatting and return the default text.
     */
    private static String formatMegabytes(long bytes) {
        String text = StringDecryptor.decrypt("");
        if(bytes >= 0) {
            try {
                text = new DecimalFormat(StringDecryptor.decrypt("")).format(bytes / 1048576.0);
            }
            catch(Exception e) {
            }
        }

        return text;
    }

    /**
     * Finds the interface owning getLocalAddress()'s address and renders its hardware bytes as
     * colon-separated hex. Each byte is masked with 255 to get 0–255, single-digit values get a
     * fixed prefix, and the result is uppercased, so bytes 0xAB, 0xCD give "AB:CD". Any failure,
     * including no usable address, returns null.
     */
    private static String getMacAddress() {
        String mac = null;
        try {
            byte[] hardwareAddress = NetworkInterface.getByInetAddress(DeviceInfo.getLocalAddress()).getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            int i;
            for(i = 0; i < hardwareAddress.length; ++i) {
                if(i != 0) {
                    buffer.append(':');
                }

                String hex = Integer.toHexString(hardwareAddress[i] & 255);
                if(hex.length() == 1) {
                    hex = StringDecryptor.decrypt("") + hex;
                }

                buffer.append(hex);
            }

            mac = buffer.toString().toUpperCase();
        }
        catch(Exception e) {
        }

        return mac;
    }

    /**
     * Walks every interface and returns the first address that is not loopback and whose host
     * string lacks a fixed substring. Returns null when none qualifies or when enumeration throws
     * SocketException.
     */
    private static InetAddress getLocalAddress() {
        InetAddress address = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while(addresses.hasMoreElements()) {
                    address = addresses.nextElement();
                    if(!address.isLoopbackAddress() && address.getHostAddress().indexOf(StringDecryptor.decrypt("")) == -1) {
                        break;
                    }

                    // Clearing the rejected address means that if the last candidate of an
                    // interface fails the test, the null check below does not return it.
                    address = null;
                }

                if(address != null) {
                    return address;
                }
            }
        }
        catch(SocketException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Returns the empty string if reading the Build field throws.
     */
    private static String getFingerprint() {
        String value;
        try {
            value = Build.FINGERPRINT;
        }
        catch(Exception e) {
            value = EMPTY_PREFIX;
        }

        return value;
    }

    private static String getSerial() {
        String value;
        try {
            value = Build.SERIAL;
        }
        catch(Exception e) {
            value = EMPTY_PREFIX;
        }

        return value;
    }

    public static String getManufacturer() {
        String value;
        try {
            value = Build.MANUFACTURER;
        }
        catch(Exception e) {
            value = EMPTY_PREFIX;
        }

        return value;
    }

    /**
     * Scans a fixed file line by line. Each line is split once into key and value, and the scan
     * stops at the first line whose key matches either of two fixed names. Only the text before a
     * further separator in that value is kept. Returns the empty string when the file is absent,
     * no line matches, or reading fails.
     */
    private static String readCpuAbi() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        String abi = EMPTY_PREFIX;
        String path = StringDecryptor.decrypt("");
        if(!SystemInfo.fileExists(path)) {
            return abi;
        }

        try {
            fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader, 2048);
            String value = null;
            while(true) {
                String line = reader.readLine();
                if(line == null) {
                    break;
                }

                // Limit 2 splits only at the first separator, so a value containing that separator
                // stays whole.
                String[] parts = line.split(StringDecryptor.decrypt(""), 2);
                if(parts.length != 2) {
                    continue;
                }

                if(!parts[0].equals(StringDecryptor.decrypt(""))) {
                    if(!parts[0].equals(StringDecryptor.decrypt(""))) {
                        continue;
                    }

                    value = parts[1];
                    break;
                }

                value = parts[1];
                break;
            }

            if(value != null) {
                abi = value.split(StringDecryptor.decrypt(""))[0];
            }
        }
        catch(Exception e) {
            e.getMessage();
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(Exception e) {
                }
            }

            if(fileReader != null) {
                try {
                    fileReader.close();
                }
                catch(Exception e) {
                }
            }
        }

        return abi;
    }

    /**
     * Joins widthPixels and heightPixels with a fixed separator; any failure returns whatever was
     * appended so far, usually the empty string.
     */
    private static String getScreenResolution(Context context) {
        StringBuffer buffer = new StringBuffer(EMPTY_PREFIX);
        try {
            WindowManager manager = (WindowManager)context.getSystemService(StringDecryptor.decrypt(""));
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);
            buffer.append(Integer.toString(metrics.widthPixels)).append(StringDecryptor.decrypt("")).append(Integer.toString(metrics.heightPixels));
        }
        catch(Exception e) {
        }

        return buffer.toString();
    }

    /**
     * Parses the first line of a fixed file. Tokens 2 to 8 are summed as the total, and token 5 is
     * also kept alone as the idle count. Any parse failure leaves {0, 0}.
     */
    private static long[] readCpuTimes() {
        BufferedReader reader = null;
        long[] times = new long[]{0, 0};
        try {
            reader = new BufferedReader(new FileReader(StringDecryptor.decrypt("")));
            String[] parts = reader.readLine().split(StringDecryptor.decrypt(""));
            long user = Long.parseLong(parts[2]);
            long nice = Long.parseLong(parts[3]);
            long system = Long.parseLong(parts[4]);
            long idle = Long.parseLong(parts[5]);
            times[0] = user + nice + system + idle + Long.parseLong(parts[6]) + Long.parseLong(parts[7]) + Long.parseLong(parts[8]);
            times[1] = idle;
        }
        catch(Exception e) {
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(Exception e) {
                }
            }
        }

        return times;
    }

    /**
     * Samples twice, 50 ms apart, and computes the busy share as (Δtotal − Δidle) / Δtotal × 100.
     */
    private static String getCpuUsage() {
        String usage = EMPTY_PREFIX;
        try {
            long[] before = DeviceInfo.readCpuTimes();
            SystemInfo.sleepMillis(50);
            long[] after = DeviceInfo.readCpuTimes();
            // Example: total 1000→1100 and idle 800→870 give (100 − 70) / 100 × 100 = 30. If both
            // reads failed, both samples are {0, 0}, so 0/0 produces NaN.
            float percent = ((float)(after[0] - before[0] - (after[1] - before[1]))) / ((float)(after[0] - before[0])) * 100;
            // Negative results clamp to 0; NaN returns the empty string rather than a formatted
            // number.
            if(percent < 0) {
                percent = 0;
            }
            else if(Float.isNaN(percent)) {
                return usage;
            }

            return new DecimalFormat(StringDecryptor.decrypt("")).format(percent) + StringDecryptor.decrypt("");
        }
        catch(Exception e) {
            usage = EMPTY_PREFIX;
            return usage;
        }
    }

    /**
     * Reports true when either of two fixed paths exists on disk.
     */
    private static boolean isRooted() {
        String firstPath = StringDecryptor.decrypt("");
        String secondPath = StringDecryptor.decrypt("");
        if(!new File(firstPath).exists() && !new File(secondPath).exists()) {
            return false;
        }

        return true;
    }

    /**
     * Takes the second token of the file's first line and multiplies it by 1024 so the result is
     * in the same byte units as MemoryInfo.totalMem; any failure gives -2.
     */
    private static long readTotalMemoryFromProc() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(StringDecryptor.decrypt(""));
            reader = new BufferedReader(fileReader, 8192);
            return Long.parseLong(reader.readLine().split(StringDecryptor.decrypt(""))[1]) * 1024;
        }
        catch(Exception e) {
            return -2;
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e) {
                }
            }

            if(fileReader != null) {
                try {
                    fileReader.close();
                }
                catch(IOException e) {
                }
            }
        }
    }

    /**
     * Same version split and -2 sentinel as getTotalBytes, but counts available blocks.
     */
    private static long getAvailableBytes(StatFs stat) {
        long bytes;
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
            else {
                bytes = (long)stat.getAvailableBlocks() * stat.getBlockSize();
            }
            return bytes;
        }
        catch(Exception e) {
            return -2;
        }
    }

    /**
     * Records both the caller's currentTime and the clock at collection time. A new DeviceInfo is
     * created on each call, so cached instance fields do not carry over between reports, though
     * the stored UUID does. An exception stops further keys from being added, but the partly
     * filled object is still returned.
     */
    public static JSONObject collectInfo(Context context, long currentTime) {
        JSONObject json = new JSONObject();
        try {
        	json.put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
        	json.put(StringDecryptor.decrypt(""), currentTime);
        	json.put(StringDecryptor.decrypt(""), System.currentTimeMillis());
            json.put(StringDecryptor.decrypt(""), ChannelInfo.getChannel(context));
            DeviceInfo info = new DeviceInfo();
        	json.put(StringDecryptor.decrypt(""), info.baseId);
        	json.put(StringDecryptor.decrypt(""), info.getDeviceId(context));
            // putBuildFields returns true when it had to query native code for missing fields, and
            // that adds a marker entry.
            if(DeviceInfo.putBuildFields(json, context)) {
                json.put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            }

            json.put(StringDecryptor.decrypt(""), DeviceInfo.getStorageInfo(context));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.getCpuUsage());
        	// When the native check returns a non-empty string, rooted becomes true only if that
        	// string equals the first fixed value and differs from the second.
        	String root = NativeCrashHandler.isRoot(context, null);
            boolean rooted = false;
        	if(root != null && !(root.equals(""))) {
        		boolean matchesFirst = true;
        		if(root.compareTo(StringDecryptor.decrypt("")) != 0) {
        			matchesFirst = false;
        		}

        		if(root.compareTo(StringDecryptor.decrypt("")) != 0) {
        			rooted = matchesFirst;
        		}
        	}
        	else {
        		// When there is no native answer, the flag falls back to whether either of two
        		// fixed paths exists.
        		String firstPath = StringDecryptor.decrypt("");
        		String secondPath = StringDecryptor.decrypt("");
        		if(new File(firstPath).exists() || new File(secondPath).exists()) {
        			rooted = true;
        		}
        	}
        	json.put(StringDecryptor.decrypt(""), rooted);
         	json.put(StringDecryptor.decrypt(""), DeviceInfo.getScreenResolution(context));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.getOrientation(context));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Maps the configuration to 1 for landscape, 0 for portrait, and -1 for any other value, a
     * null configuration, or an exception.
     */
    private static int getOrientation(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            if(configuration != null) {
                if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return 1;
                }

                return configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : -1;
            }

            return -1;
        }
        catch(Exception e) {
            return -1;
        }
    }

    /**
     * Returns a default label when there is no active network, no telephony manager, a type that
     * is neither Wi-Fi nor mobile, or any exception. Wi-Fi gets its own label, and each listed
     * mobile radio type maps to a fixed label.
     */
    public static String getNetworkType(Context context) {
        String type = StringDecryptor.decrypt("");
        try {
            NetworkInfo info = ((ConnectivityManager)context.getSystemService(StringDecryptor.decrypt(""))).getActiveNetworkInfo();
            if(info == null) {
                return type;
            }

            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                return StringDecryptor.decrypt("");
            }

            if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephony = ((TelephonyManager)context.getSystemService(StringDecryptor.decrypt("")));
                if(telephony == null) {
                    return type;
                }

                int networkType = telephony.getNetworkType();
                switch(networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_EDGE: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSUPA: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPA: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        type = StringDecryptor.decrypt("");
                        return type;
                    }
                    default: {
                        // An unlisted radio type is reported as its numeric code wrapped in a
                        // fixed prefix and suffix, so new codes still appear in the report.
                        type = StringDecryptor.decrypt("") + networkType + StringDecryptor.decrypt("");
                        return type;
                    }
                }
            }

            return type;
        }
        catch(Exception e) {
            return type;
        }
    }

    /**
     * Writes the OS release, then reflects over every declared Build field and stores its static
     * value under the field's own name. The return value says whether native lookup was attempted.
     */
    private static boolean putBuildFields(JSONObject json, Context ctx) {
    	String nativeInfo = null;
        boolean nativeCollected = false;
        try {
        	// 添加Android版本
            String value = Build.VERSION.RELEASE;
            json.put(StringDecryptor.decrypt(""), value);
            
            Field[] fields = Build.class.getDeclaredFields();
            if(fields == null) return false;

            int count = fields.length;
            int i = 0;
            while(i < count) {
                // 反射部分，收集详细的build信息
            	Field field = fields[i];
                // setAccessible lets non-public fields be read; field.get(null) reads static
                // values.
                field.setAccessible(true);
                String name = field.getName();
                value = Objects.toString(field.get(null), null);
                if(name.equalsIgnoreCase(StringDecryptor.decrypt(""))
                        || name.equalsIgnoreCase(StringDecryptor.decrypt(""))
                        || name.equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    // Three field names hold String arrays, which joinArray turns into
                    // comma-separated text.
                    value = DeviceInfo.joinArray(field.get(null));
                }
                else if(name.equalsIgnoreCase(StringDecryptor.decrypt("")) && value != null) {
                    // Values longer than 32 characters are cut with substring(0, 31), which keeps
                    // 31 characters: a 40-character value becomes its first 31.
                    if(value.length() > 32) {
                        value = value.substring(0, 31);
                    }
                }

                if(value != null && !value.equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    json.put(name, value);
                }
                else {
                	// Native device info is fetched at most once, on the first null or
                	// marker-valued field, and parsed as JSON each time it is needed. Fields
                	// present there fill the gap; others are left out.
                	if(!nativeCollected) {
                        try {
                        	nativeCollected = true;
                            nativeInfo = NativeCrashHandler.collectJniDeviceInfo(ctx, null);
                        }
                        catch(Exception e) {
                            // A throwing native call returns true at once, so the remaining fields
                            // and the ABI entries are not written.
                            return true;
                        }
                    }

                    if(nativeInfo != null && nativeInfo.length() > 0) {
                        JSONObject nativeJson = new JSONObject(nativeInfo);
                        if(nativeJson.has(name)) {
                            json.put(name, nativeJson.getString(name));
                        }
                    }
                }

                ++i;
            }

            // 获取CPU ABI
            String abi = DeviceInfo.readCpuAbi();

            String empty = "";
            // readCpuAbi returns the EMPTY_PREFIX constant when it finds nothing, and identical
            // string literals are interned, so this identity check picks Build.CPU_ABI in that
            // case.
            abi = abi == empty ? Build.CPU_ABI : abi;

            json.put(StringDecryptor.decrypt(""), abi);
            json.put(StringDecryptor.decrypt(""), empty);
        }
        catch(Exception e) {
        }

        return nativeCollected;
    }
    
    /**
     * Collects six megabyte strings: external storage, data partition and RAM, each as total and
     * available. Each size helper's sentinel becomes formatMegabytes' default text.
     */
    private static JSONObject getStorageInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            long externalTotal = DeviceInfo.getExternalTotalBytes();
            long externalAvailable = DeviceInfo.getExternalAvailableBytes();
            long dataTotal = DeviceInfo.getDataTotalBytes();
            long dataAvailable = DeviceInfo.getDataAvailableBytes();
            long totalMemory = DeviceInfo.getTotalMemory(context);
            long availableMemory = DeviceInfo.getAvailableMemory(context);
            // Available memory greater than total is reported as 0. For example, if total failed
            // with -2 while available succeeded, available exceeds total and 0 is stored.
            long reportedAvailable = availableMemory > totalMemory ? 0 : availableMemory;
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(externalTotal));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(externalAvailable));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(dataTotal));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(dataAvailable));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(totalMemory));
            json.put(StringDecryptor.decrypt(""), DeviceInfo.formatMegabytes(reportedAvailable));
        }
        catch(Exception e) {
        }

        return json;
    }

    private static String getPlaceHolder() {
        return EMPTY_PREFIX;
    }

    /**
     * Joins a String array with commas and no trailing comma, so {"a","b","c"} gives "a,b,c". A
     * null or non-array argument throws inside the try and yields the empty string.
     */
    private static String joinArray(Object obj) {
        StringBuffer buffer = new StringBuffer(EMPTY_PREFIX);
        try {
            int count = 0;
            for(String item: (String[])obj) {
                ++count;
                buffer.append(item);
                if(count != ((String[])obj).length) {
                    buffer.append(',');
                }
            }
        }
        catch(Exception e) {
        }

        return buffer.toString();
    }

    /**
     * Reads every line of a fixed file into a raw List. On a read failure it returns the lines
     * collected so far, possibly none.
     */
    public static List readLines() {
        BufferedReader reader = null;
        List lines = new ArrayList();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(StringDecryptor.decrypt(""));
            reader = new BufferedReader(fileReader);
            while(true) {
                String line = reader.readLine();
                if(line == null) {
                    break;
                }

                lines.add(line);
            }
        }
        catch(Exception e) {
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e) {
                }
            }

            if(fileReader != null) {
                try {
                    fileReader.close();
                }
                catch(IOException e) {
                }
            }
        }

        return lines;
    }
}
