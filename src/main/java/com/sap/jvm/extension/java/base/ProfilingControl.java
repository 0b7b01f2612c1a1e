package com.sap.jvm.extension.java.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

import jdk.internal.misc.Unsafe;

/**
 * Java side of the ProfilingControl, subscribe through commands.
 */
public class ProfilingControl {
	/**
	 * Every constructed control is registered here so stopAllProfilingRuns can reach it. The list
	 * is guarded by synchronizing on the list itself.
	 */
	private static List<ProfilingControl> controls = new ArrayList<ProfilingControl>();

	private static final Unsafe unsafe = Unsafe.getUnsafe(); // never expose an
																// instace of
																// this class
																// outside this
																// class!
	/* Address of the synchronization trace flag in the native code, used for enabled checks */
	private static final long synchronizationFlagAddr = getSynchronizationFlagAddr();

	/**
	 * Java level profiler switch state. Set to 0 in case the profiler was stopped. Use for state check in public methods.
	 */
	private long profilingControlPtr = 0;

	/**
	 * Start profiling with the given file prefix.
	 * 
	 * @param fileNamePrefix
	 *            prefix for the file name
	 * @param eventBufferSize
	 *            size of event buffer
	 * @param mappingBufferSize
	 *            size of mapping buffer
	 */
	public ProfilingControl(final String fileNamePrefix, final int eventBufferSize, final int mappingBufferSize) {
		// Registration happens even if start returns 0. Such a control reports isValid() false,
		// and stop() does nothing for it.
		profilingControlPtr = start(fileNamePrefix, eventBufferSize, mappingBufferSize);
		synchronized (controls) {
			controls.add(this);
		}
	}

	/**
	 * Perform the command defined in the commandString.
	 *
	 * @param command
	 *            command byte array
	 * @param offset
	 *            offset of the command
	 * @param length
	 *            length of the command
	 */
	public synchronized void sendCommand(byte[] command, int offset, int length) {
		// A false result makes this control invalid. After that, stop() sees 0 and neither calls
		// native stop nor removes the control from controls.
		final boolean result = sendCommand(profilingControlPtr, command, offset, length);

		/*
		 * A command that causes disabling of the active stats on native side will
		 * report a false result. Mirror this state change to the profilingControlPtr
		 * switch.
		 */
		if (!result) {
			profilingControlPtr = 0;
		}

	}

	/**
	 * Check. Method shall return true as long as profiler has not been shutdown.
	 */
	public synchronized boolean isValid() {
		return (profilingControlPtr != 0);
	}

	/**
	 * Stop the profiler and remove all local data. In case the profiler was shutdown
	 * before calling method has no effect.
	 */
	public synchronized void stop() {
		// A zero pointer means the control is already stopped, so a repeated stop() or a finalize
		// after stop() does nothing.
		if (profilingControlPtr != 0) {
			// The lock order is this instance first, then controls. stopAllProfilingRuns holds
			// only the controls lock and clears pointers itself, without calling stop().
			synchronized (controls) {
				if (profilingControlPtr != 0) {
					stop(profilingControlPtr);
					profilingControlPtr = 0;
					controls.remove(this);
				}
			}
		}
	}

	/* Stop the profiler when this object is collected */
	@Override
	protected void finalize() throws Throwable {
		stop();
	}

	/**
	 * Stops all current running profiling runs.
	 */
	public static void stopAllProfilingRuns() {
		synchronized (controls) {
			for (final ProfilingControl control : controls) {
				if (control.profilingControlPtr != 0) {
					stop(control.profilingControlPtr);
					control.profilingControlPtr = 0;
				}
			}
			// Cleared after every native run has been stopped. Later stop() calls find a 0 pointer
			// and skip removal.
			controls.clear();
		}
	}

	/**
	 * Returns whether the synchronization trace is enabled.
	 */
	public static boolean isSynchronizationTraceEnabled() {
		// Reads the byte at the address fetched once during class initialization. A nonzero value
		// means enabled.
		return (unsafe.getByte(synchronizationFlagAddr) != 0);
	}
	
	private native static boolean sendCommand(long profilingControlPtr, byte[] command, int index, int length);

	private native static long start(final String filePrefix, final int eventBufferSize, final int mappingBufferSize);

    private native static boolean stop(long profilingControlPtr);
	
	/**
	 * Get the address of the current synchronization state of the synchronization trace. The returned address
	 * can be read for the current state of a trace. This method is called during static initialization of this
	 * class.
	 */
	private native static long getSynchronizationFlagAddr();

    public native static void notifyReentrantLockUnlock(AbstractQueuedSynchronizer sync);

}
