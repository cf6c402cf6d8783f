/*
 * Rewrites paired 16-bit halfwords in place where the second byte's top five bits are 0xF0 and the
 * fourth byte's are 0xF8. The split 22-bit field is doubled, has the stream position subtracted
 * (isEncoder is fixed false), and is halved and re-split with the marker bits kept.
 */
package org.soldenor.core.filter;

public final class ArmThumbFilter implements BranchFilter {

	private int ip;
	private final boolean isEncoder;

	public ArmThumbFilter(int startPos) {
		isEncoder = false;
		this.ip = startPos + 4;
	}

	@Override
	public int filter(byte[] buf, int off, int len) {
		final int end = off + len - 4;

		int i = off;
		for (; i <= end; i += 2)
			if ((buf[i + 1] & 0xF8) == 0xF0 && (buf[i + 3] & 0xF8) == 0xF8) {
				int src = ((buf[i + 1] & 0x07) << 19) | ((buf[i] & 0xFF) << 11)
						| ((buf[i + 3] & 0x07) << 8) | (buf[i + 2] & 0xFF);
				src <<= 1;

				int dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);
				dest >>>= 1;

				buf[i + 1] = (byte) (0xF0 | ((dest >>> 19) & 0x07));
				buf[i] = (byte) (dest >>> 11);
				buf[i + 3] = (byte) (0xF8 | ((dest >>> 8) & 0x07));
				buf[i + 2] = (byte) dest;
				// Skips the second halfword of a rewritten pair so it is not scanned again.
				i += 2;
			}

		len = i - off;
		ip += len;
		return len;
	}

}
