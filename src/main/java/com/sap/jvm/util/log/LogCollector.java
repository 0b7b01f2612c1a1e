/*
 * Accepts log content as named lines of text or as files, optionally under a given name; each call
 * may throw IOException.
 */
package com.sap.jvm.util.log;

import java.io.File;
import java.io.IOException;

public interface LogCollector {

	void addText(String name, String... lines) throws IOException;
	void addFile(File file, String name) throws IOException;
	void addFile(File file) throws IOException;
	
}
