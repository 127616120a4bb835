package com.obravik.sign.video;

/**
 * Class that allows to set a given recording size.
 *
 */
public class RecordingSize {
	public int height, width;
	/**
	 * Arguments are width then height, the reverse of the field declaration order.
	 */
	public RecordingSize(int m_width, int m_height){
		width = m_width;
		height = m_height;
	}
}
