package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * An implementation of the {@link Serializer} interface that maps Zip files to
 * strings such that they can be used by the
 * {@link com.sap.jvm.debugging.ui.swing.dialog.SourcePathMaintenanceDialog}. 
 */
public final class ZipFileSerializer implements Serializer {

	public String serialize(final Object obj) {
		// Only the zip's name is stored. deserialize reopens the file.
		return ((ZipFile) obj).getName();
	}

	public Object deserialize(final String serializedObj) {
		try {
			// Opens the zip anew. A missing or unreadable file is logged and yields null.
			return new ZipFile(serializedObj);
		} catch (IOException e) {
			Trace.warn("Exception restoring source zip properties. Zip file '"
					+ serializedObj + "' not found.", e);
		}
		return null;
	}
}
