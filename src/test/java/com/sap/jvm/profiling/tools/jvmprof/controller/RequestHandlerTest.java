/*
 * Drives RequestHandler's inner ExecutionEnvironmentImpl over a proxy connection that counts
 * written packets. On the second write, the proxy starts a thread that feeds responses back
 * through receivedResponse. The first test hands over the command's response and then an error
 * response to the flush, both under the connection's lock, and expects executeAndWait to return
 * null with the command's response as the last one. The second hands over a null response and
 * expects a non-null result. Each test has a one-minute timeout, so a waiter that is never woken
 * fails instead of hanging.
 */
package com.sap.jvm.profiling.tools.jvmprof.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

/**
 * A command's response arrives, and the response to the flush sent after it comes in before the
 * waiting thread has the connection again: the command's response is the one returned. When the
 * connection ends instead, the command fails.
 */
public class RequestHandlerTest {

	@Test(timeout = 60000)
	public void flushResponseDoesNotReplaceTheCommandResponse() throws Exception {
		final RequestHandler handler = new RequestHandler();
		final Command cmd = ProfilingFactory.createControlCommandFactory().createProfilingTraceInfoCommand();
		// The command's response carries the command's own id. The flush response is given the
		// next id and an error text, so returning it instead would show up as a non-null result
		// and a different last response.
		final Response cmdResponse = response(cmd.getId(), null);
		final Response flushResponse = response(cmd.getId() + 1, "flush failed");
		final AtomicInteger sent = new AtomicInteger();
		final Connection[] con = new Connection[1];
		con[0] = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					// the second packet is the flush: the reader thread then gets both responses in one go
					if (method.getName().equals("writeProfilingPacket") && sent.incrementAndGet() == 2) {
						new Thread(() -> {
							// Both responses are handed over while the thread holds the
							// connection's monitor, so no other thread that locks the connection
							// can run between them.
							synchronized (con[0]) {
								handler.receivedResponse(con[0], cmdResponse);
								handler.receivedResponse(con[0], flushResponse);
							}
						}).start();
					}
					return null;
				});
		// The inner class is reached by reflection through its binary name. Its constructor takes
		// the outer RequestHandler first, then the connection, with null capabilities, a null
		// string and 1.
		Constructor<?> envImpl = Class.forName(RequestHandler.class.getName() + "$ExecutionEnvironmentImpl")
				.getDeclaredConstructor(RequestHandler.class, Connection.class, ProfilingCapabilities.class, String.class, int.class);
		envImpl.setAccessible(true);
		ExecutionEnvironment env = (ExecutionEnvironment) envImpl.newInstance(handler, con[0], null, null, 1);

		// A null result is expected because the flush's error must not take the place of the
		// command's successful response.
		assertNull(env.executeAndWait(cmd));
		assertEquals(cmdResponse, env.getLastResponse());
	}

	@Test(timeout = 60000)
	public void connectionEndWhileWaitingIsAnError() throws Exception {
		final RequestHandler handler = new RequestHandler();
		final Command cmd = ProfilingFactory.createControlCommandFactory().createProfilingTraceInfoCommand();
		final AtomicInteger sent = new AtomicInteger();
		final Connection[] con = new Connection[1];
		con[0] = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					// after the flush the VM goes away: the reader thread hands over the end of the stream
					if (method.getName().equals("writeProfilingPacket") && sent.incrementAndGet() == 2) {
						// A null response stands for the end of the stream, handed over from a
						// separate thread, as the reader thread would do.
						new Thread(() -> handler.receivedResponse(con[0], null)).start();
					}
					return null;
				});
		Constructor<?> envImpl = Class.forName(RequestHandler.class.getName() + "$ExecutionEnvironmentImpl")
				.getDeclaredConstructor(RequestHandler.class, Connection.class, ProfilingCapabilities.class, String.class, int.class);
		envImpl.setAccessible(true);
		ExecutionEnvironment env = (ExecutionEnvironment) envImpl.newInstance(handler, con[0], null, null, 1);

		// Here the end of the connection must make executeAndWait return something non-null rather
		// than null.
		assertNotNull(env.executeAndWait(cmd));
	}

	/**
	 * Stub response that answers the given id and error message. It uses identity equals and
	 * identity hash, so assertEquals compares instances. Every other method answers null.
	 */
	private static Response response(long id, String error) {
		return (Response) Proxy.newProxyInstance(Response.class.getClassLoader(), new Class<?>[] { Response.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getId":
						return id;
					case "getErrorMessage":
						return error;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return null;
					}
				});
	}
}
