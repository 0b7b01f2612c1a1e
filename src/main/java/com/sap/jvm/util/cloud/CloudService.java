package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Cloud services that offer Debugging or Profiling capabilities.
 */
public abstract class CloudService {
	public static final String PARAMETER_ACCOUNT_NAME = "account";
	public static final String PARAMETER_APPLICATION_NAME = "app";
	public static final String PARAMETER_COMPONENT_NAME = "component";
	public static final String PARAMETER_DATA_NAME = "debugdata";
	public static final String PARAMETER_MORE_DATA_NAME = "moredebugdata";
	public static final String PARAMETER_DATA_COUNTER_NAME = "debugdatacount";

	private HttpClientWrapper httpClientWrapper;
	private final String connectRequest;
	private final String refreshRequest;
	private final String disconnectRequest;

	/**
	 * Holds cookies collected from start and connect responses and sends them with every later
	 * call. A returned cookie with the same name replaces the stored value.
	 */
	private Map<String, String> theCookies;

	/**
	 * These are sent as the request parameters on every call except refresh, which takes the
	 * caller's map. Subclasses may add entries in their constructors. getParameters hands out a
	 * copy, so callers cannot change this map.
	 */
	protected Map<String, String> theParameters;

	/**
	 * Create a cloud service to be used to connect to the cloud.
	 * @param httpClientWrapper The HTTP client wrapper.
	 * @param account The account to be used
	 * @param application The application to be used
	 * @param component The component to be used
	 */
	public CloudService(HttpClientWrapper httpClientWrapper, String account, String application, String component) {
		this.httpClientWrapper = httpClientWrapper;
		this.connectRequest = "connect";
		this.refreshRequest = "refresh";
		this.disconnectRequest = "disconnect";
		
		this.theParameters = new HashMap<>();
		theParameters.put(PARAMETER_ACCOUNT_NAME, account);
		theParameters.put(PARAMETER_APPLICATION_NAME, application);
		theParameters.put(PARAMETER_COMPONENT_NAME, component);
		this.theCookies = new HashMap<>();
	}
	
	/**
	 * Create a cloud service to be used to connect to the cloud.
	 * @param httpClientWrapper The HTTP client wrapper.
	 * @param account The account to be used
	 * @param application The application to be used
	 * @param component The component to be used
	 * @param connectRequest The service path to call on connecting.
	 * @param refreshRequest The service path to call on refreshing.
	 * @param disconnectRequest The service path to call on disconnecting.
	 */
	@Deprecated
	public CloudService(HttpClientWrapper httpClientWrapper, String account, String application, String component, String connectRequest, String refreshRequest, String disconnectRequest) {
		this.httpClientWrapper = httpClientWrapper;
		this.connectRequest = connectRequest;
		this.refreshRequest = refreshRequest;
		this.disconnectRequest = disconnectRequest;

		this.theParameters = new HashMap<>();
		theParameters.put(PARAMETER_ACCOUNT_NAME, account);
		theParameters.put(PARAMETER_APPLICATION_NAME, application);
		theParameters.put(PARAMETER_COMPONENT_NAME, component);
		this.theCookies = new HashMap<>();
	}


	/**
	 * Create a cloud service with the given service paths and request parameters.
	 * @param connectRequest The service path to call on connecting.
	 * @param refreshRequest The service path to call on refreshing.
	 * @param disconnectRequest The service path to call on disconnecting.
	 * @param httpClientWrapper The HTTP client wrapper.
	 * @param parameters The request parameters; kept by reference.
	 */
	public CloudService(String connectRequest, String refreshRequest, String disconnectRequest,
			HttpClientWrapper httpClientWrapper, Map<String, String> parameters) {
		this.connectRequest = connectRequest;
		this.refreshRequest = refreshRequest;
		this.disconnectRequest = disconnectRequest;
		this.httpClientWrapper = httpClientWrapper;
		this.theParameters = parameters;
		this.theCookies = new HashMap<>();
	}

	/**
	 * Synchronized because start and connect both merge into the shared map. A null map from a
	 * response is ignored.
	 */
	private synchronized void addCookies(Map<String, String> toBeAdded) {
		if (toBeAdded != null) {
			for (String key : toBeAdded.keySet()) {
				theCookies.put(key, toBeAdded.get(key));
			}
		}
	}

