package com.sap.jvm.util.cloud.eclipse;

import com.sap.jvm.util.cloud.CloudDebuggingService;
import com.sap.jvm.util.cloud.CloudProfilingService;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.HttpClientWrapperJDK;
import com.sap.jvm.util.cloud.ext.HttpClientWrapperApache;

import java.net.Proxy;

import org.eclipse.core.runtime.Platform;

/**
 * Used for Eclipse only. Creates an instance of <code>CloudService</code> depending on the valued of <code>useApacheClient</code> flag
 */
public final class CloudServiceFactoryEx {

	/**
	 * Determines whether to use Apache Http client (if it is valid) or to use Java's JDK API
	 */
	private static final boolean useApacheClient = Boolean.parseBoolean(System.getProperty("com.sap.jvm.cloud.useapacheclient", "true"))
			&& Platform.getBundle("org.apache.httpcomponents.httpcore") != null && Platform.getBundle("org.apache.httpcomponents.httpclient") != null;

	private CloudServiceFactoryEx() {
		// Static class
	}
	
	/**
	 * Builds a debugging service whose HTTP wrapper is chosen by useApacheClient; the service
	 * arguments are passed on unchanged.
	 */
	public static CloudService createDebuggingService(final String serviceURL, final String userName, final String pwd, final Proxy proxy,
			final String account, final String application, final String component) {
		// The Apache wrapper is used only when the system property is not false and both
		// httpcomponents bundles resolve in the running platform.
		return new CloudDebuggingService(useApacheClient ? 
				new HttpClientWrapperApache(serviceURL, userName, pwd, proxy)
				:
				new HttpClientWrapperJDK(serviceURL, userName, pwd, proxy),
			account, application, component);
	}
	
	/**
	 * Same as createDebuggingService, but builds a profiling service.
	 */
	public static CloudService createProfilingService(final String serviceURL, final String userName, final String pwd, final Proxy proxy,
			final String account, final String application, final String component) {
		
		return new CloudProfilingService(useApacheClient ? 
				new HttpClientWrapperApache(serviceURL, userName, pwd, proxy)
				:
				new HttpClientWrapperJDK(serviceURL, userName, pwd, proxy),
			account, application, component);
	}

}
