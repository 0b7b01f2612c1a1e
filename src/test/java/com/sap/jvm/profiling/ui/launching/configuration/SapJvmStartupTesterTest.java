/*
 * Runs the java launcher of the JDK that runs the test, using the command line SapJvmStartupTester
 * builds, and captures the child's stderr and exit code. It then wraps the captured text in
 * proxied Eclipse process, streams and monitor objects, so getVmTestInfo parses it as if it came
 * from a launch. The assertions check that a property value containing a blank survives the round
 * trip and that the reported vendor matches the running JVM. They also check that this JDK is
 * reported neither as the special VM nor as having the profiling server.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.junit.Test;

/**
 * The launcher's VM check: SapJvmStartupTester copies its class file to the temp directory, the
 * chosen Java executable runs its main with the VM arguments, and the system properties it prints
 * on stderr are read back from the process's error stream.
 */
public class SapJvmStartupTesterTest {

	@Test(timeout = 60000)
	public void startedVmReportsItsSystemProperties() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The value "a b" contains a blank, so the check below shows it was passed as one argument
		// and not split.
		String[] cmd = SapJvmStartupTester.createExecutionEnvironment(java, new String[] { "-Dstartup.tester.marker=a b" });
		Process process = new ProcessBuilder(cmd).start();
		// stderr is read to its end before waitFor, so the child cannot block on a full error pipe
		// while the test waits.
		String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());

		SapJvmStartupTester.VMTestInfo info = SapJvmStartupTester.getVmTestInfo(process(err));

		// The captured stderr serves as the assertion message, so a startup error shows what the
		// child printed.
		assertFalse(err, info.isVmStartupError());
		assertEquals("a b", info.getSystemProperties().getProperty("startup.tester.marker"));
		assertEquals(System.getProperty("java.vm.vendor"), info.getSystemProperties().getProperty("java.vm.vendor"));
		assertFalse(info.isSapJvm());
		assertFalse(info.isProfilingServerAvailable());
	}

	/** An Eclipse process whose error stream monitor holds the given text. */
	private static IProcess process(String err) {
		// The chain is process, then streams proxy, then error stream monitor, then contents;
		// these are the only calls answered.
		IStreamMonitor monitor = proxy(IStreamMonitor.class, "getContents", err);
		IStreamsProxy streams = proxy(IStreamsProxy.class, "getErrorStreamMonitor", monitor);
		return proxy(IProcess.class, "getStreamsProxy", streams);
	}

	/**
	 * Every other call throws UnsupportedOperationException with the method name, so an unexpected
	 * use by the code under test fails loudly instead of receiving null.
	 */
	private static <T> T proxy(Class<T> type, String method, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals(method)) {
				return answer;
			}
			throw new UnsupportedOperationException(m.getName());
		}));
	}
}
