package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts source zip archives, and directories to navigate into.
 */
final class ZipFileFilter extends FileFilter {
	@Override
	public boolean accept(final File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
	}

	@Override
	public String getDescription() {
		return "Source Zip Files";
	}
}
