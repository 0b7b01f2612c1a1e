package com.sap.jvm.profiling.tools.internal;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.profiling.SimpleProfilingWriter;

/**
 * BoardTest on two boards that differ in bytes 0, 1, 2 and 303: the XOR diff holds the three
 * adjacent changes with no gap between them, then the gap of 300 in the two-byte form that the
 * board diff packets use.
 */
public class BoardTestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheDiffOfAdjacentAndDistantChanges() throws Exception {
		byte[] diff = { 1, 2, 3, 0, 0, 0x01, 0x2C, 4 };
		File prf = tmp.newFile("boards.prf");
		SimpleProfilingWriter writer = new SimpleProfilingWriter(new FileOutputStream(prf), 1, 8, 0, false);
		writer.startPacket((short) 761);
		writer.writeInt64(0);
		writer.writeInt32(400);
		writer.writeBytes(new byte[400]);
		writer.finalizePacket();
		writer.startPacket((short) 763);
		writer.writeInt64(100000);
		writer.writeBytes(diff);
		writer.finalizePacket();
		writer.close();
		File changed = new File(tmp.getRoot(), "changed");
		File xor = new File(tmp.getRoot(), "xor");

		BoardTest.main(new String[] { prf.getPath(), new File(tmp.getRoot(), "boards").getPath(), changed.getPath(),
				xor.getPath() });

		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(changed.toPath()));
		assertArrayEquals(diff, Files.readAllBytes(xor.toPath()));
	}
}
