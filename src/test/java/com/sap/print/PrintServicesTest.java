/*
 * The first test starts PrintServices in a child JVM built from the running JDK's java launcher
 * and the current class path, with stderr merged into stdout. It requires exit status 0, no
 * "Exception" in the output, and some output. The second test calls the private static
 * preProcessArguments by reflection and inspects the argument list it returns.
 */
package com.sap.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/**
 * printdiag -f -v -sys as README starts it on JDK 17 (with the --add-opens it needs): tracing is
 * switched on where the JDK lets it be set, and the printing system is printed.
 */
public class PrintServicesTest {

	@Test
	public void verboseRunsOnThisJdk() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Headless mode lets the child run without a display.
		Process process = new ProcessBuilder(java, "-Djava.awt.headless=true",
				"--add-opens", "java.desktop/sun.print=ALL-UNNAMED", "--add-opens", "java.desktop/javax.print=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), PrintServices.class.getName(), "-f", "-v", "-sys")
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child can never block on a full output pipe
		// while the test waits for it to exit.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the assertion message, so a failure shows what the child printed.
		assertEquals(output, 0, process.waitFor());
		assertFalse(output, output.contains("Exception"));
		assertFalse(output, output.trim().isEmpty());
	}

	/** printdiag -nLaser1 -d: the named service adds the test print, and no complete report replaces it. */
	@Test
	public void namedServiceWithAnotherOptionKeepsTheTestPrint() throws Exception {
		Method preProcess = PrintServices.class.getDeclaredMethod("preProcessArguments", String[].class, PrintStream.class);
		preProcess.setAccessible(true);
		// The receiver is null because the method is static; System.out is passed as the stream
		// argument.
		List<?> argList = (List<?>) preProcess.invoke(null, new String[] { "-nLaser1", "-d" }, System.out);
		assertTrue(argList.toString(), argList.contains("-p"));
		assertFalse(argList.toString(), argList.contains("-all"));
	}
}
