package com.sap.jvm.util.http;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides access to the in- and the output stream.
 */
public interface HttpPoller {
	/**
	 * The stream data is read from.
	 */
	InputStream getInputStream();
	/**
	 * The stream data is written to.
	 */
	OutputStream getOutputStream();
}
