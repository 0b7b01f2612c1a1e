/*
 * Provides the profiling delegate. One method hands out an output stream bound to a file prefix.
 * The other asks VmNatives for a raw version buffer and parses it into a ProfilingVersion.
 */
package com.sap.jvm.impl.monitor.profiling;

import com.sap.jvm.impl.monitor.vm.VmInfo;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.profiling.ProfilingVersion;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Delegate for class VmProfiling
 */
public class VmProfiling extends com.sap.jvm.monitor.profiling.VmProfiling {
    public static class VmProfilingDelegateImpl implements 
        com.sap.jvm.monitor.profiling.VmProfiling.VmProfilingDelegate {
        @Override
        public OutputStream getOutputStream(String filePrefix) {
            return new OutputStreamImpl(filePrefix);
        }

        @Override
        public ProfilingVersion getVersion() {
            // parse
            try {
                byte[] rawData = VmNatives.getVmProfilingVersionInfo();
                DiagBufReader reader = new DiagBufReader(rawData);
                // The buffer must hold a VmProfilingVersionInfo node whose three ints come in
                // major, minor, micro order; reading them in any other order would mix up the
                // version parts.
                reader.readNodeStart("VmProfilingVersionInfo");
                int majorVersion = reader.readInt();
                int minorVersion = reader.readInt();
                int microVersion = reader.readInt();
                reader.readNodeEnd("VmProfilingVersionInfo");
                return new ProfilingVersion(majorVersion, minorVersion, microVersion);
            } catch (IOException e) {
                Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading profiling version information.", 
                    e);
                // Any read failure is logged under the VmInfo tracer and reaches the caller as
                // null rather than as an exception.
                return null;
            }     
        }  
    }
}
