package com.elbeto.sdk.util;

public class XorStringDecoder {

    private static String KEY = "XOR_KEY_PLACEHOLDER";

    private static void xorWithKey(byte[] bytes) {
        if (bytes == null || bytes.length <= 0)
            return;
        int len = bytes.length;
        int keyLen = KEY.getBytes().length;
        for (int i = 0; i < len; ++i) {
            // The key bytes repeat cyclically over the input. Applying the same XOR twice restores
            // the original bytes.
            bytes[i] ^= KEY.getBytes()[i % keyLen];
        }
    }

    public static String decode(String str) {
        if (str != null) {
            byte[] bytes = DecodeUtils.decode(str);
            xorWithKey(bytes);
            return new String(bytes);
        }
        // A null input gives "".
        return "";
    }
}
