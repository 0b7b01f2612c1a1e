/*
 * Collects written bytes in a growable command buffer and, on each flush, hands everything after a
 * fixed-size header to a ProfilingControl as one command, then starts filling from zero again. The
 * ProfilingControl is created with fixed mapping and event buffer sizes. Closing stops it once and
 * drops the buffer; later calls to close do nothing.
 */
package com.sap.jvm.impl.monitor.profiling;

import com.sap.jvm.impl.profiling.ProfilingControl;

import java.io.OutputStream;

public class OutputStreamImpl extends OutputStream {
	
	private static final int MAPPING_BUFFER_SIZE = 5 * 1024 * 1024;
	private static final int EVENT_BUFFER_SIZE   = 5 * 1024 * 1024;
	private static final int COMMAND_BUFFER_SIZE    =    10 * 1024;
	private static final int JDWP_HEADER_SIZE = 11;
	
	private ProfilingControl profilingControl;
	private byte[] data;
	private int offset;
	
	OutputStreamImpl(String filePrefix) {
		this.profilingControl = new ProfilingControl(filePrefix, MAPPING_BUFFER_SIZE, EVENT_BUFFER_SIZE);
		this.data = new byte[COMMAND_BUFFER_SIZE];
		this.offset = 0;
	}

	@Override
	public void write(int b) {
		// When full, capacity doubles and the bytes written so far are copied, e.g. 10240 bytes
		// become 20480.
		if(this.offset >= this.data.length) {
			byte[] oldData = this.data;
			this.data = new byte[2 * this.data.length];
			System.arraycopy(oldData, 0, this.data, 0, oldData.length);
		}
		this.data[this.offset++] = (byte)b;
	}

	@Override
	public synchronized void flush() {
		// The first JDWP_HEADER_SIZE bytes are not sent, so writing 50 bytes sends 39 bytes
		// starting at index 11.
		this.profilingControl.sendCommand(this.data, JDWP_HEADER_SIZE, this.offset - JDWP_HEADER_SIZE);
		this.offset = 0;
	}

	@Override
	public synchronized void close() {
		if(this.profilingControl != null) {
			this.profilingControl.stop();
			this.profilingControl = null;
			this.data = null;
		}
	}
}
