package com.sap.jvm.debugging.ui.swing.source;

/**
 * Accepts Java source files, and directories to navigate into.
 */
final class JavaFileFilter extends ExtensionFileFilter {
	JavaFileFilter() {
		super(".java", "Java Source Files");
	}
}
