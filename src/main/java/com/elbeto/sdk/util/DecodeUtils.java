/*
 * decode rejects every call with UnsupportedOperationException and returns no bytes.
 */
package com.elbeto.sdk.util;

/**
 * XorStringDecoder的解码入口。按项目规定，SDK自身隐藏的字符串不在此解码
 */
public class DecodeUtils {

    public static byte[] decode(String str) {
        throw new UnsupportedOperationException("DecodeUtils.decode");
    }
}
