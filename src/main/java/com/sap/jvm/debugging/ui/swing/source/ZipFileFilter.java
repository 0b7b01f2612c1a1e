package com.sap.jvm.debugging.ui.swing.source;

/**
 * Accepts source zip archives, and directories to navigate into.
 */
final class ZipFileFilter extends ExtensionFileFilter {
	ZipFileFilter() {
		super(".zip", "Source Zip Files");
	}
}
