package com.sap.jvm.util.cloud;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Debugging flavour of CloudService. It keeps the base paths connect, refresh and disconnect.
 * HttpClientWrapperJDK reads the backend version header names after every successful call.
 */
public class CloudDebuggingService extends CloudService {
	public static final String MAJOR_FRONTEND_VERSION_HEADER = "Debugging-Frontend-Major-Version";
	public static final String MINOR_FRONTEND_VERSION_HEADER = "Debugging-Frontend-Minor-Version";
	public static final String MAJOR_BACKEND_VERSION_HEADER = "Debugging-Backend-Major-Version";
	public static final String MINOR_BACKEND_VERSION_HEADER = "Debugging-Backend-Minor-Version";

	/**
	 * Create a debugging service to be used to connect to the (debug) cloud.
	 * @param serviceURL The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 * @param account The account to be debugged
	 * @param application The application to be debugged
	 * @param component The SAP JVM component name to be debugged
	 */
	public CloudDebuggingService(String serviceURL, String userName, String pwd, Proxy proxy, String account, String application, String component) {
		// Each instance builds its own JDK-based client, so no cookies or connection state are
		// shared with other services. The proxy is passed on to openConnection.
		super("connect", "refresh", "disconnect", new HttpClientWrapperJDK(serviceURL, userName, pwd, proxy),
				targetParameters(account, application, component));
	}
	
	/**
	 * Create a debugging service to be used to connect to the (debug) cloud.
	 * @param httpClientWrapper The HTTP client wrapper.
	 * @param account The account to be debugged
	 * @param application The application to be debugged
	 * @param component The SAP JVM component name to be debugged
	 */
	public CloudDebuggingService(HttpClientWrapper httpClientWrapper, String account, String application, String component) {
		super("connect", "refresh", "disconnect", httpClientWrapper, targetParameters(account, application, component));
	}

	/**
	 * @param serviceHost service url
	 * @param userName username known to serviceHost
	 * @param pwd pwd of username known to serviceHost
	 * @param proxy proxy connection data (may be <code>null</code> in case no proxy shall be used)
	 * @param parameters debugging parameters (host,port,...)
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

	/**
	 * The service parameters that name the target: account, application and component.
	 */
	static Map<String, String> targetParameters(String account, String application, String component) {
		Map<String, String> parameters = new HashMap<>();
		parameters.put("account", account);
		parameters.put("app", application);
		parameters.put("component", component);
		return parameters;
	}
}
