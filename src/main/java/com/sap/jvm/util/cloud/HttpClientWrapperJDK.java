package com.sap.jvm.util.cloud;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * An implementation of the HTTP client wrapper, using the JDK HTTP client.
 */
public class HttpClientWrapperJDK extends HttpClientWrapper {
	/**
	 * HttpURLConnection uses header index 0 for the status line, so the scan starts at 1 and stops
	 * at the first null key. Each Set-Cookie header adds one cookie, and a later header with the
	 * same name wins.
	 */
	private static Map<String, String> getCookies(HttpURLConnection connection) {
		Map<String, String> cookieList = new HashMap<>();
		
		String headerName = null;
		for (int i = 1; (headerName = connection.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equals("Set-Cookie")) {
				parseAndAddCookie(connection.getHeaderField(i), cookieList);
			}
		}
		dumpCookies("  GOT  ",cookieList);
		return cookieList;
	}

	/**
	 * All cookies go into one Cookie header as name=value pairs joined by " ; ". No header is set
	 * when the map is null or empty.
	 */
	private static void addCookies(HttpURLConnection connection, Map<String, String> theCookies) {
		String cookieList = "";
		if (theCookies != null) {
			for (String entry : theCookies.keySet()) {
				cookieList = cookieList + entry + "=" + theCookies.get(entry) + " ; ";
			}
		}
		if (cookieList.length() > 0) {
			// Only the names are traced, never the values.
			String cookieListForTrace = String.valueOf(theCookies.keySet());
			tracer.debug(() -> "  Add cookie to request to   " + cookieListForTrace);
			connection.setRequestProperty("Cookie", cookieList);
		}
	}
	
