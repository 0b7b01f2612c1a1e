package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.tracing.Trace;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An implementation of the {@link Serializer} interface that maps URLs to
 * strings such that they can be used by the
 * {@link com.sap.jvm.debugging.ui.swing.dialog.SourcePathMaintenanceDialog}. 
 */
public final class UrlSerializer implements Serializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.debugging.ui.swing.source.Serializer#serialize(java.lang.Object)
	 */
	public String serialize(final Object obj) {
		// Stores the URL's string form, which deserialize turns back into a URL.
		return obj.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.jvm.debugging.ui.swing.source.Serializer#deserialize(java.lang.String)
	 */
	public Object deserialize(final String serializedObj) {
		try {
			// A malformed string is logged, and null is returned, so callers must accept null.
			return new URL(serializedObj);
		} catch (MalformedURLException e) {
			Trace.warn("Exception restoring source code URL ('" + serializedObj + "')", e);
		}
		return null;
	}
}
