/*
 * Holds the OID and critical flag; the OID stays null until set.
 */
package com.lorvatix.util.pki.extension;

/**
 * 自定义扩展域的基类：OID由使用者设置。
 */
public abstract class AbstractSelfDefExtension implements Extension {
	protected String OID = null;
	protected boolean critical = false;
}
