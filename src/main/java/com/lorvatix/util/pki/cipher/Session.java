package com.lorvatix.util.pki.cipher;

import com.lorvatix.util.pki.PKIException;

import java.io.InputStream;

/** 与加密实现平台接口的会话接口。
 * 提供直接基于字节数组的，基于流对象的加密，签名，验签，摘要，杂凑（MAC）运算，证书对象的基本操作方法，以及一些基本密钥操作
 * 方法
 * <p>
 * 与Java提供的JCE加密接口不同，使用该会话接口，包括证书对象在内的密钥对象，既可以是存放在内存，字节数组，基于字节数据方法操
 * 作，也可以是加密设备中的一个句柄，基于加密机的加密，解密，签名，验签以及MAC运算方法操作 
 */
public interface Session
{
	/**
	 * 1024*1024 = 1,048,576 bytes (1 MiB). As an interface field it is implicitly public static
	 * final.
	 */
	public static final int CIPHER_BLOCK_SIZE = 1024*1024;

    /** 导入证书对象。
     * 
     * @param certID            证书ID
     * @param cert				证书内容的字节数组
     * @param attributes        证书属性内容的字节数组
     * @return                  导入结果。true 成功，false失败
     * @throws PKIException
     */
	public abstract boolean createCertObject(byte[] certID, byte[] cert, byte[] attributes)
		throws PKIException;

    /** 从加密机中导出证书对象。
     * 
     * @param certID            证书ID
     * @return                  返回的证书内容
     * @throws PKIException
     */
	public abstract byte[] getCertObject(byte[] certID)
		throws PKIException;

    /** 从加密机中删除证书
     * 
     * @param cert              要删除的证书内容
     * @param attr              注释属性的内容
     * @return					是否删除成功。true 删除成功；false 删除失败
     * @throws PKIException
     */
	public abstract boolean destroyCertObject(byte[] cert, byte[] attr)
		throws PKIException;

    /** 对公钥对或对称密钥进行信息摘要
     * @param  mechanism	指定信息摘要的算法
     * @param  src			准备进行信息摘要的信息
     * @return digest    	返回信息摘要结果
     * @throws PKIException             
     */
   public abstract byte[] digest(Mechanism mechanism,InputStream src, int length) 
   		throws PKIException;

   /**
    * 用指定的信息摘要算法对输入字节数组进行信息摘要
    * @param mechanism 摘要算法
    * @param src 带摘要的字节数组
    * @return 摘要的结果字节数组
    * @throws PKIException
    */
   public abstract byte[] digest(Mechanism mechanism,byte[] src) 
   		throws PKIException;
   
   /**
    * 将输入字节数组进行DES编解码算法
    * @param mechanism 编解码算法
    * @param key DES密钥
    * @param src 待编解码的字节数组
    * @return 编解码的结果字节数组
    * @throws PKIException
    */
   public abstract byte[] lmkTotransKeyEnc(Mechanism mechanism,JKey key, byte[] src)
   		throws PKIException;
   
   /**
    * 将DES密钥进行编解码
    * @param mechanism 编解码算法类型
    * @param key DES密钥
    * @param src 待编解码的DES密钥
    * @return 编解码后的DES密钥
    * @throws PKIException
    */
   public abstract byte[] transKeyToLMKEnc(Mechanism mechanism,JKey key, byte[] src)
   		throws PKIException;

   /** 生成随机数。
    * 
    * @param mechanism	随机数生成机制
    * @param length		随机数的长度
    * @return			生成的随机数。字节长度为length
    * @throws PKIException
    */
	public byte[] generateRandom(Mechanism mechanism, int length)
		throws PKIException;

	/** 生成密钥值
	 * 
	 * @param mechanism
	 * @param keyLength
	 * @return            生成的密钥值
	 * @throws PKIException
	 */
	public abstract JKey generateKey(Mechanism mechanism, int keyLength)
		throws PKIException;

	/** 生成密钥对的值
	 * 
	 * @param mechanism
	 * @param keyLength
	 * @return            生成的密钥值
	 * @throws PKIException
	 */
	public abstract JKeyPair generateKeyPair(Mechanism mechanism, int keyLength )
		throws PKIException;
	
	/** 生成指定长度密钥对的值
	 * 
	 * @param mechanism
	 * @param pubKeyLength
	 * @param prvKeyLength
	 * @return            生成的密钥值
	 * @throws PKIException
	 */
	public abstract JKeyPair generateKeyPair(Mechanism mechanism, int pubKeyLength, int prvKeyLength)
		throws PKIException;

	/** 将密钥对中公钥、私钥的删除
	 * 
	 * @param mechanism
	 * @return            是否删除成功
	 * @throws PKIException
	 */	
	public abstract boolean destroyKeyPair(Mechanism mechanism)
		throws PKIException;

	/** 取密钥中的密钥信息，比如，该密钥是公钥还是私钥
	 * 
	 * @param key	密钥对象
	 * @return		返回密钥信息
	 * @throws PKIException
	 */
	public abstract JKey getKeyInfo(JKey key) throws PKIException;

	/**基于密码的密钥值的生成
	 * 
	 * @param mechanism
	 * @param password
	 * @return            生成的密钥值
	 * @throws PKIException
	 */
    public abstract JKey generatePBEKey(Mechanism mechanism, char[] password)
    			throws PKIException;

