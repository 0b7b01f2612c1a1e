/*
 * Writes a file whose first byte is 2, followed by a deflate stream of 100000 patterned bytes,
 * runs UnpackPrf.main on it and expects the output file to be that same first byte followed by the
 * inflated bytes.
 */
package com.sap.jvm.profiling.tools.internal;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnpackPrfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksPlainEncodedFile() throws Exception {
		byte[] payload = new byte[100000];
		for (int i = 0; i < payload.length; i++) {
			// i * 31 % 251 gives bytes in 0..250 that vary across the whole array, so the inflate
			// has real data to restore.
			payload[i] = (byte) (i * 31 % 251);
		}
		File in = tmp.newFile("in.prf");
		try (FileOutputStream fos = new FileOutputStream(in)) {
			fos.write(2); // plain file encoding
			// Closing the DeflaterOutputStream finishes the compressed stream; without it the last
			// block would be missing.
			try (DeflaterOutputStream dos = new DeflaterOutputStream(fos)) {
				dos.write(payload);
			}
		}
		File out = new File(tmp.getRoot(), "out.bin");

		UnpackPrf.main(new String[] { in.getPath(), out.getPath() });

		// The expected bytes are the lead byte 2 kept as-is, then the full payload.
		byte[] expected = new byte[payload.length + 1];
		expected[0] = 2;
		System.arraycopy(payload, 0, expected, 1, payload.length);
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}
}
