/*
 * Holds a password-based encryption salt and iteration count, starting from built-in defaults that
 * the setters may override.
 */
package com.lorvatix.util.pki.cipher.param;

/** 基于口令加密的盐值和迭代次数。
 * 无参构造使用固定的缺省值，产生数据时写入的参数与解析时读回的参数一致。
 */
public class PBEParam
{
	private static final byte[] DEFAULT_SALT = {
			0x43, 0x46, 0x15, 0x2a, 0x7c, 0x61, 0x38, 0x5e};
	private static final int DEFAULT_ITERATIONS = 1024;

	private byte[] salt;
	private int iterations;

	public PBEParam()
	{
		// Cloned so that changes made through the array returned by getSalt cannot alter the
		// shared default.
		salt = DEFAULT_SALT.clone();
		iterations = DEFAULT_ITERATIONS;
	}

	public byte[] getSalt()
	{
		return salt;
	}

	public void setSalt(byte[] salt)
	{
		this.salt = salt;
	}

	public int getIterations()
	{
		return iterations;
	}

	public void setIterations(int iterations)
	{
		this.iterations = iterations;
	}
}
