/*
 * Copies the bytes decoded by a ProfilingInputStream over the input file into the output file,
 * preceded by a single byte of value 2. main moves them in 64 KiB chunks, and readFully keeps
 * reading until a chunk is full or the stream yields nothing, so a short read from the decoder
 * does not end the copy early.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.impl.util.ProfilingFileInputStream;
import com.sap.jvm.profiling.impl.util.ProfilingInputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnpackPrf {

	/**
	 * Main method
	 * 
	 * @param args the command line arguments
	 * @throws Exception if an exception occurs
	 */
	public static void main(String[] args) throws Exception {
		if(args.length != 2) {
			System.out.println("Unpacks the fiven prf file. The result file is not a valid profiling file.");
			System.out.println("Syntax: UnpackPrf <input> <output> ");
			System.exit(1);
		}
		ProfilingInputStream pis = new ProfilingInputStream(new ProfilingFileInputStream(args[0]));
		FileOutputStream fos = new FileOutputStream(args[1]);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		byte[] data = new byte[64*1024];
		int read = 0;
		bos.write(2);
		while((read = readFully(pis, data, data.length)) > 0) {
			bos.write(data, 0, read);
		}
		bos.close();
	}
	
	private static int readFully(InputStream is, byte[] buffer, int len) throws IOException {
		int offset = 0;
		int toRead = len;
		while(toRead > 0) {
			int read = is.read(buffer, offset, toRead);
			// A result of 0 or -1 ends this chunk; offset then counts only the bytes stored, which
			// is 0 at end of stream and stops the copy loop in main.
			if(read <= 0) {
				return offset;
			}
			toRead -= read;
			offset += read;
		}
		return offset;
	}

}
