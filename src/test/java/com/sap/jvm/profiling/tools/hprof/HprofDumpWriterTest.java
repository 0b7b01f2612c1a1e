/*
 * Builds profiling files with SimpleProfilingWriter that carry heap dumps as packet sequences,
 * then runs HprofDumpWriter.main and checks its printed lines and the .hprof files it writes. A
 * dump is a start packet (668), data packets (670) that may be preceded by a seek packet (671),
 * and an end packet (669). The last int of the start packet becomes the number in the output name,
 * and the end packet supplies the size and object count that are printed. run() captures
 * everything main prints, so each option set can be checked as text.
 */
package com.sap.jvm.profiling.tools.hprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;

/**
 * extracthprof on a profiling file holding one embedded heap dump (start, write, seek back to 0,
 * write, end): the dump is written to &lt;prefix&gt;-&lt;index&gt;.hprof with the seek applied.
 * On a file of three dumps, --first and --last pick the dumps from either end.
 */
public class HprofDumpWriterTest {

	/**
	 * The dumps and their extracted .hprof files all live here and are removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsEmbeddedDump() throws Exception {
		File prf = tmp.newFile("heap.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		writer.startPacket((short) 668); // start
		writer.writeInt64(1000L);
		writer.writeInt64(1000L);
		writer.writeUTF("dump"); // name: 16-bit length, then the bytes
		writer.writeBoolean(false);
		writer.writeBoolean(false);
		writer.writeBoolean(false);
		writer.writeBoolean(false);
		// This 3 becomes the number in the output name, so the file is prefix-3.hprof.
		writer.writeInt32(3);
		writer.finalizePacket();
		// "JAVA PROFILE" is 12 bytes written from position 0; the seek back to 0 makes the later
		// "HP" overwrite the first two, giving "HPVA PROFILE".
		writeData(writer, "JAVA PROFILE");
		writer.startPacket((short) 671); // seek
		writer.writeInt64(0L);
		writer.finalizePacket();
		writeData(writer, "HP");
		writer.startPacket((short) 669); // end
		writer.writeInt64(2000L);
		writer.writeInt64(2000L);
		// 12 is the size and 5 the object count that the report prints; the 1000 difference
		// between the start and end time values is printed as "took 1.0 s" in the second test.
		writer.writeInt64(12L);
		writer.writeInt64(0L);
		writer.writeInt64(5L);
		writer.finalizePacket();
		writer.close();

		// With the prefix under the temporary root, the output lands in the test folder and not in
		// the working directory.
		String prefix = new File(tmp.getRoot(), "out").getPath();
		String report = run("--prefix=" + prefix, prf.getPath());
		assertTrue(report, report.contains("Creating heap dump '" + prefix + "-3.hprof' ... size 12"));
		assertTrue(report, report.contains("contains 5 objects"));
		assertEquals("HPVA PROFILE",
				new String(Files.readAllBytes(new File(prefix + "-3.hprof").toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void firstAndLastPickDumps() throws Exception {
		File prf = tmp.newFile("three.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		for (int index = 0; index < 3; index++) {
			writer.startPacket((short) 668);
			writer.writeInt64(1000L);
			writer.writeInt64(1000L);
			writer.writeUTF("dump");
			for (int i = 0; i < 4; i++) {
				writer.writeBoolean(false);
			}
			// The indices 0, 1 and 2 name the outputs -0, -1 and -2, which the option checks rely
			// on.
			writer.writeInt32(index);
			writer.finalizePacket();
			writeData(writer, "D" + index);
			writer.startPacket((short) 669);
			// The size 2 matches the two-byte data "D0", "D1" or "D2", and the last value is the
			// object count of 1.
			for (long value : new long[] { 2000L, 2000L, 2L, 0L, 1L }) {
				writer.writeInt64(value);
			}
			writer.finalizePacket();
		}
		writer.close();

		String prefix = new File(tmp.getRoot(), "d").getPath();
		// assertEquals with "\n" pins the whole output: --first=1 keeps only dump 0, and the tool
		// ends its lines with "\n" whatever the platform.
		assertEquals("Creating heap dump '" + prefix + "-0.hprof' ... size 2 took 1.0 s, contains 1 objects\n",
				run("--first=1", "--prefix=" + prefix, prf.getPath()));
		// --last=2 keeps dumps 1 and 2. The last run has no prefix, so its line shows the default
		// name, begins with "Found" and lists only dump 1, the one among both the first two and
		// the last two.
		String report = run("--last=2", "--display", "--prefix=" + prefix, prf.getPath());
		assertTrue(report, !report.contains("-0.hprof") && report.contains("-1.hprof") && report.contains("-2.hprof"));
		// both: the dumps that are among the first two and the last two
		assertEquals("Found heap dump 'sapjvm-hprof-1.hprof' ... size 2 took 1.0 s, contains 1 objects\n",
				run("--first=2", "--last=2", "-d", prf.getPath()));
	}

	/**
	 * Restores System.out in finally, so a failing main does not leave output captured for the
	 * next test.
	 */
	private static String run(String... args) throws Exception {
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			HprofDumpWriter.main(args);
		} finally {
			System.setOut(before);
		}
		return out.toString("UTF-8");
	}

	/**
	 * A data packet carries the length as a 64-bit value, a 64-bit zero, the length again as a
	 * 32-bit count, then the ASCII bytes.
	 */
	private static void writeData(SimpleProfilingWriter writer, String data) throws Exception {
		byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
		writer.startPacket((short) 670);
		writer.writeInt64(bytes.length);
		writer.writeInt64(0L);
		writer.writeInt32(bytes.length);
		writer.writeBytes(bytes);
		writer.finalizePacket();
	}
}
