/*
 * Returns the library's fixed version string.
 */
package com.lorvatix.util.pki;

/**
 * 公钥基础软件版本类
 */
public class Version
{
    public static String getVersion()
    {
        return "PKIBASE-1.1.5.1";
    }
}
