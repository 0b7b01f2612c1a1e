package com.sap.jvm;

/**
 * This class allows to querying whether any of the extended features offered
 * by SAP JVM are available.
 *
 * Interfaces to native JVM functionality which has been previously implemented
 * in native libraries and enabled during the bootstrap of this API are now
 * available via {@link APIFactory}.
 */
public final class Capabilities
{
    /**
     * @return true if at least one of the offered features is supported
     */
    public static boolean isAvailable()
    {
        // All answers come from the provider that APIFactory loads once, so they cannot change
        // during a run.
        return APIFactory.isAvailable();
    }

    /**
     * @return true if extended stack trace data is supported
     */
    public static boolean hasExtendedStackTrace()
    {
        // Each has* query here returns false when no provider is loaded, because APIFactory tests
        // isAvailable() before asking the provider.
        return APIFactory.hasExtendedStackTrace();
    }

    /**
     * @return true if debugging on demand is supported
     */
    public static boolean hasDebuggingOnDemand()
    {
        return APIFactory.hasDebuggingOnDemand();
    }

    /**
     * @return true if restricted debugging is supported
     */
    public static boolean hasRestrictedDebugging()
    {
        return APIFactory.hasRestrictedDebugging();
    }

    /**
     * @return true if VM monitoring is supported
     */
    public static boolean hasVmMonitoring()
    {
        return APIFactory.hasVmMonitoring();
    }

    /**
     * @return true if {@link com.sap.engine.session} shared session store
     *         implementation is supported
     */
    public static boolean hasSharedSessionStore()
    {
        return APIFactory.hasSharedSessionStore();
    }

    /**
     * @return true if {@link com.sap.jvm.monitor.iostat.IoProbe} implementation
     *         is supported
     */
    public static boolean hasIoStatistics()
    {
        return APIFactory.hasIoStatistics();
    }

    /**
     * @return true if {@link com.sap.jvm.monitor} vm option API is supported
     */
    public static boolean hasVMOptionAPI()
    {
        return APIFactory.hasVMOptionAPI();
    }

    /**
     * @return true if {@link com.sap.jvm.monitor} profiling API is supported
     */
    public static boolean hasProfilingAPI()
    {
        return APIFactory.hasProfilingAPI();
    }
}
