/*
 * Rewrites big-endian 4-byte words whose top six bits equal 0x48 and whose low two bits are 01.
 * The stream position is subtracted from the 26-bit field, and the two low flag bits are carried
 * back unchanged.
 */
package org.soldenor.core.filter;

public final class PowerPcFilter implements BranchFilter {

	private int ip;
	private final boolean isEncoder;

	public PowerPcFilter(int startPos) {
		isEncoder = false;
		this.ip = startPos;
	}

	@Override
	public int filter(byte[] buf, int off, int len) {
		final int end = off + len - 4;

		int i = off;
		for (; i <= end; i += 4)
			if ((buf[i] & 0xFC) == 0x48 && (buf[i + 3] & 0x03) == 0x01) {
				int src =
						((buf[i] & 0x03) << 24)
						| ((buf[i + 1] & 0xFF) << 16)
						| ((buf[i + 2] & 0xFF) << 8)
						| (buf[i + 3] & 0xFC);

				int dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);

				buf[i] = (byte) (0x48 | ((dest >>> 24) & 0x03));
				buf[i + 1] = (byte) (dest >>> 16);
				buf[i + 2] = (byte) (dest >>> 8);
				buf[i + 3] = (byte) (dest | (buf[i + 3] & 0x03));
			}

		// A trailing partial word is not consumed and is left out of the returned count.
		len = i - off;
		ip += len;
		return len;
	}

}
