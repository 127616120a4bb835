package org.melrodex.pdfdroid.pdfprint.util;

/**
 * One entry of a PrintList.
 */
public class Println {
}
