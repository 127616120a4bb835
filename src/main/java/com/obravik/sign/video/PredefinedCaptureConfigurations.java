package com.obravik.sign.video;

/**
 * The recording qualities and fixed resolutions that the capture screen chooses from.
 */
public class PredefinedCaptureConfigurations {

	public enum CaptureQuality {
		HIGH, MEDIUM, LOW
	}

	public enum CaptureResolution {
		RES_1080P, RES_720P, RES_480P
	}
}
