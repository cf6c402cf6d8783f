/*
 * Decodes adaptive-probability bits from a range-coded stream, with subclasses supplying normalize
 * to shift in input bytes. Bit-tree, reverse bit-tree and fixed-width direct-bit decoding are all
 * built on the same range and code state.
 */
package org.soldenor.core.rangecoder;

import org.soldenor.core.DecodeException;

public abstract class RangeDecoder extends CoderBase {

	int range;

	int code;

	public final int decodeBit(short[] probs, int index) throws DecodeException {
		normalize();
		int prob = probs[index];
		// Probabilities are 11-bit, so a prob of 0x400 splits range roughly in half.
		int bound = (range >>> 11) * prob;

		// Compare code and bound as if they were unsigned 32-bit integers.
		if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
			range = bound;
			// Moves the probability 1/32 of the way toward 0x800 after a 0, and toward 0 after a
			// 1.
			probs[index] = (short) (prob + ((0x800 - prob) >>> 5));
			return 0;
		} else {
			range -= bound;
			code -= bound;
			probs[index] = (short) (prob - (prob >>> 5));
			return 1;
		}
	}

	public final int decodeBitTree(short[] probs) throws DecodeException {
		int symbol = 1;

		do {
			symbol = (symbol << 1) | decodeBit(probs, symbol);
		} while (symbol < probs.length);

		// With 8 entries, three bits are read, symbol ends in 8..15, and 8 is subtracted.
		return symbol - probs.length;
	}

	public final int decodeReverseBitTree(short[] probs) throws DecodeException {
		int symbol = 1;

		int i = 0;
		int result = 0;

		do {
			int bit = decodeBit(probs, symbol);

			symbol = (symbol << 1) | bit;

			// Bits fill the result from the least significant end.
			result |= (bit << i++);

		} while (symbol < probs.length);

		return result;
	}



	public abstract void normalize() throws DecodeException;

	public final int decodeDirectBits(int count) throws DecodeException {
		int result = 0;

		do {
			normalize();

			range >>>= 1;

			int t = (code - range) >>> 31; // t = (code >= range) ? 1 : 0
			code -= range & (t - 1); // if (code >= range) code -= range
			result = (result << 1) | (1 - t);

		} while (--count != 0);

		return result;
	}

}
