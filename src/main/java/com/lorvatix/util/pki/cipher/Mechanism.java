/*
 * Pairs an algorithm name with an optional parameter object, such as a CBC IV or a PBE salt and
 * count; the parameter can be replaced after construction.
 */
package com.lorvatix.util.pki.cipher;

/** 加密机制：算法名称（如 "SHA1withRSAEncryption"、"DES/CBC/PKCS7Padding"）及其参数（CBCParam、PBEParam等）
 */
public class Mechanism
{
	private String mechanismType;
	private Object param;

	public Mechanism(String mechanismType)
	{
		this(mechanismType, null);
	}

	public Mechanism(String mechanismType, Object param)
	{
		this.mechanismType = mechanismType;
		this.param = param;
	}

	public String getMechanismType()
	{
		return mechanismType;
	}

	public Object getParam()
	{
		return param;
	}

	public void setParam(Object param)
	{
		this.param = param;
	}
}
