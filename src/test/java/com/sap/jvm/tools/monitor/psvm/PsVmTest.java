package com.sap.jvm.tools.monitor.psvm;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.inspector.TestJvm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** psvm lists a JVM that the test started, with the columns asked for. */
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
}
