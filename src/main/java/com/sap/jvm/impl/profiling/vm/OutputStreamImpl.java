package com.sap.jvm.impl.profiling.vm;

import com.sap.jvm.extension.java.base.ProfilingControl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of the OutputStream interface for profiling.
 * Commands to the profiler are written via this class.
 */
public class OutputStreamImpl extends OutputStream {
	/** the default mapping buffer size */
	private final static int MAPPING_BUFFER_SIZE = 5 * 1024 * 1024;
	/** the default event buffer size */
	private final static int EVENT_BUFFER_SIZE = 5 * 1024 * 1024;
	/** the initial command buffer size */
	private final static int COMMAND_BUFFER_SIZE = 10 * 1024;

	/** the profiling control object used for communicating with the VM*/
	private ProfilingControl profilingControl;
	/** the command buffer */
	private byte[] data;
	/** the current offset within the command buffer */
	private int offset;

	/**
	 * constructor
	 *
	 * @param filePrefix  the prefix of the profiling files
	 */
	OutputStreamImpl(String filePrefix) {
		// Each stream opens its own ProfilingControl with 5 MiB mapping and event buffers; the
		// command buffer below is separate and lives on the Java heap.
		this.profilingControl = new ProfilingControl(filePrefix, MAPPING_BUFFER_SIZE, EVENT_BUFFER_SIZE);
		this.data = new byte[COMMAND_BUFFER_SIZE];
		this.offset = 0;
	}

	/**
	 * Writes the given byte to the command buffer.
	 * The command buffer will grow if necessary
	 *
	 */
	@Override
	public void write(int b) {
		// Grows by doubling and keeps the bytes already written, so a partly written command
		// survives: 10 KiB, then 20 KiB, then 40 KiB.
		if (this.offset >= this.data.length) {
			byte[] oldData = this.data;
			this.data = new byte[2 * this.data.length];
			System.arraycopy(oldData, 0, this.data, 0, oldData.length);
		}
		// Only the low 8 bits of b are stored, as the OutputStream contract requires.
		this.data[this.offset++] = (byte) b;
	}

	/**
	 * Sends the command contained in the command buffer.
	 * After this method is called, the data previously written to the buffer
	 * is no longer in the buffer but will nevertheless be sent to the profiler.
	 * However, there is no guarantee that the given data arrives at the profiler.
	 *
	 * @throws IOException  if the profiling run has been stopped by another thread.
	 */
	@Override
	public synchronized void flush() throws IOException {
		// A run stopped elsewhere surfaces as IOException, and the buffered bytes are kept because
		// offset is reset only after a send.
		if (!this.profilingControl.isValid()) {
			throw new IOException("Profiling run has been deleted meanwhile.");
		}
		// delegate to ProfilingControl.sendCommand()
		this.profilingControl.sendCommand(this.data, 0, this.offset);
		// reset buffer offset
		this.offset = 0;
	}

	/**
	 * Ends the profiling run, closes the profiling control object and invalidates this object.
	 */
	@Override
	public synchronized void close() {
		// The null check makes a second close a no-op; after close, the control and the buffer are
		// gone.
		if (this.profilingControl != null) {
			this.profilingControl.stop();
			this.profilingControl = null;
			this.data = null;
		}
	}
}