	private boolean isUsingDebuggingAccount() {
		// Compares the account parameter with one fixed account name. Only for that account does
		// stop limit the cookies it sends.
		return ("wa89057c4".equals(theParameters.get(PARAMETER_ACCOUNT_NAME)));
	}
	
	/**
	 * Return the URL parameters to be passed when making a request.
	 * @return The map with parameters needed in order to make requests.
	 */
	public Map<String, String> getParameters() {
		return new HashMap<>(theParameters);
	}

	/**
	 * Start the cloud service connection.
	 * @return The result of the connection, including any cookies returned.
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public Result start() throws IOException, URISyntaxException {
		// Unlike connect, this always calls the fixed path "start", even for profiling services.
		Result ret = this.httpClientWrapper.callService("start", null, theParameters, theCookies);
		addCookies(ret.getCookies());
		return ret;
	}

	/**
	 * Connect to the cloud service.
	 * @return The result of the connection, including any cookies returned.
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public Result connect() throws IOException, URISyntaxException {
		return connect(null);
	}

	/**
	 * Connect to the cloud service.
	 * @param headers
	 * @return The result of the connection, including any cookies returned.
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public Result connect(Map<String, String> headers) throws IOException, URISyntaxException {
		// Response cookies are merged so that refresh, disconnect and stop carry the same session.
		Result ret = this.httpClientWrapper.callService(connectRequest, headers, theParameters, theCookies);
		addCookies(ret.getCookies());
		return ret;
	}

	/**
	 * Disconnect from the cloud service.
	 * @return The result of the disconnection.
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public Result disconnect() throws IOException, URISyntaxException {
		return disconnect(null);
	}

	/**
	 * Disconnect from the cloud service.
	 * @param headers Optional headers for the HTTP request.
	 * @return The result of the disconnection.
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public Result disconnect(Map<String, String> headers) throws IOException, URISyntaxException {
		return this.httpClientWrapper.callService(disconnectRequest, headers, theParameters, theCookies);
	}

	/**
	 * Stop the cloud service connection.
	 * @return The result of the stopping.
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public Result stop() throws IOException, URISyntaxException {
		return stop(null);
	}

	/**
	 * Stop the cloud service connection.
	 * @param headers Optional headers for the HTTP request.
	 * @return The result of the stopping.
	 * @throws IOException
	 * @throws URISyntaxException 
	 */
	public Result stop(Map<String, String> headers) throws IOException, URISyntaxException {
		// For the fixed account, stop sends at most one cookie: the first one whose name matches
		// the pattern below. If none matches, the cookie map passed on is null. All other accounts
		// send every collected cookie.
		if ((theCookies != null) && isUsingDebuggingAccount()) {
			String bigIpCookieName = null;
			// HashMap iteration order is undefined, so if several names match, which one is chosen
			// is not fixed.
			for (String name : theCookies.keySet()) {
				if (name.startsWith("BIGipServer") && name.endsWith("neo.ondemand.com")) {
					bigIpCookieName = name;
					break;
				}
			}
			Map<String, String> cookiesToBeUsed = null;
			if (null != bigIpCookieName) {
				cookiesToBeUsed = new HashMap<>(1);
				String bigIpCookie = theCookies.get(bigIpCookieName);
				cookiesToBeUsed.put(bigIpCookieName, bigIpCookie);
			}
			return this.httpClientWrapper.callService("stop", headers, theParameters, cookiesToBeUsed);
		} else {
			return this.httpClientWrapper.callService("stop", headers, theParameters, theCookies);
		}
	}

	/**
	 * Retrieves the next byte data packets from the debugging service.
	 * 
	 * @param input
	 *            queue to put the packages in
	 * @param parameters
	 *            Parameter to be used in the request.
	 * @param tracer
	 * @param pollPeriod
	 *            to wait in order to receive the next packages
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public void getNextPackages(BlockingQueue<byte[]> input, Map<String, String> parameters, Tracer tracer, int pollPeriod) throws URISyntaxException, IOException {
		// This uses the refresh path given at construction and the collected cookies, but the
		// caller's parameters instead of theParameters.
		this.httpClientWrapper.getNextByteArray(input, parameters, refreshRequest, tracer, pollPeriod, theCookies);
	}

	/**
	 * Encode binary data to a string.
	 * @param toEncode The byte array to be encoded
	 * @return The encoded string.
	 * @throws UnsupportedEncodingException
	 */
	public String encode(byte[] toEncode) throws UnsupportedEncodingException {
		return this.httpClientWrapper.encode(toEncode);
	}
}
