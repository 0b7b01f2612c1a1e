package com.sap.jvm.debugging.ui.swing.source;

import java.io.File;

/**
 * Stores a file by its path.
 */
public final class FileSerializer implements Serializer {

	public String serialize(final Object obj) {
		return ((File) obj).getPath();
	}

	public Object deserialize(final String serializedObj) {
		return new File(serializedObj);
	}
}
