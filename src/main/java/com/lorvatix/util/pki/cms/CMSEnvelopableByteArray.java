/*
 * Wraps a byte array as CMS content via the superclass constructor.
 */
package com.lorvatix.util.pki.cms;

public class CMSEnvelopableByteArray extends CMSProcessableByteArray
{
	public CMSEnvelopableByteArray(byte[] bytes)
	{
		super(bytes);
	}
}
