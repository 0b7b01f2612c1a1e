/*
 * Connects the profiling API to this VM. getOutputStream gives each caller a new OutputStreamImpl
 * for the given file prefix. getVersion reads the profiling version from a native diagnostic
 * buffer, which it parses in a fixed order: a named node start, three ints for major, minor and
 * micro, then the matching node end.
 */
package com.sap.jvm.impl.monitor.profiling;

import com.sap.jvm.impl.monitor.vm.VmInfo;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.profiling.ProfilingVersion;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.OutputStream;

public class VmProfiling extends com.sap.jvm.monitor.profiling.VmProfiling {

	public static class VmProfilingDelegateImpl implements com.sap.jvm.monitor.profiling.VmProfiling.VmProfilingDelegate {
		public OutputStream getOutputStream(String filePrefix) {
			return new OutputStreamImpl(filePrefix);
		}

		public ProfilingVersion getVersion() {
			try {
				byte[] rawData = VmNatives.getVmProfilingVersionInfo0();
				DiagBufReader reader = new DiagBufReader(rawData);
				reader.readNodeStart("VmProfilingVersionInfo");
				int majorVersion = reader.readInt();
				int minorVersion = reader.readInt();
				int microVersion = reader.readInt();
				reader.readNodeEnd("VmProfilingVersionInfo");
				return new ProfilingVersion(majorVersion, minorVersion, microVersion);
			} catch (IOException e) {
				// A read failure is logged under VmInfo's tracer and null is returned, so callers
				// must handle a missing version.
				Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				tracer.error("Unexpected exception during reading profiling version information.", e);
				return null;
			}
		}
	}
}
