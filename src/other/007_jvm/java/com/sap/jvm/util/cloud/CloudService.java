package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Keeps a session against one service host. Cookies returned by start and connect are stored and
 * sent with later calls.
 */
public abstract class CloudService {
	private HttpClientWrapper httpClientWrapper;
	private final String connectServiceString;
	private final String refreshServiceString;
	private final String disconnectServiceString;
	private Map<String, String> theCookies;
	protected Map<String, String> theParameters;

	/**
	 * Merges under the instance lock. A null map adds nothing, and a cookie with an existing name
	 * replaces the older value.
	 */
	private synchronized void addCookies(Map<String, String> toBeAdded) {
		if (toBeAdded != null) {
			for (String key : toBeAdded.keySet()) {
				theCookies.put(key, toBeAdded.get(key));
			}
		}
	}

	/**
	 * Returns a copy, so changes made by callers do not reach the parameters sent with requests.
	 */
	public Map<String, String> getParameters() {
		return new HashMap<String, String>(theParameters);
	}

	/**
	 * Compares the "account" parameter with one fixed value. A missing account gives false.
	 */
	private boolean isUsingDebuggingAccount() {
		return "wa89057c4".equals(theParameters.get("account"));
	}

	/**
	 * 
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result start() throws IOException, URISyntaxException {
		return start(null);
	}

	/**
	 * 
	 * @param headers headers to be added, may be null
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result start(Map<String, String> headers) throws IOException,
			URISyntaxException {
		// "start" is a fixed path, the same for the debugging and profiling subclasses.
		final Result ret = httpClientWrapper.callService("start", headers,
				theParameters, theCookies);
		addCookies(ret.getCookies());
		return ret;
	}

	/**
	 * 
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result connect() throws IOException, URISyntaxException {
		return connect(null);
	}

	/**
	 * 
	 * @param headers headers to be added, may be null
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result connect(Map<String, String> headers) throws IOException,
			URISyntaxException {
		final Result ret = httpClientWrapper.callService(connectServiceString,
				headers, theParameters, theCookies);
		addCookies(ret.getCookies());
		return ret;
	}

	/**
	 * 
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result disconnect() throws IOException, URISyntaxException {
		return disconnect(null);
	}

	/**
	 * 
	 * @param headers headers to be added, may be null
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result disconnect(Map<String, String> headers) throws IOException,
			URISyntaxException {
		// Cookies from the disconnect response are not stored.
		return httpClientWrapper.callService(disconnectServiceString, headers,
				theParameters, theCookies);
	}

	/**
	 * 
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result stop() throws IOException, URISyntaxException {
		return stop(null);
	}

	/**
	 * 
	 * @param headers headers to be added, may be null
	 * @return the result
	 * @throws IOException  
	 * @throws URISyntaxException 
	 */
	public Result stop(Map<String, String> headers) throws IOException,
			URISyntaxException {
		// For that account, stop sends only the first cookie whose name has the prefix and suffix
		// below. If none matches, it sends no cookies at all. For every other account, all stored
		// cookies are sent. With several matches, HashMap iteration order decides which one is
		// first.
		if (theCookies != null && isUsingDebuggingAccount()) {
			String bigIpCookieName = null;
			for (String name : theCookies.keySet()) {
				if (name.startsWith("BIGipServer")
						&& name.endsWith("neo.ondemand.com")) {
					bigIpCookieName = name;
					break;
				}
			}

			Map<String, String> cookiesToBeUsed = null;
			if (bigIpCookieName != null) {
				cookiesToBeUsed = new HashMap<String, String>(1);
				final String bigIpCookie = theCookies.get(bigIpCookieName);
				cookiesToBeUsed.put(bigIpCookieName, bigIpCookie);
			}
			return httpClientWrapper.callService("stop", headers, theParameters, cookiesToBeUsed);
		}
		return httpClientWrapper.callService("stop", headers, theParameters, theCookies);
	}

	/**
	 * a blocking call, reads the next event packages until the
	 * connection ends
	 * 
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public void getNextPackages(BlockingQueue<byte[]> input, Map<String, String> parameters, Tracer tracer, int pollPeriod)
			throws URISyntaxException, IOException {
		// Uses the refresh path. Stored cookies are sent, but the stream's response cookies are
		// not added to this session.
		this.httpClientWrapper.getNextByteArray(input, parameters, refreshServiceString, tracer, pollPeriod,
				theCookies);
	}

	public String encode(byte[] toEncode) throws UnsupportedEncodingException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		return this.httpClientWrapper.encode(toEncode);
	}

	public CloudService(String connectServiceString,
			String refreshServiceString, String disconnectServiceString,
			HttpClientWrapper executeHttpCall, Map<String, String> parameters) {
		this.connectServiceString = connectServiceString;
		this.refreshServiceString = refreshServiceString;
		this.disconnectServiceString = disconnectServiceString;
		this.httpClientWrapper = executeHttpCall;
		this.theParameters = parameters;
		// Starts with no cookies. The parameters map is kept by reference, so later changes by the
		// caller show up in requests.
		this.theCookies = new HashMap<String, String>();
	}
}
