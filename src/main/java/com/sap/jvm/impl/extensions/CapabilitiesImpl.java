package com.sap.jvm.impl.extensions;

import com.sap.jvm.monitor.MonitoringPermission;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Implements the capabilities API. */
public final class CapabilitiesImpl extends WithExtensionsNativeLib {

    // Values are set in static initializer

    /** Describes whether the VM has extended stack trace element methods. */
    private static final boolean hasExtendedStackTrace;

    /** Describes whether the VM has debugging on demand capabilities. */
    private static final boolean hasDebuggingOnDemand;

    /** Describes whether the VM has restricted debugging capabilities. */
    private static final boolean hasRestrictedDebugging;

    /** Describes whether the VM has vm monitoring capabilities. */
    private static final boolean hasVmMonitoring;

    /** Describes whether the VM has shared session store capabilities. */
    private static final boolean hasSharedSessionStore;

    /** Describes whether the VM has io statistic capabilities. */
    private static final boolean hasIoStatistics;

    /** Describes whether the VM has vm option capabilities. */
    private static final boolean hasVMOptionAPI;

    /** Describes whether the VM has profiling API capabilities. */
    private static final boolean hasProfilingAPI;

    static {
        // The check runs once, during class initialization. If it throws, the class fails to
        // initialize and every capability accessor fails with it.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        // An empty native array leaves this set empty, so every capability reads false. Duplicate
        // names collapse, and unknown names are ignored.
        Set<String> nativeCapabilities = new HashSet<>();
        try {
            // Each entry is a 2-byte length followed by modified UTF-8 bytes. For example,
            // "iostat" takes 2 + 6 = 8 bytes.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(getCapabilities0()));
            // ByteArrayInputStream reports the exact number of bytes left, so the loop stops at
            // the end of the array.
            while (dis.available() > 0) {
                nativeCapabilities.add(dis.readUTF());
            }
        } catch (IOException e) {
            // A truncated final entry raises EOFException, which becomes an InternalError and
            // aborts class initialization.
            throw new InternalError("Unexpected exception while reading capabilities.", e);
        }

        // Assign read values to internal fields
        hasExtendedStackTrace = nativeCapabilities.contains("extendedStackTrace");
        hasDebuggingOnDemand = nativeCapabilities.contains("debuggingOnDemand");
        hasRestrictedDebugging = nativeCapabilities.contains("restrictedDebugging");
        hasVmMonitoring = nativeCapabilities.contains("vmMonitoring");
        hasSharedSessionStore = nativeCapabilities.contains("sharedSessionStore");
        hasIoStatistics = nativeCapabilities.contains("iostat");
        hasVMOptionAPI = nativeCapabilities.contains("VMOptionAPI");
        hasProfilingAPI = nativeCapabilities.contains("profilingAPI");
    }

    /**
     * Returns whether extended stack trace is supported.
     *
     * @return <code>true</code> if extended stack trace is supported
     * @see com.sap.jvm.APIInterface#hasExtendedStackTrace()
     */
    public static boolean hasExtendedStackTrace() {
        return hasExtendedStackTrace;
    }

    /**
     * Returns whether debugging on demand is supported.
     *
     * @return <code>true</code> if debugging on demand is supported
     * @see com.sap.jvm.APIInterface#hasDebuggingOnDemand()
     */
    public static boolean hasDebuggingOnDemand() {
        return hasDebuggingOnDemand;
    }

    /**
     * Returns whether restricted debugging is supported.
     *
     * @return <code>true</code> if restricted debugging is supported
     * @see com.sap.jvm.APIInterface#hasRestrictedDebugging()
     */
    public static boolean hasRestrictedDebugging() {
        return hasRestrictedDebugging;
    }

    /**
     * Returns whether vm monitoring is supported.
     *
     * @return <code>true</code> if vm monitoring is supported
     * @see com.sap.jvm.APIInterface#hasVmMonitoring()
     */
    public static boolean hasVmMonitoring() {
        return hasVmMonitoring;
    }

    /**
     * Returns whether shared session store is supported.
     *
     * @return <code>true</code> if shared session store is supported
     * @see com.sap.jvm.APIInterface#hasSharedSessionStore()
     */
    public static boolean hasSharedSessionStore() {
        return hasSharedSessionStore;
    }

    /**
     * Returns whether io statistics is supported.
     *
     * @return <code>true</code> if io statistic is supported
     * @see com.sap.jvm.APIInterface#hasIoStatistics()
     */
    public static boolean hasIoStatistics() {
        return hasIoStatistics;
    }

    /**
     * Returns whether vm options are supported.
     *
     * @return <code>true</code> if vm options are supported
     * @see com.sap.jvm.APIInterface#hasVMOptionAPI()
     */
    public static boolean hasVMOptionAPI() {
        return hasVMOptionAPI;
    }

    /**
     * Returns whether profiling API is supported.
     *
     * @return <code>true</code> if profiling API is supported
     * @see com.sap.jvm.APIInterface#hasProfilingAPI()
     */
    public static boolean hasProfilingAPI() {
        return hasProfilingAPI;
    }

    /**
     * This function returns a byte array with a list of all capabilities like:
     * <code>
     * [&lt;J stringlength&gt;&lt;J string data bytes&gt;]*
     * </code>
     *
     * @return a byte array with a list of all capabilities
     */
    private static native byte[] getCapabilities0();
}
