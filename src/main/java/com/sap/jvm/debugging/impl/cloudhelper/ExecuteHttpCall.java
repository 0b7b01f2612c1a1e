/*
 * Sends form-encoded HTTP requests to a remote service and returns or streams the reply. The
 * static flag useApacheClient picks the Apache HttpClient or java.net.HttpURLConnection, and
 * useHttpGet picks a GET with a query string or a POST with a form body. callService joins host
 * and service name, dispatches to one of two callServiceUrl overloads and wraps the body text, two
 * version numbers from response headers and the Set-Cookie pairs in a Result. getNextByteArray
 * retries on 503 and pushes the body into a BlockingQueue in chunks. Both flags are shared by all
 * callers, set from system properties in the static initializer and changeable through the
 * setters.
 */
package com.sap.jvm.debugging.impl.cloudhelper;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.debugging.cloudhelper.Result;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;

public class ExecuteHttpCall {

	/**
	 * Charset name sent in the Accept-Charset and Content-Type headers and passed to
	 * URLEncodedUtils when GET query strings are built.
	 */
	static final String charset = "UTF-8";

	/**
	 * Reflective handle to DatatypeConverter.printBase64Binary, looked up once below; it stays
	 * null if the lookup fails, and then every invoke on it throws NullPointerException, which
	 * each caller handles differently.
	 */
	static final Method base64;

	/**
	 * When true, parameters go into the URL query string; when false, they are sent as a
	 * form-encoded POST body, on both client paths.
	 */
	private static boolean useHttpGet = false;

	/**
	 * Selects the Apache HttpClient path when true and the HttpURLConnection path when false;
	 * being public and static, the choice applies to every caller in the JVM at the moment of each
	 * call.
	 */
	public static boolean useApacheClient = true;

	/**
	 * Shared tracer for callService and the cookie helpers; getNextByteArray and the two streaming
	 * methods take their own tracer parameter, which shadows this field inside them.
	 */
	private static Tracer tracer = null;

	static {
		// Defaults apply when a property is absent; parseBoolean yields true only for a
		// case-insensitive "true", so any other value turns the flag off.
		useHttpGet = Boolean.parseBoolean(System.getProperty("com.sap.jvm.debugging.impl.cloudhelper.usehttpget", "false"));
		useApacheClient = Boolean.parseBoolean(System.getProperty("com.sap.jvm.debugging.impl.cloudhelper.useapacheclient", "true"));

		tracer = TracerFactory.get(null, "com.sap.jvm.cloud.debugging.traceCookies");
		Method temp = null;
		try {
			// The reflective lookup turns a missing DatatypeConverter class into a caught
			// exception; the handler logs it, the assert fails only when assertions are enabled,
			// and base64 is left null.
			Class<?> converter = Class.forName("javax.xml.bind.DatatypeConverter");
			temp = converter.getMethod("printBase64Binary", new Class[] { byte[].class });
		} catch (Exception e) {
			Trace.error("Unable to get base64 method: ", e);
			assert false;
		}
		// Assigned once after the try so the final field is definitely assigned on every path.
		base64 = temp;
	}

	/**
	 * Returns the previous value so a caller can restore it, e.g. boolean old =
	 * setUseApacheClient(false); ... setUseApacheClient(old).
	 */
	public static boolean setUseApacheClient(boolean toBeSet) {
		boolean temp = useApacheClient;
		useApacheClient = toBeSet;
		return temp;
	}

	/**
	 * Same previous-value contract as setUseApacheClient, for the GET/POST choice.
	 */
	public static boolean setUseHttpGet(boolean toBeSet) {
		boolean temp = useHttpGet;
		useHttpGet = toBeSet;
		return temp;
	}

	/**
	 * The '?' is appended unconditionally, so an empty map yields a URL ending in '?'.
	 */
	public static String concatUrlAndParameters(String urlString, Map<String, String> parameters) {
		return urlString + "?" + concatHttpParameters(parameters);
	}

