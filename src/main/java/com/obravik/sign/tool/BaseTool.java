/*
 * Wraps android.util.Base64 with the DEFAULT flag and swallows exceptions. The decoders differ
 * only in output type, charset and failure value: getFromBASE64String yields "" for null, empty or
 * bad input, while the others yield null.
 */
package com.obravik.sign.tool;

import android.util.Base64;

public class BaseTool {

    // 将字节数组 input 进行BASE64编码
    public static String getFromBASE64StringEncode(byte[] input) {
        String s = null;
        // A null input throws NullPointerException here, before the try is reached. DEFAULT output
        // wraps lines at 76 characters and ends with a newline.
        if (input.length >= 0) {
            try {
                byte[] b = android.util.Base64.encode(input, android.util.Base64.DEFAULT);
                s = new String(b);
            } catch (Exception ex) {
            }
        }
        return s;
    }

    // 将BASE64编码的字符串 s 进行解码
    public static byte[] getFromBASE64Byte(String s) {
        byte[] bs = null;
        if (s != null) {
            try {
                bs = android.util.Base64.decode(s.getBytes(), android.util.Base64.DEFAULT);
            } catch (Exception ex) {
            }
        }
        return bs;
    }

    // 将BASE64编码的字符串 s 进行解码
    public static String getFromBASE64String(String s) {
        String s1 = "";
        if (s == null || s.equals("")) {
            return s1;
        }
        try {
            byte[] b = android.util.Base64.decode(s.getBytes(), android.util.Base64.DEFAULT);
            // Decodes the bytes with the platform default charset.
            s1 = new String(b);
        } catch (Exception ex) {
        }
        return s1;
    }

    // 将BASE64编码的字符串 s 进行解码
    public static String getFromBASE64gbkString(String s) {
        String s1 = null;
        if (s != null) {
            try {
                byte[] b = android.util.Base64.decode(s.getBytes(), android.util.Base64.DEFAULT);
                // This GBK variant is the one AES.jiemi uses, matching the GBK bytes that jiami
                // encodes.
                s1 = new String(b, "gbk");
            } catch (Exception ex) {

            }
        }
        return s1;
    }

    public static String getFromBASE64StringUft(String s) {
        String s1 = null;
        if (s != null) {
            try {
                byte[] b = android.util.Base64.decode(s.getBytes(), android.util.Base64.DEFAULT);
                s1 = new String(b, "utf-8");
            } catch (Exception ex) {
            }
        }
        return s1;
    }


}
