package com.sap.jvm.profiling;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.tools.internal.BinaryPacketDumper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profiling file written by SimpleProfilingWriter (header, then deflated class, method and
 * sample packets) is read back packet by packet by the tree's packet dumper.
 */
public class SimpleProfilingWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenPacketsAreReadBack() throws Exception {
		File prf = tmp.newFile("test.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		writer.ensureMethod("a.b.Klass", "run", "()V", null, false);
		writer.startPacket((short) 0x01FD);
		writer.writeMethod("a.b.Klass", "run", "()V");
		writer.finalizePacket();
		writer.close();

		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BinaryPacketDumper.main(new String[] { prf.getPath(), new File(tmp.getRoot(), "dump.prf").getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		// java.lang.Object and a.b.Klass
		assertTrue(report, report.contains("Found and dumped 2 packets of type 400"));
		assertTrue(report, report.contains("Found and dumped 1 packets of type 408"));
		assertTrue(report, report.contains("Found and dumped 1 packets of type 509"));
	}
}
