package com.lorvatix.util.pki.cipher;

/** 与非对称加密算法密钥对相关的数据结构
 */
public class JKeyPair
{
	/** 创建JKeyPair实例。
	 * 
	 * @param pubKey    公钥对象
	 * @param prvKey    私钥对象
	 */
	public JKeyPair(JKey pubKey, JKey prvKey)
    {
        // Stores both references as given. Either may be null, and they are never copied or
        // checked.
        this.pubKey = pubKey;
        this.prvKey = prvKey;
    }

	/** 取密钥对中的公钥对象
	 * 
	 * @return 密钥对象
	 */
	public JKey getPublicKey()
	{
        return (pubKey);
    }

	/** 取密钥对中的私钥对象
	 * 
	 * @return 密钥对象
	 */
	public JKey getPrivateKey()
	{
        return (prvKey);
    }

	private JKey pubKey;
	private JKey prvKey;
}
