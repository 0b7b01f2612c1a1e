/*
 * Opens a URLConnection for a given URL, so callers can swap how connections are created; URI, URL
 * and I/O failures may be thrown.
 */
package com.sap.jvm.util.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public interface HttpUrlConnectionProvider {

	URLConnection openUrlConnection(URL url) throws URISyntaxException, MalformedURLException, IOException;
	
}
