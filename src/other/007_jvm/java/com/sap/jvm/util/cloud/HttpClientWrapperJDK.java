/*
 * Carries out the HTTP calls with java.net.HttpURLConnection, sending either GET with a query
 * string or POST with a form body, depending on the shared useHttpGet flag. callService makes one
 * request with Basic auth, the caller's headers and cookies, reads the whole response and returns
 * it as a Result with version numbers and received cookies. getNextByteArray makes a blocking
 * streaming request, retries while the server answers 503, and pushes each chunk it reads into a
 * queue. encode turns bytes into base64 that is safe to put in a URL.
 */
package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.HttpsURLConnection;

public class HttpClientWrapperJDK extends HttpClientWrapper {

	private static Map<String, String> getCookies(HttpURLConnection connection) {
		final Map<String, String> cookieList = new HashMap<String, String>();		
		String headerName = null;
		// Starts at index 1 because the JDK puts the status line at index 0, and its key is null,
		// which would end the loop at once. Every Set-Cookie header is checked, so a later cookie
		// with the same name overwrites an earlier one.
		for (int i = 1; (headerName = connection.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equals("Set-Cookie")) {
				parseAndAddCookie(connection.getHeaderField(i), cookieList);
			}
		}
		dumpCookies("  GOT  ", cookieList);
		return cookieList;
	}

	private static void addCookie(HttpURLConnection connection,
			Map<String, String> theCookies) {
		String cookieList = "";
		if (theCookies != null) {
			for (String entry : theCookies.keySet()) {
				// Builds one header such as "a=1 ; b=2 ; ", in map iteration order and with a
				// trailing separator. Null or empty maps send no Cookie header.
				cookieList = cookieList + entry + "=" + theCookies.get(entry)
						+ " ; ";
			}
		}
		if (cookieList.length() > 0) {
			if (cookieTracer.on()) {
				cookieTracer.tr("  Add cookie to request to   " + cookieList);
			}
			connection.setRequestProperty("Cookie", cookieList);
		}
	}

