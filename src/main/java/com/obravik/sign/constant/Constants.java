/*
 * Shared strings: a remote start page, the bundled local page, and relative cache folders; the
 * video plugins append the video folder to the storage root.
 */
package com.obravik.sign.constant;

public class Constants {
	public static final String LOAD_URL= "https://ec.vendor-site.example/ZLEContractMC";
	public static final String LOAD_LOCALURL= "file:///android_asset/www/index.html";
	public static final String LOCAL_PHOTO_PATH = "zoomlioncache/photo/";
	public static final String LOCAL_VIDEOCACHE_PATH = "zoomlioncache/video";
	public static final String LOCAL_PDFCACHE_PATH = "zoomlioncache/pdf";

}
