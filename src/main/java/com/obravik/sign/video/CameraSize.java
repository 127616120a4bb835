package com.obravik.sign.video;

/**
 * A camera's picture size, width then height.
 */
public class CameraSize {
	private final int width;
	private final int height;

	public CameraSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
