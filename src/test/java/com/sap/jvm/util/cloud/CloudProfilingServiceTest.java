package com.sap.jvm.util.cloud;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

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
			super("http://localhost", "user", "pwd", null);
		}

		@Override
		public Result callService(String service, Map<String, String> headers, Map<String, String> parameters,
				Map<String, String> cookies) {
			calls.add(service + " " + new java.util.TreeMap<>(parameters) + " " + new java.util.TreeMap<>(cookies));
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

		String params = "{account=acc, app=shop, component=web, profiling=true}";
		assertEquals(2, wrapper.calls.size());
		assertEquals("profiling/connect " + params + " {}", wrapper.calls.get(0));
		assertEquals("profiling/disconnect " + params + " {JSESSIONID=s1}", wrapper.calls.get(1));
		assertEquals(new HashMap<>(Map.of("account", "acc", "app", "shop", "component", "web", "profiling", "true")),
				service.getParameters());
	}
}
