package com.sap.jvm.util.cloud;

import java.net.Proxy;
import java.util.Map;

/**
 * Cloud service whose connect, refresh and disconnect calls go to the unprefixed service paths on
 * the service host.
 */
public class CloudDebuggingService extends CloudService {
	
	/**
	 * @param serviceHost
	 *            service url
	 * @param userName
	 *            username known to serviceHost
	 * @param pwd
	 *            pwd of username known to serviceHost
	 * @param proxy
	 *            proxy connection data (may be <code>null</code> in case no
	 *            proxy shall be used)
	 * @param parameters
	 *            debugging parameters (host,port,...)
	 */
	public CloudDebuggingService(String serviceHost, String userName, String pwd, Proxy proxy, Map<String, String> parameters) {
		super("connect", "refresh", "disconnect", new HttpClientWrapperJDK(serviceHost, userName, pwd, proxy), parameters);
	}
	
	/**
	 * Uses the given wrapper as it is, so callers can supply their own HTTP transport.
	 */
	public CloudDebuggingService(HttpClientWrapper httpClientWrapper, Map<String, String> parameters) {
		super("connect", "refresh", "disconnect", httpClientWrapper, parameters);
	}
}
