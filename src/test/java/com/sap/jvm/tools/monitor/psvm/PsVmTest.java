package com.sap.jvm.tools.monitor.psvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
			PsVm.main(new String[] { "-p", Integer.toString(jvm.pid()), "-o", "pid,cmd,jargs,vmargs", "--sort=pid" });
			System.out.flush();
			String listing = out.toString();
			assertTrue(listing, listing.matches("(?s).*PID +VMARGS +CMD +JARGS.*"));
			assertTrue(listing, listing.matches("(?s).*\\n" + jvm.pid() + " +-Xmx16m -XX:TieredStopAtLevel=1 +"
					+ TestJvm.class.getName() + " +" + TestJvm.class.getName() + " ready\\s*"));
		} finally {
			System.setOut(stdout);
		}
	}

	/**
	 * The VM Explorer's reading of a plain JVM's board: running, no debugger, no profiling session, no error alerts;
	 * the board that the manager keeps shows the JVM's new values after each update.
	 */
	@Test(timeout = 60000)
	public void vmExplorerReadsALiveBoard() throws Exception {
		try (TestJvm jvm = new TestJvm()) {
			BoardManager manager = BoardManager.createForLocal(true);
			manager.refresh();
			Board board = null;
			for (Board b : manager) {
				board = b.getPid() == jvm.pid() ? b : board;
			}
			assertNotNull(board);
			for (String name : new String[] { "DEBUGGING_MODE", "DEBUGGING_CLIENT", "NUM_PROFILING_SESSIONS", "JVM_NAME", "NUM_ERROR_OCCURED" }) {
				assertNotNull(name, board.get(name));
			}
			BoardAccessor vm = new BoardAccessor(board, manager);
			assertEquals("running", vm.getDebuggingModeAsString());
			assertEquals(0, vm.isProfiling());
			assertEquals(0, vm.getErrorAlertsCount());
			long elapsed = vm.getElapsedTime();
			Thread.sleep(100);
			manager.refresh();
			manager.updateBoards();
			assertTrue(vm.getElapsedTime() > elapsed);
		}
	}
}
