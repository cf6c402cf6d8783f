/*
 * Rewrites big-endian words whose first byte is 0x40 or 0x7F, with the next byte's top two bits
 * checked to match. The 30-bit field is scaled by four, has the stream position subtracted, and is
 * scaled back.
 */
package org.soldenor.core.filter;

public final class SparcFilter implements BranchFilter {

	private int ip;
	private final boolean isEncoder;

	public SparcFilter(int startPos) {
		isEncoder = false;
		this.ip = startPos;
	}

	@Override
	public int filter(byte[] buf, int off, int len)  {
		final int end = off + len - 4;

		int i = off;
		for (; i <= end; i += 4)
			if ((buf[i] == 0x40 && (buf[i + 1] & 0xC0) == 0x00)
					|| (buf[i] == 0x7F && (buf[i + 1] & 0xC0) == 0xC0)) {

				int src = ((buf[i] & 0xFF) << 24) | ((buf[i + 1] & 0xFF) << 16)
						| ((buf[i + 2] & 0xFF) << 8)  | (buf[i + 3] & 0xFF);
				src <<= 2;

				int dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);
				dest >>>=  2;

				// Sign-extends bit 22 up through bit 29, keeps the low 22 bits, and forces the top
				// two bits to 01; e.g. dest 0x400000 becomes 0x7FC00000.
				dest = (((0 - ((dest >>> 22) & 1)) << 22) & 0x3FFFFFFF) | (dest & 0x3FFFFF) | 0x40000000;

				buf[i] = (byte) (dest >>> 24);
				buf[i + 1] = (byte) (dest >>> 16);
				buf[i + 2] = (byte) (dest >>> 8);
				buf[i + 3] = (byte) dest;
			}

		len = i - off;
		ip += len;
		return len;
	}

}
