package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a resource writer for an output stream.
 * 
 */
public class OutputStreamResourceWriter extends AbstractResourceWriter {

	private final OutputStream os;
	
	/** All written data */
	private long written;

	/**
	 * Initialize this resource writer.
	 * 
	 * @param os The output stream to write to.
	 * @param session The session to work on.
	 */
	public OutputStreamResourceWriter(OutputStream os, ProfilingSession session) {
		super(session);
		this.os = os;
	}
	
	@Override
	public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
		os.write(bytes,offset,length);
		// Counted only after the stream write returns, so a failed write is not added. The total
		// covers everything written over the writer's life, including length prefixes.
		this.written+=length;
	}

	/**
	 * @return The number of written bytes.
	 */
	public long written() {
		return this.written;
	}

	/**
	 * Closes the underlying stream.
	 * @throws IOException If closing the stream fails.
	 */
	public void close() throws IOException {
		// Closing the writer also closes the stream it was given.
		os.close();
	}


}
