package org.soldenor.core.filter;

/**
 * A branch/call/jump filter for executable code: it converts the branch targets in a buffer
 * in place.
 */
public interface BranchFilter {

	/**
	 * Converts buf[off] to buf[off + len - 1] and returns how many bytes were processed; the
	 * unprocessed tail is to be passed again with the bytes that follow it.
	 */
	int filter(byte[] buf, int off, int len);

}
