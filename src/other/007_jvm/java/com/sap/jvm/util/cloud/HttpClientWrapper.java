/*
 * Shared plumbing for HTTP service clients: subclasses run the actual calls, and this base class
 * keeps the connection settings and the process-wide static settings. It also builds query strings
 * and request bodies and parses and traces cookies. The static block runs once when the class is
 * loaded. It looks up a base64 encoder by reflection, reads a system property that picks GET or
 * POST, and gets the cookie tracer, so every instance shares these three.
 */
package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.http.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public abstract class HttpClientWrapper {
	protected static final String charset = "UTF-8";

	protected static final Method base64;

	protected static boolean useHttpGet;

	protected static Tracer cookieTracer;

	protected String serviceHost, userName, pwd;

	protected Proxy proxy;

	/**
	 * Joins the URL and parameters with '?'; for example "h/connect" and {x=1, y=2} give
	 * "h/connect?x=1&y=2", with pairs in the map's iteration order.
	 */
	protected static String concatUrlAndParameters(String urlString,
			Map<String, String> parameters) {
		return urlString + "?" + concatHttpParameters(parameters);
	}

	/**
	 * Writes keys and values exactly as given, separated by '&'. An empty map gives "", and a null
	 * map throws NullPointerException.
	 */
	protected static String concatHttpParameters(Map<String, String> parameters) {
		final StringBuilder url = new StringBuilder();
		final Iterator<Map.Entry<String, String>> iter = parameters.entrySet()
				.iterator();
		boolean firstArgument = true;
		while (iter.hasNext()) {
			if (firstArgument) {
				firstArgument = false;
			} else {
				url.append("&");
			}
			final Map.Entry<String, String> elem = iter.next();
			url.append(elem.getKey());
			url.append("=");
			url.append(elem.getValue());
		}
		return url.toString();
	}

	protected static void parseAndAddCookie(String cookieString,
			Map<String, String> cookieList) {
		// Keeps only the text before the first ';'. Without a ';' the whole value is used.
		final int posOfSemicolon = cookieString.indexOf(";");
		final String cookie = posOfSemicolon < 0 ? cookieString
				: cookieString.substring(0, posOfSemicolon);
		final int posOfEqual = cookie.indexOf("=");
		// Splits at the first '=', so "k=a=b" stores k -> "a=b". A cookie that has no '=', or that
		// starts with '=', is dropped.
		if (posOfEqual > 0) {
			cookieList.put(cookie.substring(0, posOfEqual),
					cookie.substring(posOfEqual + 1, cookie.length()));
		}
	}

	protected static void dumpCookies(String Prefix,
			Map<String, String> cookieList) {
		// Builds the trace lines only when cookie tracing is on.
		if (cookieTracer.on()) {
			cookieTracer.tr(Prefix + " " + cookieList.size() + " cookies");
			for (String name : cookieList.keySet()) {
				cookieTracer.tr("    Name=" + name + "    Value="
						+ cookieList.get(name));
			}
		}
	}
	
	public HttpClientWrapper(String serviceHost, String userName,
			String pwd, Proxy proxy) {
		super();
		this.serviceHost = serviceHost;
		this.userName = userName;
		this.pwd = pwd;
		this.proxy = proxy;
	}

	public abstract void getNextByteArray(BlockingQueue<byte[]> input,
			Map<String, String> parameterMap, String service, Tracer tracer,
			int POLL_PERIOD_MS, Map<String, String> cookies)
			throws URISyntaxException, IOException;

	public abstract String encode(byte[] toEncode)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, UnsupportedEncodingException;

	public abstract Result callService(String service,
			Map<String, String> headers, Map<String, String> parameters,
			Map<String, String> cookies) throws URISyntaxException,
			IOException;

	static {
		// If the lookup fails, base64 stays null. The assert stops the program only when
		// assertions are enabled.
		Method temp = null;
		try {
			// look up DatatypeConverter reflectively
			final Class<?> converter = Class
					.forName("javax.xml.bind.DatatypeConverter");
			temp = converter.getMethod("printBase64Binary", byte[].class);
		} catch (Exception e) {
			Trace.error("Unable to get base64 method: ", e);
			assert false;
		}
		base64 = temp;
		// Off unless the system property is "true", so POST is the default.
		useHttpGet = Boolean
				.parseBoolean(System
						.getProperty(
								"com.sap.jvm.debugging.impl.cloudhelper.usehttpget",
								"false"));
		cookieTracer = TracerFactory.get(null,
				"com.sap.jvm.cloud.debugging.traceCookies");
	}
}
