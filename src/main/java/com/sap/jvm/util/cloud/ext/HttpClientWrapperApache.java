/*
 * Sends requests to a cloud service through the Apache HTTP client, handling cookies by hand and
 * turning HTTP failures into IOExceptions. Each call builds a fresh client through getHttpClient,
 * using the inherited proxy and, when both user name and password are set, Basic credentials for
 * the target host. callService sends a GET or a POST depending on the inherited useHttpGet flag,
 * checks the status, and returns the backend version headers and the received cookies in a Result.
 * getNextByteArray posts form parameters, retries while the server answers 503, and streams the
 * response body into a queue in chunks.
 */
package com.sap.jvm.util.cloud.ext;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.HttpClientWrapper;
import com.sap.jvm.util.http.Result;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http client implemented using the Apache Http library
 */
public class HttpClientWrapperApache extends HttpClientWrapper {
	
	/**
	 * parses the cookies value and adds them to the cookie list
	 */
	private static Map<String, String> getCookies(final HttpResponse response) {
		final Map<String, String> cookieList = new HashMap<String, String>();
		final Header[] theHeaders = response.getAllHeaders();
		if(theHeaders != null){
			for(int i = 0; i < theHeaders.length; i++){
				// Header names are matched case-insensitively, so a header named "set-cookie" is
				// also collected; each value goes to parseAndAddCookie along with the shared map.
				if(theHeaders[i].getName().equalsIgnoreCase("Set-Cookie")){
					parseAndAddCookie(theHeaders[i].getValue(), cookieList);
				}
			}
		}

		dumpCookies("  GOT  ", cookieList);
		return cookieList;
	}

	/**
	 *
	 * Adds the cookies to the request.
	 */
	private static void addCookies(final HttpUriRequest request, final Map<String, String> theCookies) {
		if(theCookies != null){
			// Each entry becomes its own Cookie header of the form name=value. A null map adds
			// nothing.
			for(final String entry : theCookies.keySet()){
				request.addHeader("Cookie", entry + "=" + theCookies.get(entry));
				tracer.debug(() -> "  Add Cookie " + entry + "=" + theCookies.get(entry));
			}
		}
	}

	private CloseableHttpClient getHttpClient(final URL url) {
		final RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
		// Turns off the client's own cookie handling, so cookies are only those read by getCookies
		// and sent again by addCookies.
		requestConfigBuilder.setCookieSpec("ignoreCookies");

		if(proxy != null && proxy.type() != Proxy.Type.DIRECT) {
			final InetSocketAddress address = (InetSocketAddress) proxy.address();
			// The proxy address is cast to InetSocketAddress, and the proxy type's name, such as
			// HTTP, is passed as the scheme.
			requestConfigBuilder.setProxy(new HttpHost(address.getHostName(), address.getPort(), proxy.type().name()));
		}

		final HttpClientBuilder clientBuilder = HttpClients.custom();

		if (userName != null && pwd != null) {
			final CredentialsProvider cp = new BasicCredentialsProvider();

			// Credentials apply to the host and port of the target URL. If the URL has no explicit
			// port, getPort gives -1, which AuthScope treats as any port.
			cp.setCredentials(new AuthScope(url.getHost(), url.getPort()), new UsernamePasswordCredentials(userName, pwd));
			clientBuilder.setDefaultCredentialsProvider(cp);

			// Only Basic authentication is registered, and it encodes the credentials as UTF-8.
			clientBuilder.setDefaultAuthSchemeRegistry(RegistryBuilder.<AuthSchemeProvider> create()
					.register("Basic", new BasicSchemeFactory(StandardCharsets.UTF_8)).build());
		}

		return clientBuilder.setDefaultRequestConfig(requestConfigBuilder.build()).build();
	}

	/**
	 * Constructor
	 */
	public HttpClientWrapperApache(final String serviceHost, final String userName, final String pwd, final Proxy proxy) {
		super(serviceHost, userName, pwd, proxy);
	}
	
