package org.soldenor.core;

import java.io.IOException;

/**
 * Thrown when compressed input is corrupt or runs out.
 */
public class DecodeException extends IOException {

	private static final long serialVersionUID = 1L;

	public DecodeException() {
		super("Compressed data is corrupt");
	}

}
