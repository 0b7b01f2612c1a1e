package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts Java source files, and directories to navigate into.
 */
final class JavaFileFilter extends FileFilter {
	@Override
	public boolean accept(final File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".java");
	}

	@Override
	public String getDescription() {
		return "Java Source Files";
	}
}
