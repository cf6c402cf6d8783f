/*
 * Range decoder that loads a whole chunk into a fixed 65531-byte buffer, aligned to its end so
 * that running off the array marks input exhaustion. initialize must run before any decoding.
 */
package org.soldenor.core.rangecoder;

import java.io.DataInputStream;
import java.io.IOException;

import org.soldenor.core.ByteBuffers;
import org.soldenor.core.DecodeException;

public final class StreamRangeDecoder extends RangeDecoder {

	private final byte[] buffer = ByteBuffers.allocate(65531);

	private int bufferPos = buffer.length;

	public final boolean isFinished() {
		// Finished means every buffered byte was consumed and code has reached zero.
		return bufferPos == buffer.length && code == 0;
	}

	@Override
	public final void normalize() throws DecodeException {
		if ((range & 0xFF000000) == 0) {
			try {
				code = (code << 8) | (buffer[bufferPos++] & 0xFF);
				range <<= 8;
			} catch (ArrayIndexOutOfBoundsException e) {
				// Ran past the end of the buffered input.
				throw new DecodeException();
			}
		}
	}

	public final void initialize(DataInputStream inData, int inputLength) throws IOException {
		if (inputLength < 5) throw new DecodeException();

		// The first byte must be zero.
		if (inData.readUnsignedByte() != 0x00) throw new DecodeException();

		this.code = inData.readInt();
		this.range = 0xFFFFFFFF;

		inputLength -= 5;
		// Right-aligning the input lets normalize use the array bound as its end check; e.g. an
		// inputLength of 105 leaves 100 bytes starting at position 65431.
		bufferPos = buffer.length - inputLength;
		inData.readFully(buffer, bufferPos, inputLength);
	}

}
