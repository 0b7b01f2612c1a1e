/*
 * Resolves an icon key to a resource under "resources/" relative to this class's package, as a
 * URL, URI or stream; Class.getResource yields null when no such resource exists.
 */
package com.sap.jvm.debugging.ui.icons;

import com.sap.jvm.tracing.Trace;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Manage the icons for the plug-in.
 */
public abstract class ImageRepository {
	
	public static URL getImageURL(String key) {
		return ImageRepository.class.getResource("resources/"+key);
	}

	public static URI getImageURI(String key) {
		try {
			return ImageRepository.class.getResource("resources/"+key).toURI();
		} catch (URISyntaxException e) {
			// A URL that cannot be converted is logged with its external form and null is
			// returned.
			Trace.error("Could not convert URL to URI: %s", e, getImageURL(key).toExternalForm());
			return null;
		}
	}
	
	public static InputStream getImageInputStream(String key) {
		return ImageRepository.class.getResourceAsStream("resources/"+key);
	}
}
