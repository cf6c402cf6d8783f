package org.soldenor.core;

/**
 * Allocates the decoders' byte buffers.
 */
public final class ByteBuffers {

	private ByteBuffers() {
	}

	public static byte[] allocate(int size) {
		return new byte[size];
	}

}