	/**数字签名
	 * 
	 * @param mechanism
	 * @param prvKey    私钥
	 * @param src       待签名的数据
	 * @return          签名值
	 * @throws PKIException
	 */	
	public abstract byte[] sign(Mechanism mechanism, JKey prvKey, InputStream src)
		throws PKIException;
	
	/**
	 * 用输入密钥对消息摘要进行PKCS#1签名操作
	 * @param mechanism 签名的算法类型
	 * @param prvKey 签名用的私钥
	 * @param digest 摘要字节数组
	 * @return 签名结果字节数组
	 * @throws PKIException
	 */
	public abstract byte[] sign(Mechanism mechanism, JKey prvKey, byte[] digest)
		throws PKIException;
	
	/** 签名验证
	 * 
	 * @param mechanism
	 * @param cert       证书值
     * @param src        待验证的数据
     * @param signature  签名值
	 * @return      签名验证是否成功
	 * @throws PKIException
	 */
	public abstract boolean verifySign(Mechanism mechanism, JKey cert, InputStream src, byte[] signature)
		throws PKIException;

	/**
	 * 用输入密钥对消息摘要签名值进行PKCS#1签名验证操作
	 * @param mechanism 签名验证的算法类型
	 * @param cert 验证签名用的证书的公钥，可以是X509v3 证书中的公钥部分
	 * @param digest 摘要字节数组
	 * @param signature 签名结果字节数组
	 * @return 签名验证是否成功
	 * @throws PKIException
	 */
	public abstract boolean verifySign(Mechanism mechanism, JKey cert, byte[] digest, byte[] signature)
		throws PKIException;

	/** 对数据进行加密。对称密钥加密
	 *
	 * @param mechanism
     * @param key         对称密钥
     * @param src         要加密的数据
     * @return            加密结果
	 * @throws PKIException
	 */
	public abstract byte[] encrypt(Mechanism mechanism, JKey key, byte[] src)
		throws PKIException;

	/** 对数据进行解密。对称密钥解密
	 *
	 * @param mechanism
     * @param key         对称密钥
     * @param cipher      要解密的数据
     * @return            解密结果
	 * @throws PKIException
	 */    
	public abstract byte[] decrypt(Mechanism mechanism, JKey key, byte[] cipher)
		throws PKIException;

	/** 对文件进行加密
	 *
	 * @param mechanism
     * @param key         密钥对象
     * @param srcFile     待加密的源文件
     * @param destFile    加密后的目标文件
     * @param blockSize   每次读取的数据大小
	 * @throws PKIException
	 */
	public abstract void encrypt(Mechanism mechanism, JKey key, String srcFile, String destFile, int blockSize)
		throws PKIException;

	/** 对文件进行解密
	 *
	 * @param mechanism
     * @param key         密钥对象
     * @param srcFile     待解密的源文件
     * @param destFile    解密后的目标文件
     * @param blockSize   每次读取的数据大小
	 * @throws PKIException
	 */
	public abstract void decrypt(Mechanism mechanism, JKey key, String srcFile, String destFile, int blockSize)
		throws PKIException;

	/**MAC
	 * 
	 * @param mechanism
	 * @param key        MAC密钥
	 * @param src        要计算MAC的数据
	 * @return           MAC的结果
	 * @throws PKIException
	 */
	public abstract byte[] mac(Mechanism mechanism, JKey key, InputStream src)
		throws PKIException;
	
	/**
	 * 用输入密钥对消息作MAC运算
	 * @param mechanism MAC运算的算法类型
	 * @param key 密钥对象，用于生成MAC的密钥，可以是对称密钥或者私钥
	 * @param digest 用于计算MAC的原始消息字节数组
	 * @return MAC结果字节数组
	 * @throws PKIException
	 */
	public abstract byte[] mac(Mechanism mechanism, JKey key, byte[] digest)
	throws PKIException;

	/**MAC验证
	 * 
	 * @param mechanism
	 * @param key        验证MAC密钥
	 * @param src        原始数据
	 * @param mac        MAC值
	 * @return           MAC的验证结果
	 * @throws PKIException
	 */
	public abstract boolean verifyMac(Mechanism mechanism, JKey key, 
		InputStream src, byte[] mac)  throws PKIException;
		
	/**
	 * 用输入密钥对消息做MAC验证操作
	 * @param mechanism MAC验证的算法类型
	 * @param key 密钥对象，用于验证MAC的密钥，可以是对称密钥或者私钥
	 * @param digest 用于验证MAC的原始消息字节数组
	 * @param mac MAC结果字节数组
	 * @return MAC的验证结果
	 * @throws PKIException
	 */
	public abstract boolean verifyMac(Mechanism mechanism, JKey key, byte[] digest, byte[] mac)
	throws PKIException;

   	/**
   	 * 密钥分散算法。如用输入算法的密钥对象对输入的基础数据分散生成一个分散后的密钥数据
   	 * @param deriveMechanism	密钥分散算法
   	 * @param key				具有密钥分散能力的密钥对象
   	 * @param diversifier		密钥分散用的掩码
   	 * @param base				输入的要进行分散的基础数据
   	 * @return					密钥分散生成密钥值
   	 * @throws PKIException
   	 */
   	public abstract byte[] keyDiv(Mechanism deriveMechanism, JKey key, JKey diversifier, byte[] base)
	throws PKIException;
}
