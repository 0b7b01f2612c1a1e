package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories only. Implements both filter types so it serves the file chooser and
 * File.listFiles in the search of source directories.
 */
final class DirectoryFileFilter extends FileFilter implements java.io.FileFilter {
	@Override
	public boolean accept(final File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return "Directories";
	}
}
