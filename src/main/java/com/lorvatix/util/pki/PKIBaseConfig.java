/*
 * Loads PKI settings once, in a static initializer, from pkibase.ini and from the P11 properties
 * file that the ini names, then exposes them through static getters. The ini's PKIBASE section
 * supplies the global flags and a device ID. That ID names the section holding library paths,
 * master-key values, non-exportable key values and the P11 password. Two flags set during loading,
 * iniFileExists and p11ConfigExists, gate the getters: ini-backed getters throw PKIException code
 * 8599 when no ini was found, and P11-backed getters throw it when the P11 file was missing.
 * Nothing reloads, so edits to either file take effect only when the class is loaded again.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.ini.ProFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 公钥基础软件配置文件类
 */
public class PKIBaseConfig
{
    /**
     * Section name for the global flags. DeviceID, VerifyP10Signature, ReverseDN and
     * X509CertZHEncode are read here; the other ini keys come from the device section, and the
     * P11_CFG_* keys come from the P11 properties file.
     */
    private static final String PKIBASE = "PKIBASE";
    private static final String DeviceID = "DeviceID";
    private static final String VERIFY_P10 = "VerifyP10Signature";
    private static final String REVERSE_DN = "ReverseDN";
    private static final String CERT_ZH_ENCODE = "X509CertZHEncode";
    private static final String P11_CFG_NAME = "name";
    private static final String P11_CFG_LIBRARY = "library";
    private static final String P11_CFG_DESCRIPTION = "description";
    private static final String P11_CFG_SLOTLISTINDEX = "slotListIndex";
    private static final String JNI_LIB_FILE = "JNILibFile";
    private static final String MASTERKEY_ENC = "MasterKeyEnc";
    private static final String MASTERKEY_TYPE = "MasterKeyType";
    private static final String MASTERKEY_VALUE = "MasterKeyValue";
    private static final String NOEXPORT_RSA_KEYTYPE = "NoExportRSAKeyType";
    private static final String NOEXPORT_RSA_PUBKEYVALUE = "NoExportRSAPubKeyValue";
    private static final String NOEXPORT_RSA_PRVKEYVALUE = "NoExportRSAPriKeyValue";
    private static final String NOEXPORT_ECC_PUBKEYVALUE = "NoExportECCPubKeyValue";
    private static final String NOEXPORT_ECC_PRVKEYVALUE = "NoExportECCPriKeyValue";
    private static final String NOEXPORT_RSA_KEYVALUE = "NoExportRSAKeyValue";
    private static final String P11_LIB_FILE = "P11LibFile";
    private static final String P11_CONFIG_FILE = "P11ConfigFile";
    private static final String P11_PASSWORD = "P11Password";
    /**
     * Defaults that stay in force when no ini is found: P10 verification off, DN reversal on,
     * UTF8String encoding on, and device section Device1.
     */
    private static boolean verifyP10Signature = false;
    private static boolean reverseDN = true;
    private static boolean useUTF8String = true;
    private static String deviceID = "Device1";
    private static String jniLibFile = null;
    private static String p11File = null;
    private static String p11Config = null;
    private static String masterKeyEnc = null;
    private static String masterKeyType = null;
    private static String masterKeyValue = null;
    private static String noExportRSAKeyType = null;
    private static String noExportRSAPubKeyValue = null;
    private static String noExportRSAPriKeyValue = null;
    private static String noExportECCPubKeyValue = null;
    private static String noExportECCPriKeyValue = null;
    private static String noExportRSAKeyValue = null;
    private static String p11Password = null;
    private static String p11ProviderName = null;
    private static String p11Description = null;
    private static String p11SlotListIndex = null;
    /**
     * Empty rather than null by default; it is replaced by the 'library' property, which is null
     * if that key is absent.
     */
    private static String p11Library = "";
    private static String p11IsNotEncExp = null;
    private static String p11IsNotExportGenKey = null;
    private static final String ISNOTENCEXP = "IsNotEncExp";
    private static final String ISNOTEXPORTGENKEY = "IsNotExportGenKey";
    /**
     * Both start true. p11ConfigExists is cleared only inside the ini branch, so with no ini it
     * stays true, and the P11 getters return their defaults instead of throwing.
     */
    private static boolean iniFileExists = true;
    private static boolean p11ConfigExists = true;