	/**
	 * Joins entries as key=value pairs separated by '&' in the map's iteration order, with no URL
	 * encoding, e.g. {a=1, b=x} gives "a=1&b=x". An empty map gives "", a null value is appended
	 * as the text "null", and a null map throws NullPointerException.
	 */
	public static String concatHttpParameters(Map<String, String> parameters) {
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
			url.append(elem.getKey());
			url.append("=");
			url.append(elem.getValue());
		}
		return url.toString();
	}

	/**
	 * setRequestProperty replaces an earlier value for the same key, so the Accept-Charset and
	 * Content-Type set after this call in callServiceUrl override map entries of the same name.
	 */
	private static void setRequestProperties(Map<String, String> requestProperties, HttpURLConnection conn) {
		Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> elem = iter.next();
			conn.setRequestProperty(elem.getKey(), elem.getValue());
		}
	}

	/**
	 * Keeps the name=value part before the first ';' and splits it at the first '=', so "id=a=b;
	 * Path=/" yields name id and value a=b. A part with no '=' or with an empty name is dropped,
	 * and attributes such as Path or Expires are discarded.
	 */
	private static void parseAndAddCookie(String cookieString, ArrayList<Cookie> cookieList) {
		// a Set-Cookie value without attributes has no ';'
		int posOfSemicolon = cookieString.indexOf(";");
		String cookie = posOfSemicolon >= 0 ? cookieString.substring(0, posOfSemicolon) : cookieString;
		final int posOfEqual = cookie.indexOf("=");
		if (posOfEqual > 0) {
			cookieList.add(new BasicClientCookie(cookie.substring(0, posOfEqual), cookie.substring(posOfEqual + 1, cookie.length())));
		}
	}

	/**
	 * Cookie names and values reach the trace only when the cookie tracer is enabled.
	 */
	private static void dumpCookies(String Prefix, ArrayList<Cookie> cookieList) {
		if (tracer.on()) {
			tracer.tr(Prefix + " " + cookieList.size() + " cookies");
			for (int i = 0; i < cookieList.size(); ++i) {
				tracer.tr("    Name=" + cookieList.get(i).getName() + "    " +
						"Value=" + cookieList.get(i).getValue());
			}
		}
	}

	/**
	 * Collects Set-Cookie headers from an Apache response, matching the header name
	 * case-insensitively, in header order; the result is an empty array when none are present.
	 */
	private static Cookie[] getCookies(HttpResponse response) {
		ArrayList<Cookie> cookieList = new ArrayList<Cookie>();
		Header[] theHeaders = response.getAllHeaders();
		if (theHeaders != null) {
			for (int i = 0; i < theHeaders.length; ++i) {
				if (theHeaders[i].getName().equalsIgnoreCase("Set-Cookie")) {
					parseAndAddCookie(theHeaders[i].getValue(), cookieList);
				}
			}
		}
		dumpCookies("  GOT  ", cookieList);
		return cookieList.toArray(new Cookie[0]);
	}

	/**
	 * Header fields are walked by index from 1, because index 0 holds the status line with a null
	 * key and would end the loop at once; the walk stops at the first null key. The name match
	 * here is case-sensitive, unlike the Apache variant.
	 */
	private static Cookie[] getCookies(HttpURLConnection connection) {
		ArrayList<Cookie> cookieList = new ArrayList<Cookie>();
		String headerName = null;
		for (int i = 1; (headerName = connection.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equals("Set-Cookie")) {
				parseAndAddCookie(connection.getHeaderField(i), cookieList);
			}
		}
		dumpCookies("  GOT  ", cookieList);
		return cookieList.toArray(new Cookie[0]);
	}

	/**
	 * Adds one separate Cookie header per cookie to the Apache request; a null array adds nothing.
	 */
	private static void addCookie(AbstractHttpMessage request, Cookie[] theCookies) {
		if (theCookies != null) {
			for (Cookie entry : theCookies) {
				request.addHeader("Cookie", entry.getName() + "=" + entry.getValue());
				if (tracer.on()) {
					tracer.tr("  Add Cookie " + entry.getName() + "=" + entry.getValue());
				}
			}
		}
	}

	/**
	 * Joins all cookies into one Cookie header such as "a=1 ; b=2 ; ", trailing separator
	 * included, and sets it only when at least one cookie exists.
	 */
	private static void addCookie(HttpURLConnection connection, Cookie[] theCookies) {
		String cookieList = "";
		if (theCookies != null) {
			for (Cookie entry : theCookies) {
				cookieList += entry.getName() + "=" + entry.getValue() + " ; ";
			}
		}
		if (cookieList.length() > 0) {
			if (tracer.on()) {
				tracer.tr("  Add cookie to request to   " + cookieList);
			}
			connection.setRequestProperty("Cookie", cookieList);
		}
	}

	/**
	 * Request headers go into requestProperties in insertion order: Authorization first, then the
	 * caller's headers, so a caller-supplied Authorization replaces the computed one.
	 */
	private static Result callServiceUrl(Proxy proxy, String url, Map<String, String> serviceParameters, String userName, String pwd,
			Map<String, String> headers, Cookie[] theCookies) throws URISyntaxException, IOException {
		Map<String, String> requestProperties = new HashMap<String, String>();
		if ((userName != null) && (pwd != null)) {
			String loginData = userName + ":" + pwd;
			try {
				// getBytes uses the platform default charset; any failure of the reflective call,
				// including a null base64, falls back to java.util.Base64 for the same standard
				// encoding.
				Object encodedLogin = base64.invoke(null, new Object[] { loginData.getBytes() });
				requestProperties.put("Authorization", "Basic " + encodedLogin);
			} catch (Exception e) {
				requestProperties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(loginData.getBytes()));
			}
		}
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				requestProperties.put(entry.getKey(), entry.getValue());
			}
		}
		HttpURLConnection conn;
		// GET branch: parameters travel in the query string and no body is written, so the request
		// is first sent by connect() below.
		if (useHttpGet) {
			conn = (HttpURLConnection) new URL(concatUrlAndParameters(url.toString(), serviceParameters)).openConnection(proxy);
			addCookie(conn, theCookies);
			setRequestProperties(requestProperties, conn);

			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

		} else {
			// POST branch: method and headers are all set before getOutputStream, because
			// obtaining the body stream sends the request and HttpURLConnection rejects header
			// changes after that.
			conn = (HttpURLConnection) new URL(url.toString()).openConnection(proxy);
			addCookie(conn, theCookies);

			conn.setRequestMethod("POST");
			setRequestProperties(requestProperties, conn);

			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			String body = concatHttpParameters(serviceParameters);
			conn.setRequestProperty("Content-Length", String.valueOf(body.length()));

			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(body);
			writer.flush();
			writer.close();
		}

		// On the POST branch the connection is already open from getOutputStream, and connect()
		// has no effect on an already connected HttpURLConnection.
		conn.connect();

		// Only HTTPS connections are checked here: a non-2xx reply reads the error stream into the
		// message, removes tag-shaped text so "<b>Not found</b>" becomes "Not found", and throws
		// IOException. Over plain HTTP, getInputStream below throws for status codes of 400 and
		// above.
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection connection = (HttpsURLConnection) conn;
			connection.connect();
			if ((connection.getResponseCode() < 200) || (connection.getResponseCode() >= 300)) {
				String result = new StringBuilder()
						.append("Server returned HTTP response code: ")
						.append(connection.getResponseCode())
						.append(" for URL: ")
						.append(connection.getURL().getProtocol())
						.append("://")
						.append(connection.getURL().getHost())
						.append(connection.getURL().getFile())
						.append("\n").append("Detailed information :\n")
						.toString();
				if (connection.getErrorStream() != null) {
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
					// Error lines are concatenated without separators.
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						result += line;
					}
				}
				connection.disconnect();
				throw new IOException(result.replaceAll("<[^>]+>", ""));
			}
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		String majorVersion = conn.getHeaderField("Debugging-Backend-Major-Version");
		String minorVersion = conn.getHeaderField("Debugging-Backend-Minor-Version");

		int majorServerVersion = -1;
		int minorServerVersion = -1;
		// Both headers must be present to be parsed; if either is missing, both versions stay -1,
		// and a non-numeric value throws IOException with the parse error as its cause.
		if (majorVersion != null && minorVersion != null) {
			try {
				majorServerVersion = Integer.parseInt(majorVersion);
				minorServerVersion = Integer.parseInt(minorVersion);
			} catch (NumberFormatException e) {
				throw (IOException) new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion
						+ "'").initCause(e);
			}
		}

		// readLine drops line terminators, so a multi-line body comes back as one concatenated
		// string.
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			result.append(line);
		}
		in.close();
		conn.disconnect();
		return new Result(result.toString(), majorServerVersion, minorServerVersion, getCookies(conn));
	}

	/**
	 * Builds serviceUrl + "/" + service itself. GET encodes parameters with URLEncodedUtils in
	 * UTF-8, so a value "a b" is sent as a+b; POST sends them as a form entity. Only the POST
	 * branch accepts a null parameter map, in which case no body is sent.
	 */
	private static Result callServiceUrl(HttpClient httpclient, Map<String, String> headers, Map<String, String> parameters,
			String serviceUrl, String service, Cookie[] theCookies) throws URISyntaxException, IOException {
		HttpResponse response = null;
		URI uri = null;
		if (useHttpGet) {
			List<NameValuePair> queryPairs = new ArrayList<NameValuePair>(parameters.size());
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				queryPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpGet request = new HttpGet(serviceUrl + "/" + service + "?" + URLEncodedUtils.format(queryPairs, charset));
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
			addCookie(request, theCookies);
			// The URI is kept for the error message built when the status is not 2xx.
			uri = request.getURI();
			response = httpclient.execute(request);
		} else {
			HttpPost request = new HttpPost(serviceUrl + "/" + service);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
			addCookie(request, theCookies);
			if (parameters != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
				for (Map.Entry<String, String> entry : parameters.entrySet()) {
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			uri = request.getURI();
			response = httpclient.execute(request);
		}
		int httpReturnCode = response.getStatusLine().getStatusCode();
		// Only 2xx results are parsed; every other status ends in the IOException thrown below.
		if (httpReturnCode >= 200 && httpReturnCode < 300) {
			Header majorVersion = response.getFirstHeader("Debugging-Backend-Major-Version");
			Header minorVersion = response.getFirstHeader("Debugging-Backend-Minor-Version");

			int majorServerVersion = -1;
			int minorServerVersion = -1;
			if (majorVersion != null && minorVersion != null) {
				try {
					majorServerVersion = Integer.parseInt(majorVersion.getValue());
					minorServerVersion = Integer.parseInt(minorVersion.getValue());
				} catch (NumberFormatException e) {
					throw (IOException) new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion
							+ "'").initCause(e);
				}
			}

			// Body lines are joined without line breaks, as in the other overload.
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			StringBuilder result = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
			return new Result(result.toString(), majorServerVersion, minorServerVersion, getCookies(response));
		}

		// The error text combines status code, URI, reason phrase and the body with tag-shaped
		// segments removed.
		String result = new StringBuilder()
				.append("\nServer returned HTTP response code: ")
				.append(httpReturnCode)
				.append(" for URL: ")
				.append(uri)
				.append("\n Response : \n")
				.append(response.getStatusLine().getReasonPhrase())
				.append(" \n").append("Detailed information :\n")
				.append(getContent(response).replaceAll("<[^>]+>", ""))
				.toString();
		throw new IOException(result);
	}

	/**
	 * 
	 * @param response
	 * @return response content
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String getContent(HttpResponse response) throws IllegalStateException, IOException {
		// Returns "" when the response has no entity; otherwise it reads the entity in the
		// platform default charset and joins the lines without separators.
		String result = "";
		if (response.getEntity() != null) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				result = result.concat(line);
			}
		}

		return result;
	}

	/**
	 * Each call builds a new DefaultHttpClient. A non-direct proxy becomes the default route, with
	 * the proxy type name passed as the HttpHost scheme. Credentials are scoped to the host and
	 * port of url, and a URL without an explicit port gives port -1, which AuthScope treats as any
	 * port.
	 */
	public static HttpClient getHttpClient(Proxy proxy, String userName, String pwd, URL url) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		if ((proxy != null) && (proxy.type() != Proxy.Type.DIRECT)) {
			InetSocketAddress address = (InetSocketAddress) proxy.address();
			httpclient.getParams().setParameter("http.route.default-proxy",
					new HttpHost(address.getHostName(), address.getPort(), proxy.type().name()));
		}
		if ((userName != null) && (pwd != null)) {
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(url.getHost(), url.getPort()),
					new UsernamePasswordCredentials(userName, pwd));
		}
		// The client's own cookie handling is off, so cookies move only through the explicit
		// Cookie headers and the Set-Cookie parsing in this class.
		httpclient.getParams().setParameter("http.protocol.cookie-policy", org.apache.http.client.params.CookiePolicy.IGNORE_COOKIES);
		return httpclient;
	}

	/**
	 * Sends one POST, repeated while the server answers 503, and streams the reply into the queue.
	 * Each attempt builds a new HttpClient whose credential scope comes from serviceHost, while
	 * the request goes to serviceUrl. parameterMap must be non-null.
	 */
	private static void getDatasViaApacheClient(BlockingQueue<byte[]> input, final Map<String, String> parameterMap, final String serviceUrl,
			final String service, String userName, String pwd, final String serviceHost, Proxy proxy, Tracer tracer, int POLL_PERIOD_MS,
			Cookie[] theCookies) throws IllegalStateException, IOException, URISyntaxException {
		HttpPost request = new HttpPost(serviceUrl + "/" + service);
		HttpResponse response = null;
		List<NameValuePair> parameters = new ArrayList<NameValuePair>(parameterMap.size());
		for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
			parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		int retries = 0;
		do {
			retries++;
			HttpClient httpClient = getHttpClient(proxy, userName, pwd, new URL(serviceHost + "/" + service));
			request.setHeader("Accept-Charset", charset);
			request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
			request.setEntity(new UrlEncodedFormEntity(parameters));
			addCookie(request, theCookies);
			response = httpClient.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			// With ten 503 replies in a row, attempts 1 to 9 sleep POLL_PERIOD_MS and retry and
			// the tenth gives up, keeping that response. An interrupt during the sleep is caught
			// and the next attempt starts at once.
			if (responseCode == 503) {
				if (retries < 10) {
					tracer.tr("Debugging service unavailable => Retrying...");
					try {
						Thread.sleep(POLL_PERIOD_MS);
					} catch (InterruptedException e) {
					}
				} else {
					tracer.warn("Debugging service unavailable => Giving up...");
					break;
				}
			} else {
				break;
			}
		} while (true);
		int httpReturnCode = response.getStatusLine().getStatusCode();
		// A final 503 is not thrown here, so its body is streamed like a success; any other code
		// of 400 or above throws with the tag-stripped body.
		if (httpReturnCode >= 400 && httpReturnCode != 503) {
			throw new IOException("Server returned HTTP response code: " + httpReturnCode + " for URL: " + request.getURI() + "\n"
					+ getContent(response).replaceAll("<[^>]+>", ""));
		}
		// Each read copies exactly count bytes into a new array, so the queue gets chunks of 1 to
		// 32768 bytes whose concatenation is the whole body; add throws IllegalStateException if a
		// bounded queue is full.
		InputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
		byte[] buffer = new byte[32 * 1024];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			byte[] inputBytes = new byte[count];
			System.arraycopy(buffer, 0, inputBytes, 0, count);
			input.add(inputBytes);
		}
		getCookies(response);
	}

	/**
	 * Works like getDatasViaApacheClient over HttpURLConnection with the same ten-attempt 503
	 * retry. Credentials are always sent, so a null user name or password appears as the text
	 * "null" in the login, and a base64 failure becomes an IOException.
	 */
	private static void getDatasViaJavaClient(BlockingQueue<byte[]> input, final Map<String, String> parameterMap, final String serviceUrl,
			final String service, String userName, String pwd, final String serviceHost, Proxy proxy, Tracer tracer, int POLL_PERIOD_MS,
			Cookie[] theCookies) throws IOException {
		String loginData = userName + ":" + pwd;
		Object encodedLogin = null;
		try {
			encodedLogin = base64.invoke(null, new Object[] { loginData.getBytes() });
		} catch (Exception e) {
			tracer.error("Error during base64 encoding", e);
			throw new IOException(e.toString());
		}

		URL url = new URL(serviceUrl + "/" + service);
		HttpURLConnection connection = null;

		int retries = 0;
		do {
			URL urlToOpen;
			// Each attempt opens a new connection; in this GET branch no body is written.
			if (useHttpGet) {
				urlToOpen = new URL(concatUrlAndParameters(url.toString(), parameterMap));
				connection = (HttpURLConnection) urlToOpen.openConnection(proxy);
				addCookie(connection, theCookies);
				connection.setRequestProperty("Authorization", "Basic " + encodedLogin);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Accept-Charset", charset);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

			} else {
				connection = (HttpURLConnection) url.openConnection(proxy);
				addCookie(connection, theCookies);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization", "Basic " + encodedLogin);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Accept-Charset", charset);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

				String body = concatHttpParameters(parameterMap);
				connection.setRequestProperty("Content-Length", String.valueOf(body.length()));

				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(body);
				writer.flush();
				writer.close();
			}

			connection.connect();
			// retries is counted after each attempt, so the tenth consecutive 503 ends the loop. A
			// 503 connection is disconnected before the sleep, while the last one is kept for
			// reading.
			retries++;
			int responseCode = connection.getResponseCode();
			if (responseCode == 503) {
				if (retries < 10) {
					tracer.tr("Debugging service unavailable => Retrying...");
					connection.disconnect();
					try {
						Thread.sleep(POLL_PERIOD_MS);
					} catch (InterruptedException e) {
					}
				} else {
					tracer.warn("Debugging service unavailable => Giving up...");
					break;
				}
			} else {
				break;
			}
		} while (true);

		// getInputStream throws IOException for status codes of 400 and above, including a final
		// 503, so only non-error responses are streamed here.
		InputStream inputStream = new BufferedInputStream(connection.getInputStream());
		byte[] buffer = new byte[32 * 1024];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			byte[] inputBytes = new byte[count];
			System.arraycopy(buffer, 0, inputBytes, 0, count);
			input.add(inputBytes);
		}
		getCookies(connection);
		connection.disconnect();
	}

	/**
	 * Traces the service name when the given tracer is on, then passes every argument unchanged to
	 * the client that useApacheClient selects at call time.
	 */
	public static void getNextByteArray(BlockingQueue<byte[]> input, final Map<String, String> parameterMap, final String serviceUrl,
			final String service, String userName, String pwd, final String serviceHost, Proxy proxy, Tracer tracer, int POLL_PERIOD_MS,
			Cookie[] theCookies) throws URISyntaxException, IOException {
		if (tracer.on()) {
			tracer.tr("Going to execute " + service);
		}

		if (useApacheClient) {
			getDatasViaApacheClient(input, parameterMap, serviceUrl, service, userName, pwd, serviceHost, proxy, tracer, POLL_PERIOD_MS,
					theCookies);
		} else {
			getDatasViaJavaClient(input, parameterMap, serviceUrl, service, userName, pwd, serviceHost, proxy, tracer, POLL_PERIOD_MS,
					theCookies);
		}
	}

	/**
	 * The Apache path encodes parameters itself, while concatHttpParameters does not, so the
	 * HttpURLConnection path also URL-encodes the Base64 text, turning '+', '/' and '=' into %2B,
	 * %2F and %3D; e.g. "ab+/" becomes "ab%2B%2F". The result therefore matches the client only
	 * while useApacheClient keeps the same value.
	 */
	public static String encode(byte[] toEncode) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			UnsupportedEncodingException {
		if (useApacheClient) {
			return base64.invoke(null, new Object[] { toEncode }).toString();
		} else {
			return URLEncoder.encode(base64.invoke(null, new Object[] { toEncode }).toString(), "UTF-8");
		}
	}

	/**
	 * Single-request entry point: sends to serviceHost + "/" + service through a fresh Apache
	 * client or through HttpURLConnection with proxy, and returns the parsed Result or throws
	 * IOException on a failed status.
	 */
	public static Result callService(String serviceHost, String service, String userName, String pwd, Map<String, String> headers,
			Map<String, String> parameters, Proxy proxy, Cookie[] thCookies) throws URISyntaxException, IOException {
		if (tracer.on()) {
			tracer.tr("Going to execute " + service);
		}
		if (useApacheClient) {
			return callServiceUrl(getHttpClient(proxy, userName, pwd, new URL(serviceHost + "/" + service)), headers, parameters,
					serviceHost, service, thCookies);
		} else {
			return callServiceUrl(proxy, serviceHost + "/" + service, parameters, userName, pwd, headers, thCookies);
		}
	}
}
