/*
 * Writes an allocation trace with SimpleProfilingWriter into memory, splices a system info packet
 * in front of its packets, and runs DisplayCalledMethodTree in a child JVM whose working directory
 * is the temporary folder. The same command runs twice: the first run builds the tree from the
 * profiling file, and the second finds the session saved by the first in that folder. Both runs
 * must end on their own with exit code 0 and print the same tree.
 */
package com.sap.jvm.profiling.tools.internal.alloctrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.SimpleProfilingWriter.SimpleStackFrame;

/**
 * DisplayCalledMethodTree -line-nrs on a profiling file with one allocation trace (enable
 * response, one allocation in run called from main, three in main, disable response): the file
 * controller makes one allocation snapshot whose called-method tree is printed, main with 3 own
 * and 4 total objects, run below it with 1, then the line-number sub nodes; the program ends.
 * It keeps its session files in the current folder, so it runs in its own process inside the
 * temporary folder; a second run there reads the saved tree back and prints the same.
 */
public class DisplayCalledMethodTreeTest {

	/**
	 * The folder is the child JVM's working directory, so the session files the tool saves are
	 * removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void printsCalledMethodTree() throws Exception {
		// The writer goes to memory because its bytes are reworked by writeWithSystemInfo before
		// they reach the file.
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// format 1.3: the boot loader packet the writer starts with has no creation time (1.4 on)
		SimpleProfilingWriter writer = new SimpleProfilingWriter(raw, 1, 3, 0, false);
		// Instances of this class count 24 bytes in the expected tree, so 1 object is 24 bytes and
		// 3 are 72.
		long klass = writer.ensureClass("a.b.Item", "Item.java");
		int stack1 = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Main", "run", "()V", (short) 7, null, false),
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 9, null, false) });
		int stack2 = writer.writeStackTrace(new SimpleStackFrame[] {
				new SimpleStackFrame("a.b.Main", "main", "([Ljava/lang/String;)V", (short) 11, null, false) });
		// The trace lies between this enable response and the disable response below, which marks
		// where the allocation snapshot starts and ends.
		writer.startPacket((short) 1013); // enable allocation trace response
		writer.writeInt64(1L);
		writer.writeInt64(10L);
		writer.writeBoolean(true);
		writer.writeInt32(64);
		writer.writeBoolean(true);
		writer.writeBoolean(false);
		writer.writeBoolean(false);
		writer.writeUTF(""); // class filter
		writer.writeUTF(""); // thread filter
		for (int i = 0; i < 6; i++) {
			writer.writeBoolean(false);
		}
		writer.finalizePacket();
		writer.startPacket((short) 514); // one allocation
		writer.writeInt32(stack1);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeInt8(0);
		writer.finalizePacket();
		// Three allocations on stack2, so main owns 3 objects and, with run's 1, has 4 in total.
		writer.startPacket((short) 527); // three allocations
		writer.writeInt32(stack2);
		writer.writeInt64(klass);
		writer.writeUint16(1);
		writer.writeUint16(3);
		writer.writeInt8(0);
		writer.finalizePacket();
		writer.startPacket((short) 1014); // disable allocation trace response
		writer.writeInt64(2L);
		writer.writeInt64(20L);
		writer.writeBoolean(true);
		writer.finalizePacket();
		writer.close();
		// Only the spliced bytes go to the file; the raw buffer is never written as it is.
		File prf = new File(tmp.getRoot(), "alloc.prf");
		writeWithSystemInfo(raw.toByteArray(), prf);

		// Uses the java binary of the JVM running the test, with the same class path, so the child
		// sees the same classes.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File output = new File(tmp.getRoot(), "output.txt");
		for (int run = 1; run <= 2; run++) {
			// The relative file name resolves inside the working directory. Errors are merged into
			// output.txt, which each run overwrites.
			Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
					DisplayCalledMethodTree.class.getName(), prf.getName(), "-line-nrs")
					.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(output).start();
			// If the child hangs, it is killed and waited for, so the output is complete and the
			// folder can be deleted.
			boolean ended = process.waitFor(30, TimeUnit.SECONDS);
			if (!ended) {
				process.destroyForcibly().waitFor();
			}
			String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
			// The end check comes before the exit code, so a hang reports the captured text and
			// not just a wrong code.
			assertTrue("run " + run + " did not end: " + text, ended);
			// The expected sizes follow from 24 bytes each: main's own 3 are 72 and its total of 4
			// is 96, and run's 1 is 24 for both.
			assertEquals(text, 0, process.exitValue());
			// key, then self and total heap objects and bytes; stack values on the next line
			assertTrue(text, text.startsWith("Snapshot Nr. 0\n"
					+ " a.b.Main.main(java.lang.String[])void 3 72 4 96\n 0 0 0 0\n"
					+ "  a.b.Main.run()void 1 24 1 24\n 0 0 0 0\n"));
			// with line numbers the sub nodes follow
			assertTrue(text, text.contains(" a.b.Main.main(java.lang.String[])void:11 3 72 3 72\n"));
		}
	}

	/**
	 * Puts a system info packet (407, format 1.2) in front of the writer's packets: the reader
	 * takes it only as the first packet, and SimpleProfilingWriter starts with the boot loader.
	 */
	private static void writeWithSystemInfo(byte[] written, File prf) throws Exception {
		// These first 13 bytes are copied unchanged; everything after them is a deflate stream in
		// the writer's output.
		int headerLength = 13; // lead byte, magic, four version chars
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(info);
		data.writeShort(1); // major
		data.writeShort(2); // minor
		data.writeShort(0); // instance number
		data.writeInt(0); // vm index
		data.writeInt(0); // vm unique id
		data.writeLong(0L); // heap size
		data.writeLong(0L); // committed heap size
		for (int i = 0; i < 5; i++) {
			data.writeLong(0L); // time, time stamp, user, system and process time
		}
		for (String s : new String[] { "host", "user", "client", "instance" }) {
			data.writeUTF(s);
		}
		for (int i = 0; i < 3; i++) {
			data.writeInt(15); // max young, old and perm gen age
		}
		data.close();
		// The payload is 6 + 8 + 16 + 40 bytes of numbers, 30 bytes of strings (each a 2-byte
		// length plus its characters) and 12 bytes of ages, 112 in all.
		byte[] payload = info.toByteArray();
		try (FileOutputStream out = new FileOutputStream(prf)) {
			out.write(written, 0, headerLength);
			// Starts a new compressed stream after the copied header, so the 407 packet and the
			// writer's packets form one stream.
			DeflaterOutputStream packets = new DeflaterOutputStream(out);
			DataOutputStream frame = new DataOutputStream(packets);
			frame.writeShort(407);
			// The length counts the 4-byte id-and-length header as well, so here it is 112 + 4 =
			// 116.
			frame.writeShort(payload.length + 4);
			frame.write(payload);
			// The writer's packets are inflated from the memory copy and compressed again behind
			// the 407 packet, so it is the first packet the reader sees.
			try (InputStream rest = new InflaterInputStream(
					new ByteArrayInputStream(written, headerLength, written.length - headerLength))) {
				rest.transferTo(frame);
			}
			// Closing the frame finishes the deflate stream; without it the tail of the packets
			// would be lost.
			frame.close();
		}
	}
}
