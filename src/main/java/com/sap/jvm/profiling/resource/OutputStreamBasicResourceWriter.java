package com.sap.jvm.profiling.resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A basic resource writer writing to a single stream.
 * 
 */
public class OutputStreamBasicResourceWriter extends AbstractBasicResourceWriter {

	private final OutputStream os;
	
	/**
	 * Initialize this basic resource writer.
	 * 
	 * @param os The output stream to write to.
	 */
	public OutputStreamBasicResourceWriter(OutputStream os) {
		this.os = os;
	}
	
	@Override
	public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
		// Bytes go straight to the stream; this class does no buffering and no counting.
		os.write(bytes,offset,length);
	}

}
