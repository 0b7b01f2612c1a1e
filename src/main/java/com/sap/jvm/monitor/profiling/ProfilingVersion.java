/*
 * Immutable triple of version numbers with getters and a dotted string form; it does not override
 * equals or hashCode, so two instances with the same numbers are different map keys.
 */
package com.sap.jvm.monitor.profiling;

/**
 * Version (major.minor.micro) of the profiling support in the VM, as handed out by
 * {@link VmProfiling#getVersion()}.
 */
public final class ProfilingVersion {

    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public ProfilingVersion(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMicroVersion() {
        return microVersion;
    }

    @Override
    public String toString() {
        // E.g. (1, 4, 0) prints as 1.4.0.
        return majorVersion + "." + minorVersion + "." + microVersion;
    }
}
