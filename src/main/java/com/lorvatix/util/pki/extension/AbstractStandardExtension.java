/*
 * The OID stays null until a subclass constructor assigns it; critical starts false.
 */
package com.lorvatix.util.pki.extension;

/**
 * 标准扩展域的基类：子类设置OID与紧急标志。
 */
public abstract class AbstractStandardExtension implements Extension {
	protected String OID = null;
	protected boolean critical = false;
}
