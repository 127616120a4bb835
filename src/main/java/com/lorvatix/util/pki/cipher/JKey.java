/*
 * Holds a key as a type name plus either its raw bytes or a numeric handle for a key kept inside a
 * device. The constructor that is used decides which of the two is set, and the constants supply
 * the type names.
 */
package com.lorvatix.util.pki.cipher;

/** 加密算法中使用的密钥对象
 * <p>
 * 密钥对象可以存于加密内存，保存于加密机内，也可以直接对用户开放 
 */
public class JKey
{
	/*
	 * 密钥类型
	 */
	public final static String DES_KEY = "DES";
	/**
	 * Several values, such as DESede and PBEWithMD5AndDES, are standard JCE algorithm names, while
	 * the _Public, _Private, _ID and PBOC values are labels of this library.
	 */
	public final static String DES3_KEY = "DESede";
	public final static String IDEA_KEY = "IDEA";
	public final static String RC2_KEY = "RC2";
	public final static String CAST5_KEY = "CAST5";
	public final static String RC4_KEY = "RC4";
	/**
	 * Its value differs from RC4_KEY, so a hardware RC4 type string never equals the software one.
	 */
	public final static String RC4_KEY_HARD = "RC4_KEY";
	public final static String AES_KEY = "AES";
	public final static String RSA_PUB_KEY = "RSA_Public";
	public final static String RSA_PRV_KEY = "RSA_Private";
    	public final static String RSA_PUB_KEY_ID = "RSA_PublicID";
    	public final static String RSA_PRV_KEY_ID = "RSA_PrivateID";
    	public final static String PBE_KEY = "PBEWithMD5AndDES";
    	public final static String PBE_MD5_RC2_KEY = "PBEWithMD5AndRC2";	
    	public final static String PBE_SHA1_RC2_KEY = "PBEWithSHA1AndRC2";
    	public final static String PBE_SHA1_DES_KEY = "PBEWithSHA1AndDES";	
    	public final static String PBE_2KEY="PBEWITHSHAAND2-KEYTRIPLEDES-CBC";
    	public final static String PBE_3KEY="PBEWITHSHAAND3-KEYTRIPLEDES-CBC";
    	public final static String PBE_128BITRC4KEY="PBEWITHSHAAND128BITRC4";
    	public final static String PBE_40BITRC4KEY="PBEWITHSHAAND40BITRC4";
    	
     	public final static String DSA_PUB_KEY = "DSA_Public";
    	public final static String DSA_PRV_KEY = "DSA_Private";
    	public final static String DSA_PUB_KEY_ID = "DSA_PublicID";
    	public final static String DSA_PRV_KEY_ID = "DSA_PrivateID";
    	
     	public final static String EC_PUB_KEY = "ECDES_Public";
    	public final static String EC_PRV_KEY = "ECDES_Private";
    	public final static String EC_PUB_KEY_ID = "ECDES_PublicID";
    	public final static String EC_PRV_KEY_ID = "ECDES_PrivateID";	
    	
    	public final static String PBOC_WORK_MASTER_KEY = "WORKMASTERKEY";//工作主密钥
    	public final static String PBOC_WORK_MASTER_MACKEY = "WORKMASTERMACKEY";//工作MAC密钥
    	public final static String PBOC_WORK_MASTER_ENCKEY = "WORKMASTERENCKEY";//工作加密密钥
    	public final static String PBOC_WORK_MASTER_ACKEY = "WORKMASTERACKEY"; //应用MAC密钥 	
    	public final static String PBOC_WORK_MASTER_KMU = "WORKMASTERKMU"; //工作导出密钥   	
    	public final static String PBOC_TRANS_KEY = "TRANSKEY"; //传输的密钥   	
    	public final static String PBOC_TRANS_MACKEY = "TRANSMACKEY"; //传输MAC密钥
    	public final static String PBOC_TRANS_ENCKEY = "TRANSENCKEY"; //传输加密密钥
    	
    	public final static String PBOC_NOTEXPORTED_KEY = "NOTEXPORTEDKEY"; //不可导出密钥
    	
    	public static final String SYMMETRY_KEY = "SYMMETRY";//对称加密密钥
    	
    	public static final String MASTER_KEY = "MASTERKEY"; //主控密钥
	//密钥标识符
	private String keyType;
	//密钥ID,用于硬件加密时
	private long keyID;
	//密钥字节码		
	private byte[] key;
	
	/** 创建JKey实例
	 * @param keyType	密钥类型
	 * @param key		密钥字节码内容。明钥或密钥
	 */
	public JKey(String keyType, byte[] key)
	{
		this.keyType = keyType;
		// The array is stored by reference, not copied, so later changes the caller makes to it
		// also change this key.
		this.key = key;
		// Every key built from bytes gets the ID -1.
		keyID = -1;
	}

	/** 创建JKey实例
	 * @param keyType	密钥类型
	 * @param keyID		密钥ID。用于基于硬件的加密
	 */	
	public JKey(String keyType, long keyID)
	{
		this.keyType = keyType;
		this.keyID = keyID;
		// A key built from a handle carries no bytes, so getKey returns null for it.
		key = null;
	}
	
    /** 取密钥字节码内容
     * @return		密钥字节码内容
     */
	public byte[] getKey()
	{
		// Returns the stored array itself, or null for keys built from an ID.
		return key;
	}
	
    /** 取密钥ID。用于基于硬件的加密
     * @return		密钥ID
     */
	public long getKeyID()
	{
		return keyID;
	}

    /** 取密钥对象的类型
     * @return		密钥类型
     */
	public String getKeyType()
	{
		return keyType;
	}
}
