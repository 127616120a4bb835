/*
 * Maps a count to a shared static flag that is true only for one.
 */
package org.melrodex.pdfdroid.analysis;

public class RepeatClick {

	static boolean fal = false;

	public static boolean isRepeatClick(int num) {
		if (num == 1) {
			fal = true;
		} else {
			fal = false;
		}
		return fal;
	}
}
