/*
 * Hands out image files stored in a "resources" folder next to this class as a URL, URI or open
 * stream. Because the path has no leading slash, the lookup is relative to this class's package.
 */
package com.sap.jvm.profiling.icons;

import com.sap.jvm.tracing.Trace;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public abstract class ImageRepository {

	public static URL getImageURL(final String name) {
		return ImageRepository.class.getResource("resources/" + name);
	}

	public static URI getImageURI(final String name) {
		try {
			return ImageRepository.class.getResource("resources/" + name)
					.toURI();
		} catch (final URISyntaxException ex) {

			Trace.error("Could not convert URL to URI: %s", ex, getImageURL(
					name).toExternalForm());
		}

		// Reached only after the URISyntaxException has been traced, so the caller gets null
		// instead of an exception.
		return null;
	}

	public static InputStream getImageInputStream(final String name) {
		return ImageRepository.class
				.getResourceAsStream("resources/" + name);
	}
}
