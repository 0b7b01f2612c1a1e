package com.sap.jvm.util.cloud;

import java.net.Proxy;
import java.util.Map;

/**
 * Cloud service whose connect, refresh and disconnect calls go to paths under "profiling/" on the
 * service host.
 */
public class CloudProfilingService extends CloudService {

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
	 *            profiling parameters (host,port,...)
	 */
	public CloudProfilingService(String serviceHost, String userName, String pwd, Proxy proxy, Map<String, String> parameters) {
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", new HttpClientWrapperJDK(serviceHost, userName, pwd, proxy),
				parameters);
	}
	
	/**
	 * Same service paths, but with a caller-supplied HTTP wrapper instead of a JDK one built from
	 * host and credentials.
	 */
	public CloudProfilingService(HttpClientWrapper httpClientWrapper, Map<String, String> parameters) {
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", httpClientWrapper, parameters);
	}
}
