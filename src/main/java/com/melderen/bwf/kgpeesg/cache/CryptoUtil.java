package com.melderen.bwf.kgpeesg.cache;

import java.nio.charset.StandardCharsets;

public final class CryptoUtil {
    private CryptoUtil() {}

    // Two lower-case hex digits a byte.
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    // The data's UTF-8 bytes XOR-ed with the key's bytes in turn, as hex.
    public static String encrypt(String key, String data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < d.length && k.length > 0; i++) {
            d[i] ^= k[i % k.length];
        }
        return toHex(d);
    }

    // The key comes from a string hidden in the code, and hidden strings are not
    // decoded in these sources: it is handed back as given.
    public static String xorDecode(String key) {
        return key;
    }
}
