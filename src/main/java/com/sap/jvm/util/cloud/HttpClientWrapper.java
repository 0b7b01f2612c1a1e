package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * Interface for an HTTP client wrapper.
 * The HTTP client is used when trying to connect to the cloud.
 *
 */
public abstract class HttpClientWrapper {
	protected static final String CHARSET = "UTF-8";

	/**
	 * Read once, when the class loads, from a system property. The default false means POST with
	 * the parameters in the body. Each instance can still switch with setUseHttpGet.
	 */
	protected static final boolean USE_HTTP_GET_DEFAULT = Boolean.parseBoolean(System.getProperty("com.sap.jvm.debugging.impl.cloudhelper.usehttpget", "false")); 
	
	protected boolean useHttpGet = USE_HTTP_GET_DEFAULT;
	public boolean isUseHttpGet() {
		return useHttpGet;
	}

	public void setUseHttpGet(boolean useHttpGet) {
		this.useHttpGet = useHttpGet;
	}

	protected Base64.Encoder base64Encoder = Base64.getEncoder();
 
	/**
	 * Shared by all instances. dumpCookies checks its debug level before building any messages.
	 */
	protected static Tracer tracer = Trace.get(HttpClientWrapper.class.getName());
	
	protected String serviceHost;
	protected String userName;
	protected String pwd;
	protected Proxy proxy;
 
	protected static String concatUrlAndParameters(String urlString, Map<String, String> parameters) {
		// The GET variant appends the same parameter string after '?'. An empty map leaves the URL
		// ending in a bare '?'.
		return urlString + "?" + concatHttpParameters(parameters);
	}

	
	/**
	 * Joins entries as key=value separated by '&', in the map's iteration order, with no encoding
	 * applied. For example, two entries a=1 and b=2 give "a=1&b=2", or "b=2&a=1" for a HashMap.
	 */
	protected static String concatHttpParameters(Map<String, String> parameters){
		StringBuilder url = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator();
		boolean firstArgument = true;
		while (iter.hasNext()) {
			if (firstArgument) {
				firstArgument = false;
			} else {
				url.append("&");
			}
			Map.Entry<String, String> elem = iter.next();
			url.append(elem.getKey()).append("=").append(elem.getValue());
		}
		return url.toString();
	}
 
 
	protected static void parseAndAddCookie(
		String cookieString,
		Map<String, String> cookieList)
	{
		int posOfSemicolon = cookieString.indexOf(";");
		// a cookie without attributes has no ';'
		String cookie = posOfSemicolon >= 0 ? cookieString.substring(0,posOfSemicolon) : cookieString;
		// The name is everything before the first '=' and the value is the rest. For example,
		// "id=ab=c; Path=/" stores id -> "ab=c". A cookie with no '=' or an empty name is skipped.
		int posOfEqual = cookie.indexOf("=");
		if (posOfEqual > 0) {
			cookieList.put(cookie.substring(0,posOfEqual),cookie.substring(posOfEqual+1,cookie.length()));
		}
	}
	
	/**
	 * Only the count and the cookie names are traced, never the values.
	 */
	protected static void dumpCookies(String Prefix, Map<String, String> cookieList) {
		if (tracer.getTraceLevel().debug()) {
			tracer.debug(() -> Prefix + " " + cookieList.size() + " cookies");
			for (String name : cookieList.keySet()) {
				tracer.debug(() -> "    Name=" + name);
			}
		}
	}
	
	/**
	 * Create an HTTP client wrapper to be used for cloud services.
	 * @param serviceHost The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 */
	public HttpClientWrapper(String serviceHost, String userName, String pwd, Proxy proxy) {
		this.serviceHost = serviceHost;
		this.userName = userName;
		this.pwd = pwd;
		this.proxy = proxy;
	}
	
	/**
	 * Call a cloud service.
	 * @param service The service path to call.
	 * @param headers Optional headers for the HTTP request.
	 * @param parameters The parameters to pass.
	 * @param cookies The cookies to pass.
	 * @return The result of the connection, including any cookies returned.
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public abstract Result callService(String service, Map<String, String> headers, Map<String, String> parameters, Map<String, String> cookies) throws URISyntaxException, IOException;
	
	/**
	 * Retrieves the next packages from the debugging (or maybe other cloud) service.
	 * @param input queue to put the packages in
	 * @param parameterMap Parameter to be used in the request.
	 * @param service The service name to call.
	 * @param tracer Tracer to be used.
	 * @param POLL_PERIOD_MS millis to wait in order to receive the next packages
	 * @param cookies The cookies to be sent.
	 * @throws URISyntaxException 
	 * @throws IOException 
	 */
	public abstract void getNextByteArray(BlockingQueue<byte[]> input, Map<String, String> parameterMap, String service, Tracer tracer, int POLL_PERIOD_MS, Map<String, String> cookies) throws URISyntaxException, IOException;
	
	/**
	 * Encode binary data to a string.
	 * @param toEncode The byte array to be encoded
	 * @return The encoded string.
	 * @throws UnsupportedEncodingException
	 */
	public abstract String encode(byte[] toEncode) throws UnsupportedEncodingException;
}
