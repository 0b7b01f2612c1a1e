package com.sap.jvm.impl.monitor.iostat;

import com.sap.jvm.monitor.iostat.IoProbe;
import com.sap.jvm.monitor.iostat.IoStatException;
import com.sap.jvm.monitor.iostat.IoStatType;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.VmInfo;

/**
 * The probe is tied to the thread that created it. Values are relative to the last reset, or to
 * creation if reset was never called.
 */
public final class IoProbeImpl implements IoProbe {
	private final Thread creationThread; // Thread on which probe has been created
	private final IoStatType type;       // Type of IO-stat
	private boolean closed;              // Flag indicating if probe has been closed
	private long resetValue;             // Value of counter at reset of counter

	/**
	 * Constructor
	 * @param type Counter type
	 * @throws IoStatException if the counter value cannot be read
	 */
	public IoProbeImpl(IoStatType type) throws IoStatException {
		this.type = type;
		creationThread = Thread.currentThread();
		closed = false;
		// resetValue is still 0 here, so getValue() returns the absolute counter. That makes the
		// first getValue() after construction start from 0.
		resetValue = getValue();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public IoStatType getType() {
		return type;
	}

	@Override
	public boolean isDummy() {
		return false;
	}

	/**
	 * Returns the absolute counter value
	 * @return absolute value
	 * @throws IoStatException if not successful
	 */
	private long getAbsoluteValue() throws IoStatException {
		// Once closed, both getValue and reset throw. close() itself never fails and can be
		// repeated.
		if(closed) {
			// Already closed
			throw new IoStatException("Probe closed already");
		}

		// On the creation thread, network byte counts come from the current-thread traffic array:
		// index 0 is read and index 1 is written. Every other type falls through to the
		// ThreadIoInfo lookup below.
		if (Thread.currentThread().equals(creationThread)) {
			// Current thread == creation thread
			if (type.equals(IoStatType.NETIO_BYTES_READ)) {
				return VmInfo.getCurrentThreadNetworkTraffic()[0];
			} else if (type.equals(IoStatType.NETIO_BYTES_WRITTEN)) {
				return VmInfo.getCurrentThreadNetworkTraffic()[1];
			}
		}

		ThreadIoInfo info = VmInfo.getThreadIoInfo(creationThread);
		if(info == null) {
			// No info for the creation thread, for example after it has ended, surfaces as an
			// exception with an empty message.
			throw new IoStatException("");
		}
		switch(type) {
			case FILEIO_BYTES_READ:
				return info.getFileBytesRead();
			case FILEIO_BYTES_WRITTEN:
				return info.getFileBytesWritten();
			case NETIO_BYTES_READ:
				return info.getNetworkBytesRead();
			case NETIO_BYTES_WRITTEN:
				return info.getNetworkBytesWritten();
			case NUM_FILES_OPENED:
				return info.getNumberOfFilesOpened();
			case NUM_SOCKETS_OPENED:
				return info.getNumberOfSocketsOpened();
		}
		// Any type not handled in the switch reads as 0.
		return 0;
	}

	@Override
	public long getValue() throws IoStatException {
		// Example: an absolute counter of 500 at reset and 800 now gives 300.
		return getAbsoluteValue() - resetValue;
	}

	@Override
	public void reset() throws IoStatException {
		resetValue = getAbsoluteValue();
	}
}
