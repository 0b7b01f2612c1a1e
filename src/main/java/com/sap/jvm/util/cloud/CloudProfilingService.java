package com.sap.jvm.util.cloud;

import java.net.Proxy;
import java.util.Map;

/**
 * A profiling service.
 *
 */
public class CloudProfilingService extends CloudService {
	/**
	 * Extra request parameter. Both constructors set it to "true", so every call sends
	 * profiling=true along with account, app and component.
	 */
	public static final String PARAMETER_PROFILING_NAME = "profiling";
	
	/**
	 * Create a profiling service to be used to connect to the (debug) cloud.
	 * @param serviceURL The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 * @param account The account to be profiled
	 * @param application The application to be profiled
	 * @param component The SAP JVM component name to be profiled
	 */
	public CloudProfilingService(String serviceURL, String userName, String pwd, Proxy proxy, String account, String application, String component) {
		// connect, refresh and disconnect go to the profiling/ paths. start and stop keep their
		// fixed paths.
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", new HttpClientWrapperJDK(serviceURL, userName, pwd, proxy),
				CloudDebuggingService.targetParameters(account, application, component));
		theParameters.put(PARAMETER_PROFILING_NAME, "true");
	}
	
	/**
	 * Create a profiling service to be used to connect to the (debug) cloud.
	 * @param httpClientWrapper The HTTP client wrapper.
	 * @param account The account to be profiled
	 * @param application The application to be profiled
	 * @param component The SAP JVM component name to be profiled
	 */
	public CloudProfilingService(HttpClientWrapper httpClientWrapper, String account, String application, String component) {
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", httpClientWrapper,
				CloudDebuggingService.targetParameters(account, application, component));
		theParameters.put(PARAMETER_PROFILING_NAME, "true");
	}

	public CloudProfilingService(String serviceHost, String userName, String pwd, Proxy proxy, Map<String, String> parameters) {
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", new HttpClientWrapperJDK(serviceHost, userName, pwd, proxy),
				parameters);
	}

	public CloudProfilingService(HttpClientWrapper httpClientWrapper, Map<String, String> parameters) {
		super("profiling/connect", "profiling/refresh", "profiling/disconnect", httpClientWrapper, parameters);
	}
}
