package com.sap.jvm.impl.profiling.vm;

import com.sap.jvm.extension.java.base.ProfilingControl;
import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.profiling.api.ProfilingVMInterface;
import com.sap.jvm.profiling.api.ProfilingVersion;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class contains the native methods to get the version information from the
 * profiling part of the JVM.
 */
public class ProfilingVMImpl extends WithExtensionsNativeLib implements ProfilingVMInterface {
	/** the version */
	private ProfilingVersion version = null;

	/**
	 * Returns an OutputStream to communicate with the profiling part of the JVM.
	 *
	 * @return the output stream
	 */
	@Override
	public OutputStream getOutputStream(String filePrefix) {
		// Every call starts a new profiling control, so streams are never shared between callers.
		return new OutputStreamImpl(filePrefix);
	}

	/**
	 * Returns a ProfilingVersion object. The first time this method is called, the version is received from the JVM itself, otherwise we read the version from a cache.
	 * @return the profiling version
	 * @see com.sap.jvm.profiling.api.ProfilingVMInterface#getVersion()
	 *
	 */
	@Override
	public ProfilingVersion getVersion() {
		// The version is cached only after a successful read, so a failure lets the next call try
		// again; once it is cached, later calls skip the permission check.
		if (this.version == null) {
			try {
				// access is restricted
				MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

				// Expects 12 bytes: major, minor and micro as big-endian ints, as
				// DataInputStream.readInt decodes them; a shorter array raises EOFException, which
				// is caught below.
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(getVmProfilingVersionInfo0()));
				int majorVersion = stream.readInt();
				int minorVersion = stream.readInt();
				int microVersion = stream.readInt();
				this.version = new ProfilingVersion(majorVersion, minorVersion, microVersion);
			} catch (IOException e) {
				// On failure the method returns null.
				Trace.get(ProfilingVMImpl.class).error(e, "Unexpected exception during reading profiling version information.");
			}
		}
		return this.version;
	}

	@Override
	public void stopAllProfilingRuns() {
		// Static call, so it stops every run in the VM, not just the streams made by this
		// instance.
		ProfilingControl.stopAllProfilingRuns();
	}

	/**
	 * Reads the three version fields (major, minor, micro) from the profiling part
	 * of the JVM (one 4-byte integer for each field) and puts them into a byte array.
	 * The array has to be processed by an appropriate data input stream in order to
	 * get the integer values again.
	 *
	 * @return the byte array
	 */
	private static native byte[] getVmProfilingVersionInfo0();
}
