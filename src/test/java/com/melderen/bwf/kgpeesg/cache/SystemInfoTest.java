/*
 * Checks SystemInfo's helpers: truncation, stack traces with causes, empty and file checks, the
 * keyed lookup, and the pid stack search. It also covers CryptoUtil's XOR and hex output with
 * numbers worked out by hand.
 */
package com.melderen.bwf.kgpeesg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    @Test
    public void truncatesToAtMostM() {
        // Only the first m characters are kept; strings of length m or less come back unchanged.
        assertEquals("abc", SystemInfo.truncate("abcdef", 3));
        assertEquals("abc", SystemInfo.truncate("abc", 3));
        assertEquals("ab", SystemInfo.truncate("ab", 3));
    }

    @Test
    public void stackTraceIncludesCauses() {
        String text = SystemInfo.stackTraceToString(
                new RuntimeException("outer", new IllegalStateException("inner")));
        assertTrue(text.contains("outer"));
        // The cause's class and message must appear as well as the outer exception's.
        assertTrue(text.contains("IllegalStateException: inner"));
    }

    @Test
    public void checksEmptyAndFiles() throws Exception {
        assertTrue(SystemInfo.isNullOrEmpty(null));
        assertTrue(SystemInfo.isNullOrEmpty(""));
        assertFalse(SystemInfo.isNullOrEmpty("a"));
        File file = File.createTempFile("info", ".txt");
        assertTrue(SystemInfo.fileExists(file.getPath()));
        file.delete();
        // A deleted file and a null path both give false.
        assertFalse(SystemInfo.fileExists(file.getPath()));
        assertFalse(SystemInfo.fileExists(null));
    }

    @Test
    public void lookupValueXorsWithOneKey() {
        // The key is hidden; XOR-ing two lookups of equal length cancels it.
        BigInteger zeros = new BigInteger(SystemInfo.lookupValue("\0\0"), 16);
        // The two inputs have equal length, so the XOR of the two results leaves the bytes of
        // "ab", which are 0x61 and 0x62.
        BigInteger ab = new BigInteger(SystemInfo.lookupValue("ab"), 16);
        assertEquals("6162", zeros.xor(ab).toString(16));
    }

    @Test
    public void cryptoUtilXorsAndHexes() {
        // 'k' is 0x6b, so 0x61^0x6b gives 0x0a and 0x62^0x6b gives 0x09. The key "ab" wraps
        // around: a^a=0, b^b=0, and 'c'^'a' = 0x63^0x61 = 0x02.
        assertEquals("0a09", CryptoUtil.encrypt("k", "ab"));
        assertEquals("000002", CryptoUtil.encrypt("ab", "abc"));
        // -1 is 0xff; masking with 0xf after the shift removes sign extension, so it prints as
        // "ff".
        assertEquals("000fff", CryptoUtil.toHex(new byte[] {0, 15, -1}));
    }

    @Test
    public void findsNoStackWithoutStatusFile() {
        // A pid with no such process, and pid 0, both give an empty string rather than an
        // exception.
        assertEquals("", SystemInfo.findStackForPid(999999));
        assertEquals("", SystemInfo.findStackForPid(0));
    }
}
