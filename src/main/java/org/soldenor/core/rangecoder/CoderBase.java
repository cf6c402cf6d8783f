/*
 * Empty abstract base for the range decoders; it declares no members.
 */
package org.soldenor.core.rangecoder;

public abstract class CoderBase {
}
