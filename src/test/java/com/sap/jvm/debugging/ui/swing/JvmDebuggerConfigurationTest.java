/*
 * Builds a SwingDebugger from its managers and gives four of them the debugger as context. It then
 * checks that importProperties merges an imported host list into the debugger's own and that
 * exportProperties writes the merged list to a file. Hosts are kept as a count under hosts plus
 * entries host_0, host_1 and so on.
 */
package com.sap.jvm.debugging.ui.swing;

import static org.junit.Assert.assertEquals;

import com.sap.jvm.debugging.ui.swing.source.SourceCodeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JvmDebugger's "Import Configuration" and "Export Configuration": its SwingDebugger, wired to the
 * managers as JvmDebugger.start wires it, merges the hosts of an imported file into the ones it
 * holds (through RunningJvmDialog) and writes the result out.
 */
public class JvmDebuggerConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importMergesHostsAndExportWritesThem() throws Exception {
		// Headless mode is set before the managers and debugger are created, so AWT initializes
		// without a display.
		System.setProperty("java.awt.headless", "true");
		ThreadManager threads = new ThreadManager();
		LocalsManager locals = new LocalsManager();
		BreakpointManager breakpoints = new BreakpointManager();
		ExpressionManager expressions = new ExpressionManager();
		// Both callbacks do nothing; the source manager is also given the breakpoint manager.
		SourceCodeManager sources = new SourceCodeManager(() -> { }, () -> { }, breakpoints);
		JvmDebugger.SwingDebugger debugger = new JvmDebugger.SwingDebugger(threads, locals, breakpoints, expressions, sources);
		// Contexts can only be set after the debugger exists, because its constructor takes the
		// managers.
		threads.setContext(debugger);
		breakpoints.setContext(debugger);
		sources.setContext(debugger);
		locals.setContext(debugger);

		// The held list: count 1, with host_0 set to alpha:1099.
		debugger.getProperties().setProperty("hosts", "1");
		debugger.getProperties().setProperty("host_0", "alpha:1099");
		Properties imported = new Properties();
		imported.setProperty("hosts", "1");
		imported.setProperty("host_0", "beta:1099");
		File in = tmp.newFile("in.properties");
		try (OutputStream os = new FileOutputStream(in)) {
			// Written with Properties.store, so the file uses the same key format that import
			// reads.
			imported.store(os, null);
		}

		debugger.importProperties(in);
		File out = tmp.newFile("out.properties");
		debugger.exportProperties(out);

		Properties exported = new Properties();
		try (InputStream is = new FileInputStream(out)) {
			exported.load(is);
		}
		// After the merge, alpha keeps index 0 and the imported beta is appended as host_1,
		// raising the count from 1 to 2.
		assertEquals("2", exported.getProperty("hosts"));
		assertEquals("alpha:1099", exported.getProperty("host_0"));
		assertEquals("beta:1099", exported.getProperty("host_1"));
	}
}
