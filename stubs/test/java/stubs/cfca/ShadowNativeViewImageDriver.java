// Stand-in for the native picture-code library behind NativeViewImageDriver (and the key device's
// getVImage), which can't be had. Under Robolectric System.loadLibrary does nothing, and this
// shadow (listed in robolectric.properties) answers the native methods: getVImage makes a new
// random four-digit code and hands back a PNG picture of it (seven-segment digits); verifyVImage
// accepts only that code. shownCode() is what a person reads off the last picture.
package stubs.cfca;

import cfca.mobile.exception.CodeException;
import cfca.mobile.keydevice.JniResult;
import cfca.mobile.keydevice.NativeViewImageDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Locale;

import javax.imageio.ImageIO;

@Implements(NativeViewImageDriver.class)
public class ShadowNativeViewImageDriver {
	/** The library's error code for a code that does not match */
	public static final int CODE_MISMATCH = 0x2101;

	private static final int DIGITS = 4, W = 14, H = 26, T = 3, PAD = 4;
	/** segments a..g of each digit, bit 0 = a (top), then clockwise, g = middle */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private static final SecureRandom random = new SecureRandom();
	private static String code;

	public static String shownCode() {
		return code;
	}

	static JniResult newPicture() {
		code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		BufferedImage image = new BufferedImage(DIGITS * (W + PAD) + PAD, H + 2 * PAD, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, image.getWidth(), image.getHeight(), 0xFFFFFF);
		for (int i = 0; i < DIGITS; i++) {
			int x = PAD + i * (W + PAD), y = PAD, mask = SEGMENTS[code.charAt(i) - '0'];
			int[][] rects = { { x, y, W, T }, { x + W - T, y, T, H / 2 }, { x + W - T, y + H / 2, T, H / 2 },
					{ x, y + H - T, W, T }, { x, y + H / 2, T, H / 2 }, { x, y, T, H / 2 }, { x, y + (H - T) / 2, W, T } };
			for (int s = 0; s < 7; s++) {
				if ((mask & (1 << s)) != 0)
					fill(image, rects[s][0], rects[s][1], rects[s][2], rects[s][3], 0x1A237E);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (Exception e) {
			return new JniResult(CodeException.S_UNKOWN_ERROR, "生成图片失败", null);
		}
		return new JniResult(0, "", png.toByteArray());
	}

	private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				image.setRGB(i, j, rgb);
	}

	@Implementation
	protected JniResult getVImage() {
		return newPicture();
	}

	@Implementation
	protected JniResult verifyVImage(String strImageValue) {
		if (code != null && code.equals(strImageValue))
			return new JniResult(0, "", Boolean.TRUE);
		return new JniResult(CODE_MISMATCH, "验证码错误", Boolean.FALSE);
	}
}
