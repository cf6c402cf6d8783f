/*
 * Rewrites each 4-byte little-endian word whose high byte is 0xEB: its 24-bit field is scaled by
 * four, has the word's stream position subtracted, and is scaled back. ip carries the stream
 * position across calls.
 */
package org.soldenor.core.filter;

public final class ArmFilter implements BranchFilter {

	private int ip;
	private final boolean isEncoder;

	public ArmFilter(int startPos) {
		isEncoder = false;
		this.ip = startPos + 8;
	}

	@Override
	public int filter(byte[] buf, int off, int len) {
		final int end = off + len - 4;

		int i = off;
		for (; i <= end; i += 4)
			if ((buf[i + 3] & 0xFF) == 0xEB) {
				int src = ((buf[i + 2] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8) | (buf[i] & 0xFF);
				src <<= 2;

				int dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);
				dest >>>= 2;

				buf[i + 2] = (byte) (dest >>> 16);
				buf[i + 1] = (byte) (dest >>> 8);
				buf[i] = (byte) dest;
			}

		// Returns the bytes consumed; a tail shorter than 4 bytes is not counted.
		len = i - off;
		ip += len;
		return len;
	}

}
