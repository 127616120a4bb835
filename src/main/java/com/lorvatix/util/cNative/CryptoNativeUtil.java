/*
 * Loads the named native library on construction so that its native enveloperMessage method can
 * then be called.
 */
package com.lorvatix.util.cNative;

import cfca.mobile.keydevice.JniResult;

public class CryptoNativeUtil{
    /**
     * 加载本地库
     */
    public CryptoNativeUtil(String jniName) {
        System.loadLibrary(jniName);
    }

    /**
     * 信封数据
     */
    public native JniResult enveloperMessage(byte[] bolbContainerBytes, String plainText);
}
