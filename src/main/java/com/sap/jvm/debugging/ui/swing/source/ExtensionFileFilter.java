package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the files whose name ends in the given extension (in any case), and directories to
 * navigate into.
 */
class ExtensionFileFilter extends FileFilter {
	private final String extension;
	private final String description;

	ExtensionFileFilter(final String extension, final String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(final File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
