// Stand-in for the app's bundled tar reader's entry: it holds what Apache Commons Compress read.
package org.archive.reader;

/**
 * One entry of a tar archive.
 */
public class ArchiveEntry {

    private final String name;

    ArchiveEntry(String name) {
        this.name = name;
    }

    /** The entry's path inside the archive; folders end with "/". */
    public String getName() {
        return name;
    }
}
