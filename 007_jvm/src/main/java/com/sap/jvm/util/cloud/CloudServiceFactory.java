package com.sap.jvm.util.cloud;

import java.net.Proxy;
import java.util.Map;

/**
 * Creates debugging or profiling services. Each uses either a JDK HTTP wrapper built from host and
 * credentials, or a wrapper that is passed in.
 */
public class CloudServiceFactory {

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
	 * @return JDK based debugging service
	 */
	public CloudService connectDebuggingService(String serviceHost, String userName, String pwd, Proxy proxy,
			Map<String, String> parameters) {
		// No request is made here despite the method name. Requests happen later through the
		// returned service.
		return new CloudDebuggingService(serviceHost, userName, pwd, proxy, parameters);
	}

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
	 * @return JDK based profiling service
	 */
	public CloudService connectProfilingService(String serviceHost, String userName, String pwd, Proxy proxy,
			Map<String, String> parameters) {
		return new CloudProfilingService(serviceHost, userName, pwd, proxy, parameters);
	}

	/**
	 * The given wrapper decides how requests are sent, and its own host and credentials apply.
	 */
	public CloudService connectDebuggingService(HttpClientWrapper executeHttpCall, Map<String, String> parameters) {
		return new CloudDebuggingService(executeHttpCall, parameters);
	}

	public CloudService connectProfilingService(HttpClientWrapper executeHttpCall, Map<String, String> parameters) {
		return new CloudProfilingService(executeHttpCall, parameters);
	}
}
