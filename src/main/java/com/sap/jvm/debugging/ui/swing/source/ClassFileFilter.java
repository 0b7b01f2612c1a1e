package com.sap.jvm.debugging.ui.swing.source;

/**
 * Accepts Java class files, and directories to navigate into.
 */
final class ClassFileFilter extends ExtensionFileFilter {
	ClassFileFilter() {
		super(".class", "Java Class Files");
	}
}
