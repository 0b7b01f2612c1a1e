package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.io.File;

/**
 * Stand-in for the dump file handle of the HANA dump analyzer application (not served by any
 * registry): the file of a HANA runtime dump.
 */
public class HanaDumpFile {

	private final File file;

	public HanaDumpFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
