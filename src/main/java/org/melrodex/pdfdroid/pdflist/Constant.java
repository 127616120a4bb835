/*
 * Shared static screen width and height; both read 0 until assigned.
 */
package org.melrodex.pdfdroid.pdflist;

public class Constant {

	public static int displayWidth;//屏幕宽度

	public static int displayHeight;//屏幕高度

}
