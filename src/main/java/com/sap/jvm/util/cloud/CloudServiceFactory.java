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
	/**
	 * Create a debugging service to be used to connect to the (debug) cloud.
	 * @param serviceURL The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 * @param account The debugged account
	 * @param application The debugged application
	 * @param component The debugged SAP JVM component
	 * @return A new instance of CloudService debugging service.
	 */
	public static CloudService createDebuggingService(String serviceURL, String userName, String pwd, Proxy proxy, String account, String application, String component) {
		// The service is returned as the base type, and the concrete class decides the service
		// paths and extra parameters. Every call creates a new HttpClientWrapperJDK, so two
		// services never share cookies or a client.
		return new CloudDebuggingService(serviceURL, userName, pwd, proxy, account, application, component);
	}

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
