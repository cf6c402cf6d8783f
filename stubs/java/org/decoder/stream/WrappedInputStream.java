// Stand-in for the app's bundled XZ decoding stream: it hands on to org.tukaani:xz.
package org.decoder.stream;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.XZInputStream;

/**
 * Decompresses an .xz stream.
 */
public class WrappedInputStream extends XZInputStream {

    public WrappedInputStream(InputStream in) throws IOException {
        super(in);
    }
}