	private static void setRequestProperties(Map<String, String> requestProperties, HttpURLConnection conn) {
		Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> elem = iter.next();
			conn.setRequestProperty(elem.getKey(), elem.getValue());
		}
	}
	
	/**
	 * Create an HTTP client wrapper to be used for cloud services.
	 * @param serviceHost The URL pointing to the backend.
	 * @param userName The user to be used to log on.
	 * @param pwd The password to be used to log on.
	 * @param proxy A proxy to be used for HTTP connections (if any).
	 */
	public HttpClientWrapperJDK(String serviceHost, String userName, String pwd, Proxy proxy) {
		super(serviceHost, userName, pwd, proxy);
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
	@Override
	public Result callService(String service, Map<String, String> headers, Map<String, String> parameters, Map<String, String> cookies) throws URISyntaxException, IOException {
		tracer.debug(() -> "Going to execute "+service);
		
		// Prevents a double slash: host "h/" or "h" with service "connect" both give "h/connect".
		String serviceUrl = (serviceHost.endsWith("/")? serviceHost + service : serviceHost + "/" + service);
		
		Map<String, String> requestProperties = new HashMap<>();
			
		// Basic authentication is sent only when both user and password are set. Otherwise no
		// Authorization header is added.
		if (userName != null && pwd != null) {
			String loginData = userName + ":" + pwd;
			String encodedLogin = base64Encoder.encodeToString(loginData.getBytes());
			requestProperties.put("Authorization", "Basic " + encodedLogin);
		}
		
		// Caller headers are added after Authorization, so a caller-supplied Authorization
		// replaces the computed one.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				requestProperties.put(entry.getKey(), entry.getValue());
			}
		}
		
		HttpURLConnection conn;
		
		if (useHttpGet) {
			conn = (HttpURLConnection) new URL(concatUrlAndParameters(serviceUrl.toString(), parameters)).openConnection(proxy);
			addCookies(conn, cookies);
			
			setRequestProperties(requestProperties, conn);
			
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestProperty("Accept-Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
		} else {
			conn = (HttpURLConnection) new URL(serviceUrl.toString()).openConnection(proxy);
			addCookies(conn, cookies);
			// The method and all request properties must be set before getOutputStream below. That
			// call opens the connection, and later changes throw.
			conn.setRequestMethod("POST");
			
			setRequestProperties(requestProperties, conn);
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestProperty("Accept-Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
	
			// call POST
			String body = concatHttpParameters(parameters);
			conn.setRequestProperty("Content-Length", String.valueOf(body.length()));
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(body);
			writer.flush();
			writer.close();
		}
		// For POST the connection is already open, so this has no further effect. For GET it opens
		// the connection.
		conn.connect();
		try {
			int httpReturnCode = conn.getResponseCode();
			// Any 2xx passes. 401, 404 and 409 get specific messages, and every other code throws
			// with a generic one. The finally block disconnects in all of these cases.
			switch (httpReturnCode / 100) {
				case 2:
					break;
				default:
					switch (httpReturnCode) {
						case 401:
							throw new IOException("Server returned " + httpReturnCode + " (Unauthorized) for URL: " + conn.getURL() + "\n\nIt seems you don't have the neccessary permission to debug/profile in this account.");
						case 404:
							throw new IOException("Server returned " + httpReturnCode + " (Not Found) for URL: " + conn.getURL() + "\n\nIt seems the account or application you are trying to connect to does not exist.");
						case 409:
							throw new IOException("Server returned " + httpReturnCode + " (Conflict) for URL: " + conn.getURL() + "\n\nAnother debugging/profiling session to this application seems to be active.");
						default:
							throw new IOException("Server returned " + httpReturnCode + " for URL: " + conn.getURL() + "\n\nIf this situation persists, contact your cloud operator.");
					}
			}
			String majorVersion = conn.getHeaderField(CloudDebuggingService.MAJOR_BACKEND_VERSION_HEADER);
			String minorVersion = conn.getHeaderField(CloudDebuggingService.MINOR_BACKEND_VERSION_HEADER);
			
			// -1 means the server sent no version. Both headers must be present: if only one is
			// sent, both values stay -1. A value that is not numeric throws IOException.
			int majorServerVersion = -1;
			int minorServerVersion = -1;
			
			if (majorVersion != null && minorVersion != null) {
				try {
					majorServerVersion = Integer.parseInt(majorVersion);
					minorServerVersion = Integer.parseInt(minorVersion);
				} catch (NumberFormatException e) {
					throw new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion + "'", e);
				}
			}
			
			// Cookies are read before the finally block disconnects.
			return new Result(majorServerVersion, minorServerVersion, getCookies(conn));
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * Retrieves the next packages from the debugging (or maybe other cloud) service.
	 * @param input queue to put the packages in
	 * @param parameterMap Parameter to be used in the request.
	 * @param service The service name to call.
	 * @param tracer Tracer to be used.
	 * @param POLL_PERIOD_MS millis to wait in order to receive the next packages
	 * @param cookies The cookies to pass.
	 * @throws URISyntaxException 
	 * @throws IOException 
	 */
	@Override
	public void getNextByteArray(BlockingQueue<byte[]> input, Map<String, String> parameterMap, String service, Tracer tracer, int POLL_PERIOD_MS, Map<String, String> cookies) throws URISyntaxException, IOException {
		tracer.debug(() -> "Going to execute "+service);

		String loginData = userName + ":" + pwd;
		String encodedLogin = base64Encoder.encodeToString(loginData.getBytes());
		
		URL url = new URL(serviceHost + "/" + service);
		
		HttpURLConnection connection = null;
		
		// This counts attempts, not only retries. With repeated 503 responses there are at most 10
		// requests, with POLL_PERIOD_MS milliseconds between them.
		int retries = 0;
		
		while (true) {
			if (useHttpGet) {
				URL urlToOpen = new URL(concatUrlAndParameters(url.toString(), parameterMap));
				connection = (HttpURLConnection) urlToOpen.openConnection(proxy);
				addCookies(connection, cookies);
				
				connection.setRequestProperty("Authorization", "Basic " + encodedLogin);
				
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				
				connection.setRequestProperty("Accept-Charset", CHARSET);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
			} else {
				connection = (HttpURLConnection) url.openConnection(proxy);
				addCookies(connection, cookies);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization", "Basic " + encodedLogin);
		
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				
				connection.setRequestProperty("Accept-Charset", CHARSET);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
		
				// call POST
				String body = concatHttpParameters(parameterMap);
				connection.setRequestProperty("Content-Length", String.valueOf(body.length()));
				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(body);
				writer.flush();
				writer.close();
			}
			connection.connect();
			retries++;
			int responseCode = connection.getResponseCode();
			// Only 503 is retried. Any other code leaves the loop and is read below.
			if (responseCode == 503) {
				if (retries < 10) {
					tracer.debug("Debugging service unavailable => Retrying...");
					connection.disconnect();
					try {
						Thread.sleep(POLL_PERIOD_MS);
					} catch (InterruptedException e) {
						// do nothing
					}
					continue;
				} else {
					// Giving up does not throw here. The stream is still read below, and
					// getInputStream throws IOException for an error status.
					tracer.warn("Debugging service unavailable => Giving up...");
					break;
				}
			} else {
				break;
			}
		}

		// read the input stream...
		InputStream inputStream = new BufferedInputStream(connection.getInputStream());
		// The 32 KB buffer is reused, and each read is copied into its own array of exactly count
		// bytes. A packet boundary is therefore wherever a read ends, not a protocol frame.
		byte[] buffer = new byte[32*1024];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			byte[] inputBytes = new byte[count];
			System.arraycopy(buffer, 0, inputBytes, 0, count);
			// For a bounded queue that is full, add throws IllegalStateException instead of
			// waiting.
			input.add(inputBytes);
		}
		
		getCookies(connection);
		connection.disconnect();
	}
	
	/**
	 * Encode binary data to a string.
	 * @param toEncode The byte array to be encoded
	 * @return The encoded string.
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public String encode(byte[] toEncode) throws UnsupportedEncodingException {
		// Base64 output can contain '+', '/' and '=', and URL encoding turns these into %2B, %2F
		// and %3D. For example, byte 0xFB becomes "+w==" and then "%2Bw%3D%3D".
		return URLEncoder.encode(base64Encoder.encodeToString(toEncode), CHARSET);
	}
}
