/*
 * Immutable version triple with value equality: equals and hashCode both use all three numbers, so
 * instances can serve as map keys or set members.
 */
package com.sap.jvm.profiling.api;

/**
 * Version (major.minor.micro) of the profiling support in the VM.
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
    public boolean equals(Object other) {
        // instanceof also rejects null; the class is final, so no subclass can break symmetry.
        if (!(other instanceof ProfilingVersion)) {
            return false;
        }
        ProfilingVersion version = (ProfilingVersion) other;
        return majorVersion == version.majorVersion && minorVersion == version.minorVersion
                && microVersion == version.microVersion;
    }

    @Override
    public int hashCode() {
        // E.g. 1.2.3 hashes to (1*31+2)*31+3 = 1026; for large numbers the int wraps, which leaves
        // equal versions with equal hashes.
        return (majorVersion * 31 + minorVersion) * 31 + microVersion;
    }

    @Override
    public String toString() {
        // E.g. (2, 0, 1) prints as 2.0.1.
        return majorVersion + "." + minorVersion + "." + microVersion;
    }
}