    static
    {
        // Paths are relative to the process working directory; ./pkibase.ini wins over
        // ./config/pkibase.ini when both exist.
        String iniPath = "./pkibase.ini";
        String configIniPath = "./config/pkibase.ini";
        // Remembers which candidate was found, so the same path is passed to ProFile.load below.
        boolean currentPath = true;
        File f = new File(iniPath);

        if (!f.exists())
        {
            currentPath = false;
            f = new File(configIniPath);

            if (!f.exists())
            {
                iniFileExists = false;
            }
        }

        if (iniFileExists)
        {
            ProFile pro = new ProFile();

            if (currentPath)
            {
                pro.load(iniPath);
            }
            else
            {
                pro.load(configIniPath);
            }

            // Only the text 'true', in any letter case, enables P10 signature verification; any
            // other value keeps the default false.
            String value = pro.getValue(PKIBASE, VERIFY_P10);

            if (value.equalsIgnoreCase("true"))
            {
                verifyP10Signature = true;
            }

            value = pro.getValue(PKIBASE, REVERSE_DN);

            // Reversal stays on unless the value is 'false' in some letter case, so a value such
            // as 'no' still leaves it on.
            if (value.equalsIgnoreCase("false"))
            {
                reverseDN = false;
            }

            value = pro.getValue(PKIBASE, CERT_ZH_ENCODE);

            // Any value other than 'UTF8String' (case ignored), for example 'PrintableString',
            // turns UTF8String encoding off.
            if (!value.equalsIgnoreCase("UTF8String"))
            {
                useUTF8String = false;
            }

            // The device ID read here replaces the Device1 default and becomes the section name
            // for every device-specific lookup that follows, so it must be read first.
            deviceID = pro.getValue(PKIBASE, DeviceID);
            jniLibFile = pro.getValue(deviceID, JNI_LIB_FILE);

            if (jniLibFile != null)
            {
                // The regex matches two consecutive backslashes, so a value written as
                // C:\\lib\\jni.dll becomes C:/lib/jni.dll, while single backslashes are left
                // unchanged.
                jniLibFile = jniLibFile.replaceAll("\\\\\\\\", "/");
            }

            p11File = pro.getValue(deviceID, P11_LIB_FILE);

            if (p11File != null)
            {
                p11File = p11File.replaceAll("\\\\\\\\", "/");
            }

            // This path is taken verbatim from the ini; it is checked for existence and then
            // loaded as a Java properties file below.
            p11Config = pro.getValue(deviceID, P11_CONFIG_FILE);

            masterKeyEnc = pro.getValue(deviceID, MASTERKEY_ENC);

            masterKeyType = pro.getValue(deviceID, MASTERKEY_TYPE);

            masterKeyValue = pro.getValue(deviceID, MASTERKEY_VALUE);

            noExportRSAKeyType = pro.getValue(deviceID, NOEXPORT_RSA_KEYTYPE);

            noExportRSAPubKeyValue = pro.getValue(deviceID, NOEXPORT_RSA_PUBKEYVALUE);

            noExportRSAPriKeyValue = pro.getValue(deviceID, NOEXPORT_RSA_PRVKEYVALUE);

            noExportECCPubKeyValue = pro.getValue(deviceID, NOEXPORT_ECC_PUBKEYVALUE);

            noExportECCPriKeyValue = pro.getValue(deviceID, NOEXPORT_ECC_PRVKEYVALUE);

            noExportRSAKeyValue = pro.getValue(deviceID, NOEXPORT_RSA_KEYVALUE);

            p11Password = pro.getValue(deviceID, P11_PASSWORD);

            p11IsNotEncExp = pro.getValue(deviceID, ISNOTENCEXP);

            p11IsNotExportGenKey = pro.getValue(deviceID, ISNOTEXPORTGENKEY);

            f = new File(p11Config);

            if (!f.exists())
            {
                p11ConfigExists = false;
            }

            // The file is parsed as java.util.Properties key=value lines, from which name,
            // library, description and slotListIndex are taken.
            if (p11ConfigExists)
            {
                Properties p = new Properties();

                // If reading fails, the four P11 fields keep their defaults (null, and "" for the
                // library) while p11ConfigExists stays true, so the P11 getters return those
                // defaults.
                try
                {
                    p.load(new FileInputStream(p11Config));

                    p11ProviderName = p.getProperty(P11_CFG_NAME);

                    p11Library = p.getProperty(P11_CFG_LIBRARY);

                    p11Description = p.getProperty(P11_CFG_DESCRIPTION);

                    p11SlotListIndex = p.getProperty(P11_CFG_SLOTLISTINDEX);

                    if (p11Library != null)
                    {
                        p11Library.replaceAll("\\\\\\\\\\\\", "/");
                    }
                }
                catch (IOException e)
                {

                }
            }
        }
    }





