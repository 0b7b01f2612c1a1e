package com.sap.jvm.tools.monitor.jvmmon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;

import org.junit.Test;

/** jvmmon2's list of the local VMs (its console and GUI read it) holds a JVM that the test started. */
public class HostConnectionTest {

	@Test(timeout = 60000)
	public void listsAStartedJvm() throws Exception {
		try (TestJvm jvm = new TestJvm()) {
			MonitoredVm vm = null;
			for (MonitoredVm candidate : new HostConnection(null, -1).getVms()) {
				vm = candidate.getBoard().getPid() == jvm.pid() ? candidate : vm;
			}
			assertNotNull(vm);
			BoardWrapper board = vm.getBoard();
			assertEquals(TestJvm.class.getName(), board.getMainClass());
			assertEquals(TestJvm.class.getName() + " ready", board.getJavaArgumentLine());
			assertEquals("-Xmx16m", board.getVmArguments()[0]);
			assertEquals(System.getProperty("user.dir"), board.getWorkingDirectory());
			assertEquals(System.getProperty("java.vm.version"), board.getVmVersion());
		}
	}
}
