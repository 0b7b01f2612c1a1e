package com.sap.jvm.util.http;

import java.net.Proxy;
import java.net.URL;

/**
 * Interface to optionally provide an explicit Proxy object for outgoing requests.
 */
public interface ProxyProvider {
	/**
	 * Returns an explicit Proxy object to use for an outgoing request.
	 * If no proxy should be used, this method must return null.
	 * Note that Proxy.NO_PROXY is not the same as null; after calling this method,
	 * the system-level proxy selector will be used based on the URL.  
	 *
	 * @param serviceUrl the outgoing request url
	 * @return a Proxy object or null
	 */
	Proxy getProxy(URL serviceUrl);
}
