/*
 * Processes 16-byte bundles, using the low five bits of each bundle's first byte to index
 * BRANCH_MASKS. The low three bits of that entry pick which of the three 41-bit slots, starting at
 * bit 5, to inspect. Each chosen slot is read as six little-endian bytes and aligned. If its
 * opcode and x3 fields match, the 21-bit operand is rewritten relative to the stream position.
 * Unmatched slots keep their bits.
 */
package org.soldenor.core.filter;

public final class Ia64Filter implements BranchFilter {

	private static final int[] BRANCH_MASKS = {
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000004, 0x00000004, 0x00000006, 0x00000006, 0x00000000,
			0x00000000, 0x00000007, 0x00000007, 0x00000004, 0x00000004, 0x00000000, 0x00000000,
			0x00000004, 0x00000004, 0x00000000, 0x00000000
	};

	private int ip;
	private final boolean isEncoder;

	public Ia64Filter(int startPos) {
		isEncoder = false;
		this.ip = startPos;
	}

	@Override
	public int filter(byte[] buf, int off, int len) {
		final int end = off + len - 16;

		int i = off;
		for (; i <= end; i += 16) {
			int instrTemplate = buf[i] & 0x1F;
			int mask = BRANCH_MASKS[instrTemplate];
			int bitPos = 5;

			for (int slot = 0; slot < 3; ++slot, bitPos += 41) {
				if (((mask >>> slot) & 1) == 0)
					continue;

				// Slot bit offsets 5, 46 and 87 map to byte 0 bit 5, byte 5 bit 6 and byte 10 bit
				// 7; seven shift bits plus 41 slot bits fit in the six bytes read.
				int bytePos = (bitPos >>> 3);
				int bitRes = bitPos & 0x7;
				long instr = 0;

				for (int j = 0; j < 6; ++j)
					instr |= (buf[i + bytePos + j] & 0xFFL) << (8 * j);

				long instrNorm = instr >>> bitRes;
				if (((instrNorm >>> 37) & 0x0F) != 0x05
						|| ((instrNorm >>> 9) & 0x07) != 0x00)
					continue;

				// M/B instructions with an opcode of 5, and the x3 field being 0.

				// change from 21-bit operand to 25-bit operand
				int src = (int) (instrNorm >>> 13) & 0x0FFFFF;
				src |= ((int) (instrNorm >>> 36) & 1) << 20;

				src <<= 4;

				int dest = isEncoder ? src + (ip + i - off) : src - (ip + i - off);
				dest >>>= 4;

				// The mask covers bits 13–32 and bit 36, clearing the old 20 low operand bits and
				// the sign bit before the new ones are inserted.
				instrNorm &= ~(0x8FFFFFL << 13);
				instrNorm |= ((long) dest & 0x0FFFFFL) << 13;
				instrNorm |= ((long) dest & 0x100000L) << (36 - 20);

				// Keeps only the bits below the slot, so earlier slot bits survive the merge.
				instr &= (1 << bitRes) - 1;
				instr |= instrNorm << bitRes;

				for (int j = 0; j < 6; ++j)
					buf[i + bytePos + j]  = (byte) (instr >>> (8 * j));
			}
		}

		len = i - off;
		ip += len;
		return len;
	}

}
