/*
 * RecordingWrapper replaces HTTP with a list of call descriptions. The first test can then check
 * which service paths, parameters and cookies CloudProfilingService hands to the wrapper across
 * connect and disconnect. The second test uses the Apache-based wrapper against a JDK HttpServer
 * on loopback that answers every request with status 500 and an HTML body. getNextPackages must
 * then throw IOException and leave the queue empty.
 */
package com.sap.jvm.util.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.ext.HttpClientWrapperApache;
import com.sap.jvm.util.http.Result;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * A cloud profiling session: connect and disconnect go to the profiling service paths with the
 * target's parameters, and the session cookie from connect is sent with disconnect.
 */
public class CloudProfilingServiceTest {

	/** Records each call instead of sending HTTP requests. */
	private static class RecordingWrapper extends HttpClientWrapper {
		final List<String> calls = new ArrayList<>();

		RecordingWrapper() {
			// The base constructor gets a placeholder URL, credentials and a null proxy. No
			// request goes out through them because callService is overridden.
			super("http://localhost", "user", "pwd", null);
		}

		@Override
		public Result callService(String service, Map<String, String> headers, Map<String, String> parameters,
				Map<String, String> cookies) {
			// Copying into TreeMaps sorts the keys, so the recorded string does not depend on the
			// order of the maps passed in.
			calls.add(service + " " + new java.util.TreeMap<>(parameters) + " " + new java.util.TreeMap<>(cookies));
			// Only the connect call returns a cookie map, holding JSESSIONID=s1; every other call
			// returns null cookies. The test relies on the service keeping the cookie from
			// connect.
			return new Result(1, 0, "profiling/connect".equals(service) ? Collections.singletonMap("JSESSIONID", "s1") : null);
		}

		@Override
		public void getNextByteArray(BlockingQueue<byte[]> input, Map<String, String> parameterMap, String service,
				Tracer tracer, int pollPeriod, Map<String, String> cookies) {
		}

		@Override
		public String encode(byte[] toEncode) {
			return "";
		}
	}

	@Test
	public void connectThenDisconnectUsesProfilingPathsAndSessionCookie() throws Exception {
		RecordingWrapper wrapper = new RecordingWrapper();
		CloudService service = new CloudProfilingService(wrapper, "acc", "shop", "web");

		service.connect();
		service.disconnect();

		// The parameters are the three constructor arguments plus profiling=true, printed in
		// sorted key order.
		String params = "{account=acc, app=shop, component=web, profiling=true}";
		// Connect sends no cookies ({}), and disconnect sends the session cookie that connect
		// returned.
		assertEquals(2, wrapper.calls.size());
		assertEquals("profiling/connect " + params + " {}", wrapper.calls.get(0));
		assertEquals("profiling/disconnect " + params + " {JSESSIONID=s1}", wrapper.calls.get(1));
		// getParameters must hold the same four entries that were sent with both calls.
		assertEquals(new HashMap<>(Map.of("account", "acc", "app", "shop", "component", "web", "profiling", "true")),
				service.getParameters());
	}

	/** Over the Apache client: a refresh the service answers with an error page yields no profiling data. */
	@Test(timeout = 20000)
	public void refreshAnsweredWithAnErrorPageQueuesNoData() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The context "/" catches every request path. The handler sends the length, then the body,
		// and closes the exchange.
		server.createContext("/", exchange -> {
			byte[] page = "<html>Internal error</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			// Proxy.NO_PROXY keeps any system proxy setting from intercepting the loopback
			// requests.
			CloudService service = new CloudProfilingService(new HttpClientWrapperApache(
					"http://127.0.0.1:" + server.getAddress().getPort(), "user", "pwd", Proxy.NO_PROXY), "acc", "shop", "web");
			BlockingQueue<byte[]> input = new LinkedBlockingQueue<>();
			try {
				service.getNextPackages(input, service.getParameters(), Trace.get(CloudProfilingServiceTest.class), 10);
				fail("the error page was taken as profiling data");
			} catch (IOException expected) {
				// reported as a failed refresh
			}
			// The queue stays empty, so no part of the error page was passed on as data.
			assertTrue(input.isEmpty());
		} finally {
			// Stops at once with no grace period; the server thread would otherwise keep running.
			server.stop(0);
		}
	}
}
