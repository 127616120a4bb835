/*
 * Provides a reversible string encoding. jiami turns text into GBK bytes, Base64-encodes them,
 * appends ";" and pads with "i" to a multiple of 32 characters, then AES/CBC-encrypts and
 * Base64-encodes the result. jiemi reverses this: Decrypt undoes the outer Base64 and the AES step
 * without stripping padding. jiemi then cuts at the first ";", which drops the filler and any
 * leftover pad bytes, and decodes the inner Base64 as GBK. Both directions share the same fixed
 * key and IV.
 */
package com.obravik.sign.tool;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    //加密
    public static String Encrypt(byte[] sSrc) throws Exception {
        String cKey = "YOUR_AES_KEY_16B";
        String cIV = "YOUR_AES_IV_16B_";
        byte[] raw = cKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
        IvParameterSpec iv = new IvParameterSpec(cIV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // PKCS5Padding always adds 1 to 16 bytes. Input from coverBase64To32 is a multiple of 16,
        // so a 64-byte input becomes 80 bytes.
        byte[] encrypted = cipher.doFinal(sSrc);
        byte[] b = android.util.Base64.encode(encrypted, android.util.Base64.DEFAULT);
        return new String(b);
    }

    // 解密
    public static String Decrypt(String sSrc) throws Exception {
        String cKey = "YOUR_AES_KEY_16B";
        String cIV = "YOUR_AES_IV_16B_";
        String s = null;
        try {
            byte[] raw = cKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // NoPadding requires the decoded length to be a multiple of 16, and any pad bytes stay
            // at the end of original for jiemi to cut off.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(cIV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            byte[] encrypted = BaseTool.getFromBASE64Byte(sSrc);//先用base64解码
            byte[] original = cipher.doFinal(encrypted);

            s = new String(original);
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * @param ib 需要编码的字节数组
     * @return 编码后的字节数组
     */

    private static byte[] coverBase64To32(byte[] ib) {

        byte[] data = android.util.Base64.encode(ib, android.util.Base64.DEFAULT);
        String str = new String(data);
        String newstr = str.concat(";");
        int len = newstr.length();
        // Example: a 44-character Base64 text plus ";" gives 45, and 45 % 32 is 13. That adds 19
        // "i" characters, for 64 in total. The characters are ASCII, so the byte length equals the
        // string length.
        int val = len % 32;
        if (val > 0) {
            for (int i = 0; i < (32 - val); i++) {
                newstr += "i";
            }

        }
        return newstr.getBytes();
    }

    /**
     * 加密.
     *
     * @param data 原文
     * @return 密文
     */
    public static String jiami(String data) {
        String outputStr = "";
        try {
            // GBK, the charset jiemi decodes with
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(data.getBytes("gbk"));

            byte[] ib = transInputstreamToBytes(tInputStringStream);


            outputStr = Encrypt(coverBase64To32(ib));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputStr;
    }

    /**
     * 解密.
     *
     * @param data 密文
     * @return 原文
     */
    public static String jiemi(String data) {
        String outputStr = "";
        try {
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(data.getBytes());

            byte[] ib = transInputstreamToBytes(tInputStringStream);

            String str = new String(ib);

            outputStr = Decrypt(str);

            // The text is cut only when ";" appears after index 0. A ";" at index 0 leaves the
            // string whole.
            if (outputStr.indexOf(";") > 0) {
                int len = outputStr.indexOf(";");
                outputStr = outputStr.substring(0, len);
            }

            outputStr = BaseTool.getFromBASE64gbkString(outputStr);


        } catch (Exception ex) {
            ex.printStackTrace();
            // A null from Decrypt makes indexOf throw, so every failure ends here with a null
            // result.
            outputStr = null;
        }

        return outputStr;
    }

    /**
     * 流转二进制
     */
    static public byte[] transInputstreamToBytes(InputStream in) {
        byte[] in2b = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len = 0;
            // The loop stops at end of stream, where read returns -1. On an IOException the method
            // returns null.
            while ((len = in.read(buff, 0, 4096)) > 0) {
                baos.write(buff, 0, len);
                baos.flush();
            }
            in2b = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return in2b;
    }


}
