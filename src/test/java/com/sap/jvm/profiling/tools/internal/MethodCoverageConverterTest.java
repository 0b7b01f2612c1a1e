/*
 * Writes a profiling file that registers one method and holds one coverage packet (509) for it,
 * runs MethodCoverageConverter.main with -i and -n, and compares the whole output with one
 * expected line.
 */
package com.sap.jvm.profiling.tools.internal;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;

/**
 * MethodCoverageConverter -i -n on a profiling file with one method coverage event (packet 509):
 * the method, then its class loader's id and name.
 */
public class MethodCoverageConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsMethodWithLoaderIdAndName() throws Exception {
		File prf = tmp.newFile("coverage.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		// The method must be registered before packet 509 refers to it with writeMethod.
		writer.ensureMethod("a.b.Main", "run", "(I)V", "Main.java", false);
		writer.startPacket((short) 509);
		writer.writeMethod("a.b.Main", "run", "(I)V");
		writer.finalizePacket();
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MethodCoverageConverter.main(new String[] { "-i", "-n", prf.getPath() });
		} finally {
			System.setOut(before);
		}
		// The signature (I)V is printed as run(int), and loader id 0 with the name <bootstrap> is
		// the loader the writer gives the class. assertEquals means nothing else may be printed.
		assertEquals("a.b.Main:run(int):0:<bootstrap>" + System.lineSeparator(), out.toString("UTF-8"));
	}
}
