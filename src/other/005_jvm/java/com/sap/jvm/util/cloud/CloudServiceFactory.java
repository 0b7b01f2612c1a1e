package com.sap.jvm.util.cloud;

import java.net.Proxy;

/**
 * A factory for creating cloud services (such as debugging or profiling).
 * For each service type, we have a specific <code>create</code> function.
 *
 */
public final class CloudServiceFactory {
	/**
	 * The class has only static create methods and is never instantiated.
	 */
	private CloudServiceFactory() { }
	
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

	/**
	 * Create a profiling service to be used to connect to the (debug) cloud.
	 * @param serviceURL The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 * @param account The profiled account
	 * @param application The profiled application
	 * @param component The profiled SAP JVM component
	 * @return A new instance of CloudService profiling service.
	 */
	public static CloudService createProfilingService(String serviceURL, String userName, String pwd, Proxy proxy, String account, String application, String component) {
		return new CloudProfilingService(serviceURL, userName, pwd, proxy, account, application, component);
	}
}