    /**
     * 检查配置文件是否存在，并判断 P11 配置中的库文件是否与 P11LibFile 相同
     * @return 库文件是否相同
     * @throws PKIException 找不到 pkibase.ini 或 P11 配置文件时抛出
     */
    public static boolean isReLoaded() throws PKIException
    {
        // The ini check comes first, so a missing ini is reported even though p11ConfigExists is
        // still true in that case.
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else if (!p11ConfigExists)
        {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        }
        else
        {
            // Compares the 'library' entry of the P11 properties with P11LibFile from the ini
            // after its doubled-backslash replacement. For example, both set to
            // /opt/p11/libtoken.so gives true, and a null P11LibFile gives false.
            return p11Library.equals(p11File);
        }
    }





    /**
     * Unlike the String getters, the three flag getters never throw; without an ini they return
     * the field defaults.
     */
    public static boolean isReverseDN()
    {
        return reverseDN;
    }

    public static boolean isUseUTF8String()
    {
        return useUTF8String;
    }


    public static boolean isVerifyP10Signature()
    {
        return verifyP10Signature;
    }




    /**
     * Returns the device section name, which is Device1 unless the ini set DeviceID.
     */
    public static String getJniUse()
    {
        return deviceID;
    }




    /**
     * Each ini-backed getter follows this pattern: throw 8599 if no ini was found at class load,
     * otherwise return the value loaded from the device section unchanged.
     */
    public static String getMasterKeyEnc() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return masterKeyEnc;
        }
    }




    public static String getNoExportRSAKeyType() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportRSAKeyType;
        }
    }





    public static String getNoExportRSAKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportRSAKeyValue;
        }
    }





    public static String getNoExportRSAPriKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportRSAPriKeyValue;
        }
    }





    public static String getNoExportRSAPubKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportRSAPubKeyValue;
        }
    }





    /**
     * Returns the raw path from the ini; the same string appears in the P11 getters' error
     * messages.
     */
    public static String getP11Config() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return p11Config;
        }
    }





    public static String getP11File() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return p11File;
        }
    }





    public static String getP11Password() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return p11Password;
        }
    }





    public static String getP11ProviderName() throws PKIException
    {
        if (!p11ConfigExists)
        {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        }
        else
        {
            // Prefixes the configured name the way the SunPKCS11 provider names its instances. For
            // example, name=Token1 yields SunPKCS11-Token1, and a missing name yields
            // SunPKCS11-null.
            return "SunPKCS11-" + p11ProviderName;
        }
    }





    public static String getNoExportRSAKey(int keyIndex) throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            // Appends the index to the configured value as text. For example, RSAKey with 3 yields
            // RSAKey3, and a null value yields null3.
            return noExportRSAKeyValue + keyIndex;
        }
    }





    public static String getMasterKeyType() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return masterKeyType;
        }
    }





    public static String getMasterKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return masterKeyValue;
        }
    }





    public static String getP11Description() throws PKIException
    {
        if (!p11ConfigExists)
        {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        }
        else
        {
            return p11Description;
        }
    }





    /**
     * Returns the 'library' property as read from the P11 file, or the empty default when nothing
     * was read.
     */
    public static String getP11Library() throws PKIException
    {
        if (!p11ConfigExists)
        {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        }
        else
        {
            return p11Library;
        }
    }





    /**
     * The slot index is returned as the raw string from the properties file; it is not parsed into
     * a number.
     */
    public static String getP11SlotListIndex() throws PKIException
    {
        if (!p11ConfigExists)
        {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        }
        else
        {
            return p11SlotListIndex;
        }
    }





    /**
     * Both IsNot* values are raw strings from the device section; no boolean parsing happens here.
     */
    public static String getP11IsNotEncExp() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return p11IsNotEncExp;
        }
    }





    public static String getP11IsNotExportGenKey() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return p11IsNotExportGenKey;
        }
    }





    /**
     * Returns the path after the doubled-backslash replacement done in the static block.
     */
    public static String getJniLibFile() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return jniLibFile;
        }
    }





    public static String getNoExportECCPubKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportECCPubKeyValue;
        }
    }





    /**
     * Like the other ini-backed getters, it checks only iniFileExists.
     */
    public static String getNoExportECCPriKeyValue() throws PKIException
    {
        if (!iniFileExists)
        {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        }
        else
        {
            return noExportECCPriKeyValue;
        }
    }
}
