/*
 * Holds the initialization vector for a CBC mechanism, null until set.
 */
package com.lorvatix.util.pki.cipher.param;

/** CBC模式的初始向量
 */
public class CBCParam
{
	private byte[] iv;

	public CBCParam()
	{
	}

	public byte[] getIv()
	{
		return iv;
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv;
	}
}