	private static void setRequestProperties(
			Map<String, String> requestProperties, HttpURLConnection conn) {
		final Iterator<Map.Entry<String, String>> iter = requestProperties
				.entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry<String, String> elem = iter.next();
			conn.setRequestProperty(elem.getKey(), elem.getValue());
		}
	}

	@Override
	public Result callService(String service, Map<String, String> headers,
			Map<String, String> parameters,
			Map<String, String> cookies) throws URISyntaxException,
			IOException {
		if (cookieTracer.on()) {
			cookieTracer.tr("Going to execute " + service);
		}
		// construct url
		final String serviceUrl = serviceHost.endsWith("/") ? serviceHost
				+ service : serviceHost + "/" + service;

		final Map<String, String> requestProperties = new HashMap<String, String>();

		// Sends Basic auth only when both credentials are set. Caller headers are copied
		// afterwards, so a header with the same name, including Authorization, replaces it.
		if (userName != null && pwd != null) {
			final String loginData = userName + ":" + pwd;
			try {
				final Object encodedLogin = base64.invoke(null,
						loginData.getBytes());
				requestProperties.put("Authorization", "Basic " + encodedLogin);
			} catch (Exception e) {
				assert false;
			}

		}
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				requestProperties.put(entry.getKey(), entry.getValue());
			}
		}
		HttpURLConnection conn;

		// In GET mode the parameters go into the URL and nothing is written to the body.
		if (useHttpGet) {
			conn = (HttpURLConnection) (new URL(concatUrlAndParameters(
					serviceUrl.toString(), parameters))).openConnection(proxy);
			addCookie(conn, cookies);
			setRequestProperties(requestProperties, conn);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=" + charset);
		} else {
			conn = (HttpURLConnection) (new URL(serviceUrl.toString())).openConnection(proxy);
			addCookie(conn, cookies);			
			// The method has to be set before getOutputStream is called. Writing the body at that
			// point starts the request.
			conn.setRequestMethod("POST");
			setRequestProperties(requestProperties, conn);
			conn.setRequestProperty("Accept-Charset", charset);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=" + charset);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			final String body = concatHttpParameters(parameters);
			conn.setRequestProperty("Content-Length",
					String.valueOf(body.length()));

			final OutputStreamWriter writer = new OutputStreamWriter(
					conn.getOutputStream());
			writer.write(body);
			writer.flush();
			writer.close();
		}
		conn.connect();
		// Only HTTPS connections get this 2xx check. For other codes it reads the error stream
		// line by line, removes anything that looks like a tag (so "<b>Forbidden</b>" becomes
		// "Forbidden") and throws it as an IOException.
		if (conn instanceof HttpsURLConnection) {
			final HttpsURLConnection connection = (HttpsURLConnection) conn;
			connection.connect();
			if (connection.getResponseCode() < 200
					|| connection.getResponseCode() >= 300) {
				String result = "Server returned HTTP response code: "
						+ connection.getResponseCode() + " for URL: "
						+ connection.getURL().getProtocol() + "://"
						+ connection.getURL().getHost()
						+ connection.getURL().getFile() + "\n"
						+ "Detailed information :\n";
				if (connection.getErrorStream() != null) {
					final BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getErrorStream()));
					String line = in.readLine();
					while (line != null) {
						result += line;
						line = in.readLine();
					}
				}
				connection.disconnect();
				throw new IOException(result.replaceAll("<[^>]+>", ""));
			}
		}
		final BufferedReader in = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String line;
		final String majorVersion = conn
				.getHeaderField("Debugging-Backend-Major-Version");
		final String minorVersion = conn
				.getHeaderField("Debugging-Backend-Minor-Version");
		// Both version headers must be present; otherwise both stay -1. A non-numeric value, such
		// as major="2a", fails the call with the NumberFormatException as the cause.
		int majorServerVersion = -1, minorServerVersion = -1;
		if (majorVersion != null && minorVersion != null) {
			try {
				majorServerVersion = Integer.parseInt(majorVersion);
				minorServerVersion = Integer.parseInt(minorVersion);
			} catch (NumberFormatException e) {
				throw (IOException) new IOException(
						"Illegal version headers: major='" + majorVersion
								+ "', minor='" + minorVersion + "'")
						.initCause(e);
			}
		}
		StringBuilder result = new StringBuilder();
		// readLine drops line breaks, so a multi-line body comes back as one string.
		while ((line = in.readLine()) != null) {
			result.append(line);
		}
		in.close();
		conn.disconnect();
		// The cookies are read after disconnect, from the headers the connection has already
		// received.
		return new Result(result.toString(), majorServerVersion,
				minorServerVersion, getCookies(conn));
	}

	@Override
	public void getNextByteArray(BlockingQueue<byte[]> input,
			Map<String, String> parameterMap, String service, Tracer tracer,
			int POLL_PERIOD_MS, Map<String, String> cookies)
			throws URISyntaxException, IOException {
		if (tracer.on()) {
			tracer.tr("Going to execute " + service);
		}
		// Unlike callService, this always sends Authorization, and a failed encoding ends the call
		// with an IOException.
		final String loginData = userName + ":" + pwd;
		Object encodedLogin = null;

		try {
			encodedLogin = base64.invoke(null, loginData.getBytes());
		} catch (Exception e) {
			tracer.error("Error during base64 encoding", e);
			throw new IOException(e.toString());
		}

		HttpURLConnection connection;

		URL url;
		// Always joins with "/", without the trailing-slash check that callService makes.
		url = new URL(serviceHost + "/" + service);
		connection = null;
		int retries = 0;
		while (true) {

			if (useHttpGet) {

				final URL urlToOpen = new URL(concatUrlAndParameters(
						url.toString(), parameterMap));
				connection = (HttpURLConnection) urlToOpen.openConnection(proxy);
				addCookie(connection, cookies);
				
				connection.setRequestProperty("Authorization",
						"Basic " + encodedLogin);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Accept-Charset", charset);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=" + charset);
			} else {
				connection = (HttpURLConnection) url.openConnection(proxy);
				addCookie(connection, cookies);
				
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization",
						"Basic " + encodedLogin);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestProperty("Accept-Charset", charset);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=" + charset);

				final String body = concatHttpParameters(parameterMap);
				connection.setRequestProperty("Content-Length",
						String.valueOf(body.length()));

				OutputStreamWriter wr;
				wr = new OutputStreamWriter(connection.getOutputStream());
				wr.write(body);
				wr.flush();
				wr.close();
			}
			connection.connect();
			// Counts attempts. Responses 1 to 9 that are 503 cause a sleep of POLL_PERIOD_MS and
			// another try, and the tenth 503 ends the loop. Any other code ends it at once. An
			// interrupt during the sleep is ignored.
			retries++;
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_UNAVAILABLE) {
				break;
			} else if (retries < 10) {
				tracer.tr("Debugging service unavailable => Retrying...");
				connection.disconnect();
				try {
					Thread.sleep(POLL_PERIOD_MS);
				} catch (InterruptedException e) {
					// dont care
				}
			} else {
				tracer.warn("Debugging service unavailable => Giving up...");
				break;
			}
		}

		InputStream inputStream;
		inputStream = new BufferedInputStream(connection.getInputStream());
		final byte[] buffer = new byte[32768];
		int count;

		// Blocks until the server closes the stream. Each read is copied into an array of exactly
		// count bytes, because the 32 KiB buffer is reused. With a capacity-bounded queue that is
		// full, add throws IllegalStateException.
		while ((count = inputStream.read(buffer)) != -1) {
			final byte[] inputBytes = new byte[count];
			System.arraycopy(buffer, 0, inputBytes, 0, count);
			input.add(inputBytes);
		}
		
		getCookies(connection);
		
		connection.disconnect();

	}

	@Override
	public String encode(byte[] toEncode) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			UnsupportedEncodingException {
		// URL-encodes the base64 text as UTF-8, so '+', '/' and '=' become %2B, %2F and %3D.
		return URLEncoder.encode(base64.invoke(null, toEncode).toString(),
				HttpClientWrapper.charset);
	}
	
	public HttpClientWrapperJDK(String serviceHost, String userName, String pwd,
			Proxy proxy) {
		super(serviceHost, userName, pwd, proxy);
	}
}
