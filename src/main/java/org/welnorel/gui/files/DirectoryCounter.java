package org.welnorel.gui.files;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Counts the files of one directory whose names match a shell pattern such as "*.MP4", as a
 * shell's for-loop over "DIR/*.MP4" would visit them.
 */
public class DirectoryCounter {

	private final File directory;
	private final Pattern pattern;

	public DirectoryCounter(String directory, String shellPattern) {
		this.directory = new File(directory);
		StringBuilder regex = new StringBuilder();
		for (char c : shellPattern.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		this.pattern = Pattern.compile(regex.toString());
	}

	/**
	 * Returns 0 when the directory can't be listed.
	 */
	public int countFiles() {
		File[] files = directory.listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && pattern.matcher(file.getName()).matches()) {
					count++;
				}
			}
		}
		return count;
	}
}
