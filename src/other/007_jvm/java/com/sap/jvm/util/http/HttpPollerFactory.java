/*
 * Builds an HttpPoller from four string arguments and an HttpUrlConnectionProvider.
 */
package com.sap.jvm.util.http;

public interface HttpPollerFactory {

	HttpPoller create(final String text, final String urlText,
			final String algorithm, final String algorithmUrl,
			final HttpUrlConnectionProvider connectionProvider);

}
