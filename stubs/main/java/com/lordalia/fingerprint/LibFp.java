// Stand-in for the fingerprint reader's vendor driver (USB reader vid 0x2101 pid 0x7638), which
// can't be had. It simulates the sensor: a reader is plugged in through plugIn, a finger is put on
// and lifted through putFinger and liftFinger, and the members FingerPrintFactory and AHDFpUtil
// call work on its image buffer, its two character buffers and its template library. Result codes
// are those FPError names. Thread-safe.
package com.lordalia.fingerprint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;

public class LibFp {
	private static final short VID = 0x2101, PID = 0x7638;
	private static final int W = 256, H = 288, BMP_SIZE = 54 + 1024 + W * H;
	private static final int CAPACITY = 1000, THRESHOLD = 60, SCAN_MS = 20;

	private static boolean plugged = true, rootOnly, rooted, opened;
	private static volatile int finger;
	private static byte[] image;
	private static final BitSet[] chars = { new BitSet(), new BitSet() };
	private static BitSet[] library = new BitSet[CAPACITY];

	/** A fresh reader is plugged in, empty and not yet opened; rootOnly: it opens only with root right. */
	public static synchronized void plugIn(boolean rootOnly) {
		LibFp.plugged = true;
		LibFp.rootOnly = rootOnly;
		rooted = opened = false;
		image = null;
		chars[0].clear();
		chars[1].clear();
		library = new BitSet[CAPACITY];
	}

	public static synchronized void unplug() {
		plugged = opened = false;
	}

	/** Puts finger number finger (1 and up; each number is another finger) on the sensor. */
	public static void putFinger(int finger) {
		LibFp.finger = finger;
	}

	public static void liftFinger() {
		finger = 0;
	}

	public static synchronized int FpOpenEx(short vid, short pid) {
		if (!plugged || vid != VID || pid != PID || rootOnly && !rooted)
			return 0x102;
		opened = true;
		return 0;
	}

	public static synchronized int GetRootRight() {
		rooted = true;
		return 0;
	}

	/** Scans the sensor into the image buffer: 0 with a finger on it, 2 without. */
	public static int FpGetImage(int nAddr, int nTimeout) {
		try {
			Thread.sleep(SCAN_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (LibFp.class) {
			if (!opened)
				return 0x104;
			int f = finger;
			if (f == 0)
				return 2;
			image = scan(f);
			return 0;
		}
	}

	/** Writes the image buffer as an 8-bit grey BMP, bottom row first. */
	public static synchronized int FpUpBMP(int nAddr, byte[] pBmp, int nLen, int[] pSize, int nTimeout) {
		if (!opened)
			return 0x104;
		if (image == null)
			return 0x15;
		if (nLen < BMP_SIZE || pBmp.length < BMP_SIZE)
			return 0x303;
		ByteBuffer b = ByteBuffer.wrap(pBmp).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(BMP_SIZE).putInt(0).putInt(54 + 1024);
		b.putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 8).putInt(0)
				.putInt(W * H).putInt(0).putInt(0).putInt(256).putInt(0);
		for (int i = 0; i < 256; i++)
			b.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
		for (int y = H - 1; y >= 0; y--)
			b.put(image, y * W, W);
		pSize[0] = BMP_SIZE;
		return 0;
	}

	public static synchronized int FpValidTempleteNum(int nAddr, short[] pNum, int nTimeout) {
		if (!opened)
			return 0x104;
		short n = 0;
		for (BitSet t : library)
			if (t != null)
				n++;
		pNum[0] = n;
		return 0;
	}

	/** Extracts the image buffer's features (its ridge points) into character buffer 1 or 2. */
	public static synchronized int FpGenChar(int nAddr, byte nBufferId, int nTimeout) {
		if (!opened)
			return 0x104;
		if (nBufferId != 1 && nBufferId != 2)
			return 0x1a;
		if (image == null)
			return 0x15;
		BitSet c = chars[nBufferId - 1];
		c.clear();
		for (int y = 0; y < H; y += 4)
			for (int x = 0; x < W; x += 4)
				if ((image[y * W + x] & 0xff) < 128)
					c.set(y / 4 * (W / 4) + x / 4);
		return 0;
	}

	/** Merges both character buffers into one model, left in both; only two readings of one finger merge. */
	public static synchronized int FpRegModel(int nAddr, int nTimeout) {
		if (!opened)
			return 0x104;
		if (score(chars[0], chars[1]) < THRESHOLD)
			return 0x0a;
		chars[0].and(chars[1]);
		chars[1].clear();
		chars[1].or(chars[0]);
		return 0;
	}

	public static synchronized int FpStoreChar(int nAddr, byte nBufferId, short nPageId, int nTimeout) {
		if (!opened)
			return 0x104;
		if (nBufferId != 1 && nBufferId != 2)
			return 0x1a;
		if (nPageId < 0 || nPageId >= CAPACITY)
			return 0x0b;
		library[nPageId] = (BitSet) chars[nBufferId - 1].clone();
		return 0;
	}

	/** Searches slots nStartPage to nStartPage + nPageNum - 1 for the character buffer's best match. */
	public static synchronized int FpSearch(int nAddr, byte nBufferId, short nStartPage, short nPageNum,
			short[] pPageId, short[] pScore, int nTimeout) {
		if (!opened)
			return 0x104;
		if (nBufferId != 1 && nBufferId != 2)
			return 0x1a;
		int best = -1, bestScore = 0;
		for (int p = Math.max(nStartPage, 0); p < Math.min(nStartPage + nPageNum, CAPACITY); p++) {
			int s = library[p] == null ? 0 : score(chars[nBufferId - 1], library[p]);
			if (s > bestScore) {
				best = p;
				bestScore = s;
			}
		}
		if (bestScore < THRESHOLD)
			return 9;
		pPageId[0] = (short) best;
		pScore[0] = (short) bestScore;
		return 0;
	}

	/** Shared ridge points out of all ridge points of the two, 0 to 100. */
	private static int score(BitSet a, BitSet b) {
		BitSet both = (BitSet) a.clone(), either = (BitSet) a.clone();
		both.and(b);
		either.or(b);
		return either.isEmpty() ? 0 : 100 * both.cardinality() / either.cardinality();
	}

	/** A finger's picture: ridges around a core whose place and spacing differ from finger to finger. */
	private static byte[] scan(int f) {
		byte[] img = new byte[W * H];
		int cx = 80 + f * 37 % 97, cy = 90 + f * 53 % 109, period = 7 + f % 5;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				img[y * W + x] = (byte) ((int) (2 * Math.hypot(x - cx, 0.8 * (y - cy)) / period) % 2 == 0 ? 40 : 220);
		return img;
	}
}
