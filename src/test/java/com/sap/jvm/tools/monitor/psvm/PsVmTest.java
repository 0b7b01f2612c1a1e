/*
 * Starts TestJvm children and reads them in two ways. psvm's main runs with a pid filter and a
 * column list, and its captured listing is matched with regular expressions. A local BoardManager
 * supplies the board of a SerialGC child, read through BoardAccessor and BoardInfoTools, and that
 * of a second child whose JDWP socket agent listens on a probed port.
 */
package com.sap.jvm.tools.monitor.psvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.text.MessageFormat;

import org.junit.Test;

/**
 * psvm lists a JVM that the test started, with the columns asked for; the VM Explorer reads the
 * boards of the same local board manager.
 */
public class PsVmTest {

	@Test(timeout = 60000)
	public void listsAStartedJvm() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		try (TestJvm jvm = new TestJvm()) {
			System.setOut(new PrintStream(out, true));
			// Columns are asked for as pid,cmd,jargs,vmargs, yet the header matched below is PID
			// VMARGS CMD JARGS, so the printed order does not follow the -o order.
			PsVm.main(new String[] { "-p", Integer.toString(jvm.pid()), "-o", "pid,cmd,jargs,vmargs", "--sort=pid" });
			System.out.flush();
			String listing = out.toString();
			assertTrue(listing, listing.matches("(?s).*PID +VMARGS +CMD +JARGS.*"));
			// The child's row must end the listing: pid, VM arguments, main class as the command,
			// then the Java argument line ending in 'ready'.
			assertTrue(listing, listing.matches("(?s).*\\n" + jvm.pid() + " +-Xmx16m -XX:TieredStopAtLevel=1 +"
					+ TestJvm.class.getName() + " +" + TestJvm.class.getName() + " ready\\s*"));
		} finally {
			System.setOut(stdout);
		}
	}

	/**
	 * The VM Explorer's reading of a plain JVM's board: running, no debugger, no profiling session, no error alerts,
	 * its class path, and what its System, Performance, GC Info and JIT Info tabs read (its environment, load average,
	 * threads, GC type, compiler threads); the board that the manager keeps shows the JVM's new values after each
	 * update. A JVM whose JDWP agent listens on a socket shows its port.
	 */
	@Test(timeout = 60000)
	public void vmExplorerReadsALiveBoard() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		try (TestJvm jvm = new TestJvm("-XX:+UseSerialGC"); TestJvm debuggee = new TestJvm(
				"-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,quiet=y,address=127.0.0.1:" + port)) {
			BoardManager manager = BoardManager.createForLocal(true);
			// refresh runs before the iteration so that the manager holds the boards of the
			// children just started.
			manager.refresh();
			Board board = null;
			for (Board b : manager) {
				// Keeps the last board with the SerialGC child's pid; the debuggee's board is
				// checked in the same pass.
				board = b.getPid() == jvm.pid() ? b : board;
				if (b.getPid() == debuggee.pid()) {
					assertEquals(MessageFormat.format("Debugging enabled globally on port {0} and no client connected", port),
							BoardInfoTools.getDebuggingInfo(new BoardAccessor(b, manager)));
				}
			}
			assertNotNull(board);
			for (String name : new String[] { "DEBUGGING_MODE", "DEBUGGING_CLIENT", "NUM_PROFILING_SESSIONS", "JVM_NAME", "NUM_ERROR_OCCURED" }) {
				assertNotNull(name, board.get(name));
			}
			BoardAccessor vm = new BoardAccessor(board, manager);
			assertEquals(new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
					vm.getAttrStrValue("JAVA_CLASS_PATH"));
			assertEquals("running", vm.getDebuggingModeAsString());
			assertEquals(0, vm.isProfiling());
			assertEquals(0, vm.getErrorAlertsCount());
			assertEquals(System.getenv("PATH"), vm.getAttrStrValue("ENVIRONMENT_PATH", null));
			assertEquals(3, vm.getDoubleArrayValues("LOAD_AVERAGE").length);
			assertTrue(vm.getAttrIntValue("NUM_JAVA_THREADS", -1) > 0);
			// GC_TYPE holds a GcType ordinal, so -XX:+UseSerialGC must read as
			// SERIAL_GC.ordinal().
			assertEquals(GcType.SERIAL_GC.ordinal(), vm.getAttrIntValue("GC_TYPE", -1));
			assertEquals("true", vm.getAttrStrValue("JIT_TIERED_COMPILATION", null));
			assertTrue(vm.getAttrIntValue("JIT_NUM_THREADS", -1) > 0);
			// After the 100 ms sleep, refresh and updateBoards run before the elapsed time is read
			// again. The same accessor must then return a larger value, so it reads the board the
			// manager updates.
			long elapsed = vm.getElapsedTime();
			Thread.sleep(100);
			manager.refresh();
			manager.updateBoards();
			assertTrue(vm.getElapsedTime() > elapsed);
		}
	}
}
