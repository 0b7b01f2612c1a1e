package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts Java class files, and directories to navigate into.
 */
final class ClassFileFilter extends FileFilter {
	@Override
	public boolean accept(final File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".class");
	}

	@Override
	public String getDescription() {
		return "Java Class Files";
	}
}
