/*
 * Common contract for extensions: an OID, a critical flag, and encode(), which may throw
 * PKIException.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.PKIException;

/**
 * 
 * 扩展域接口
 * 
 * 
 */
public interface Extension {
	public abstract String getOID();

	public abstract void setCritical(boolean critical);

	public abstract boolean getCritical();

	public abstract byte[] encode() throws PKIException;
}