	/**
	 * Executes the given service and return a string containing the response
	 *
	 * @param service service URL
	 * @param headers additional headers
	 * @param parameters map containing the service parameters.
	 * @param cookies currently stored cookies which shall be sent
	 */
	@Override
	public Result callService(final String service, final Map<String, String> headers, final Map<String, String> parameters, final Map<String, String> cookies)
			throws URISyntaxException, IOException {
		tracer.debug(() -> "Going to execute " + service);

		final String serviceUrl = serviceHost.endsWith("/") ? serviceHost + service : serviceHost + "/" + service;
		final CloseableHttpClient httpclient = getHttpClient(new URL(serviceUrl));

		HttpUriRequest request = null;
		// If we have to use Get
		if (useHttpGet){
			final List<NameValuePair> queryPairs = new ArrayList<NameValuePair>(parameters.size());
			for(final Map.Entry<String, String> entry : parameters.entrySet()){
				queryPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Parameters are form-encoded as UTF-8 into the query string, so {a="b c"} gives
			// "?a=b+c". An empty map leaves just a trailing "?".
			request = new HttpGet(serviceUrl + "?" + URLEncodedUtils.format(queryPairs, StandardCharsets.UTF_8));

			if (headers != null){
				for(final Map.Entry<String, String> entry : headers.entrySet()){
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
			addCookies(request, cookies);
		}
		else {
			request = new HttpPost(serviceUrl);

			if (headers != null){
				for(final Map.Entry<String, String> entry : headers.entrySet()){
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
			addCookies(request, cookies);

			if (parameters != null){
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
				for(final Map.Entry<String, String> entry : parameters.entrySet()){
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
		}

		try (CloseableHttpResponse response = httpclient.execute(request)) {
			final int httpReturnCode = response.getStatusLine().getStatusCode();

			// Any status outside 200–299 ends the call with an IOException. 401, 404 and 409 get
			// their own explanatory text, and every other code gets a generic one.
			if (httpReturnCode < 200 || httpReturnCode >= 300) {
				switch (httpReturnCode) {
					case 401:
						throw new IOException("Server returned " + httpReturnCode + " (Unauthorized) for URL: " + request.getURI()
								+ "\n\nIt seems you don't have the neccessary permission to debug/profile in this account.");

					case 404:
						throw new IOException("Server returned " + httpReturnCode + " (Not Found) for URL: " + request.getURI()
								+ "\n\nIt seems the account or application you are trying to connect to does not exist.");

					case 409:
						throw new IOException("Server returned " + httpReturnCode + " (Conflict) for URL: " + request.getURI()
								+ "\n\nAnother debugging/profiling session to this application seems to be active.");

					default:
						throw new IOException("Server returned " + httpReturnCode + " for URL: " + request.getURI()
								+ "\n\nIf this situation persists, contact your cloud operator.");
				}
			}

			final Header majorVersion = response.getFirstHeader("Debugging-Backend-Major-Version");
			final Header minorVersion = response.getFirstHeader("Debugging-Backend-Minor-Version");

			int majorServerVersion = -1;
			int minorServerVersion = -1;

			// Both headers must be present to be parsed. If either is missing, both versions stay
			// -1.
			if (majorVersion != null && minorVersion != null) {
				try {
					majorServerVersion = Integer.parseInt(majorVersion.getValue());
					minorServerVersion = Integer.parseInt(minorVersion.getValue());
				} catch (final NumberFormatException e) {
					throw new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion + "'", e);
				}
			}

			// The cookies come from this response only. The cookies that were sent are not merged
			// in.
			return new Result(majorServerVersion, minorServerVersion, getCookies(response));
		}
	}

	/**
	 * Send a POST request and update the input list
	 *
	 * @param input the input to be updated
	 * @param parameterMap the parameter to use for the call
	 * @param service the call to execute
	 * @param tracer the tracer
	 * @param POLL_PERIOD_MS in case of an exception, the amount of time in milliseconds to wait before resending the message
	 * @param cookies currently stored cookies which shall be sent
	 */
	@Override
	public void getNextByteArray(final BlockingQueue<byte[]> input, final Map<String, String> parameterMap, final String service, final Tracer tracer,
			final int POLL_PERIOD_MS, final Map<String, String> cookies) throws URISyntaxException, IOException {
		tracer.debug(() -> "Going to execute " + service);
		final HttpPost request = new HttpPost(serviceHost + "/" + service);
		CloseableHttpResponse response = null;
		CloseableHttpClient httpclient = null;

		final List<NameValuePair> params = new ArrayList<NameValuePair>(parameterMap.size());
		for (final Map.Entry<String, String> entry : parameterMap.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		int responseCode;
		int retries = 0;

		do {
			// The counter goes up before each attempt, so at most 10 requests are sent and at most
			// 9 sleeps happen between them.
			retries++;
			if (response != null) {
				// Closes the previous attempt's response and client before a fresh client is built
				// for the retry.
				response.close();
			}
			if (httpclient != null) {
				httpclient.close();
			}
			httpclient = getHttpClient(new URL(serviceHost + "/" + service));

			// setHeader replaces any earlier value, so repeating these lines on a retry leaves a
			// single copy of each header.
			request.setHeader("Accept-Charset", "UTF-8");
			request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			request.setEntity(new UrlEncodedFormEntity(params));
			addCookies(request, cookies);

			try {
				response = httpclient.execute(request);
			} catch (final IOException e) {
				// The client is closed here because the finally block below is only reached after
				// the loop.
				httpclient.close();
				throw e;
			}
			responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 503) {
				if (retries < 10) {
					tracer.debug("Debugging service unavailable => Retrying...");

					try {
						// An interrupted sleep just moves on to the next attempt early.
						Thread.sleep(POLL_PERIOD_MS);
					} catch (final InterruptedException e) {
						//$JL-EXC$ - just continue with the next try
					}
				} else {
					// After the tenth 503, the loop ends and the status check below throws an
					// IOException.
					tracer.warn("Debugging service unavailable => Giving up...");
				}
			}
		} while (responseCode == 503 && retries < 10);

		try {
			if (responseCode < 200 || responseCode >= 300) {
				throw new IOException("Server returned " + responseCode + " for URL: " + request.getURI()
						+ "\n\nIf this situation persists, contact your cloud operator.");
			}

			// Reads the body into a reused 32 KB buffer. Each read is copied into an array of
			// exactly the bytes read, so a read of 1000 bytes queues a 1000-byte array.
			try (final InputStream inputStream = new BufferedInputStream(response.getEntity().getContent())) {
				int count;
				final byte buffer[] = new byte[32768];

				while ((count = inputStream.read(buffer)) != -1) {
					final byte[] inputBytes = new byte[count];
					System.arraycopy(buffer, 0, inputBytes, 0, count);
					// Uses BlockingQueue.add, which throws instead of blocking if a bounded queue
					// is full.
					input.add(inputBytes);
				}
			}

			getCookies(response);
		} finally {
			// Closes both the response and the client whether reading succeeded or threw.
			response.close();
			httpclient.close();
		}
	}

	@Override
	public String encode(byte[] toEncode) {
		// Delegates to encodeToString on the inherited base64Encoder field.
		return base64Encoder.encodeToString(toEncode);
	}
}
