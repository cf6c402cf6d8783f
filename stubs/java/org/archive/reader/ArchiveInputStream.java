// Stand-in for the app's bundled tar reader: it hands on to Apache Commons Compress.
package org.archive.reader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads a tar archive: getNextEntry moves to the next entry, and read gives that entry's bytes.
 */
public class ArchiveInputStream extends FilterInputStream {

    public ArchiveInputStream(InputStream in) {
        super(new TarArchiveInputStream(in));
    }

    /** Returns null after the last entry. */
    public ArchiveEntry getNextEntry() throws IOException {
        TarArchiveEntry entry = ((TarArchiveInputStream) in).getNextEntry();
        return entry == null ? null : new ArchiveEntry(entry.getName());
    }
}
