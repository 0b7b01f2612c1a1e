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
 */
public class HprofDumpWriterTest {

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
		writer.writeInt32(3);
		writer.finalizePacket();
		writeData(writer, "JAVA PROFILE");
		writer.startPacket((short) 671); // seek
		writer.writeInt64(0L);
		writer.finalizePacket();
		writeData(writer, "HP");
		writer.startPacket((short) 669); // end
		writer.writeInt64(2000L);
		writer.writeInt64(2000L);
		writer.writeInt64(12L);
		writer.writeInt64(0L);
		writer.writeInt64(5L);
		writer.finalizePacket();
		writer.close();

		String prefix = new File(tmp.getRoot(), "out").getPath();
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			HprofDumpWriter.main(new String[] { "--prefix=" + prefix, prf.getPath() });
		} finally {
			System.setOut(before);
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.contains("Creating heap dump '" + prefix + "-3.hprof' ... size 12"));
		assertTrue(report, report.contains("contains 5 objects"));
		assertEquals("HPVA PROFILE",
				new String(Files.readAllBytes(new File(prefix + "-3.hprof").toPath()), StandardCharsets.US_ASCII));
	}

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
