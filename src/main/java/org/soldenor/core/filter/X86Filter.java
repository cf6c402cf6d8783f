/*
 * Scans byte by byte for 0xE8/0xE9 opcodes. When the last operand byte is 0x00 or 0xFF, it
 * rewrites the 32-bit little-endian operand by subtracting the stream position. prevMask records
 * opcode hits within the previous three bytes and blocks conversions whose operand may overlap
 * earlier candidates. That mask and ip are kept in fields between calls. The last four bytes of a
 * chunk are never scanned as opcodes and are left out of the returned count.
 */
package org.soldenor.core.filter;

/**
 * Filter for x86 executables
 */
public final class X86Filter implements BranchFilter {

	/**
	 * Indexed by prevMask; a false entry skips the current opcode outright.
	 */
	private static final boolean[] MASK_ALLOWED = {
			true, true, true, false, true, false, false, false
	};

	/**
	 * For a given mask, picks which operand byte, counted back from byte 4, is tested.
	 */
	private static final int[] MASK_TO_BIT_NUMBER = {
			0, 1, 2, 2, 3, 3, 3, 3
	};

	private int prevMask;
	private int ip;
	private final boolean isEncoder;

	public X86Filter(int startPos) {
		isEncoder = false;
		this.prevMask = 0;
		this.ip = startPos + 5;
	}

	private static boolean testByte(byte b) {
		int b2 = b & 0xFF;
		return b2 == 0x00 || b2 == 0xFF;
	}

	@Override
	public int filter(byte[] buf, int off, int len) {
		final int end = off + len - 5;

		int prevPos = off - 1;
		int prevMask = this.prevMask;

		int i = off;
		for (; i <= end; ++i) {
			if ((buf[i] & 0xFE) != 0xE8) continue;

			prevPos = i - prevPos;
			// A gap over 3 bytes clears the history; e.g. hits at 10 and 14 give a gap of 4.
			if ((prevPos & ~3) != 0) { // (unsigned)prev_pos > 3
				prevMask = 0;
			} else {
				prevMask = (prevMask << (prevPos - 1)) & 7;
				if (prevMask != 0
						&& (!MASK_ALLOWED[prevMask] || testByte(buf[i + 4 - MASK_TO_BIT_NUMBER[prevMask]]))) {
					prevPos = i;
					prevMask = (prevMask << 1) | 1;
					continue;
				}
			}

			prevPos = i;

			if (testByte(buf[i + 4])) {
				int src = (buf[i + 1] & 0xFF)
						| ((buf[i + 2] & 0xFF) << 8)
						| ((buf[i + 3] & 0xFF) << 16)
						| ((buf[i + 4] & 0xFF) << 24);
				int dest;

				while (true) {
					dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);

					if (prevMask == 0)
						break;

					int index = MASK_TO_BIT_NUMBER[prevMask] * 8;

					if (!testByte((byte) (dest >>> (24 - index))))
						break;

					// Flips the bits below the tested byte and repeats the subtraction until that
					// byte is neither 0x00 nor 0xFF.
					src = dest ^ ((1 << (32 - index)) - 1);
				}

				buf[i + 1] = (byte) dest;
				buf[i + 2] = (byte) (dest >>> 8);
				buf[i + 3] = (byte) (dest >>> 16);
				// Byte 4 becomes 0x00 or 0xFF according to bit 24 of dest.
				buf[i + 4] = (byte) (~(((dest >>> 24) & 1) - 1));
				i += 4;
			} else {
				prevMask = (prevMask << 1) | 1;
			}
		}

		prevPos = i - prevPos;
		// Shifts the mask by the distance from the last hit to the stop point, so the next call
		// continues in step.
		this.prevMask = (prevPos & ~3) != 0 ? 0 : prevMask << (prevPos - 1);

		len = i - off;
		ip += len;
		return len;
	}

}
