package com.sap.jvm.profiling.controller.exception;

import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;

/**
 * This exception is thrown, if a snapshot file should be opened, which has a version, which 
 * is not supported by this version of the profiling controller
 */
public final class UnsupportedSnapshotFileVersionException extends IOException {
    /** For serialization... */
    private static final long serialVersionUID = -8427343116004925953L;
    
    /** The version of the file */
    private final ProfilingVersion version;
    
    /**
     * Constructor
     * @param message The message of the exception
     * @param version The version of the file
     */
    public UnsupportedSnapshotFileVersionException(final String message, final ProfilingVersion version) {
        super(message);
        // The file version travels with the exception so callers can report which version was
        // rejected. As an IOException it passes through any method declared to throw IOException.
        this.version = version;
    }
    
    /**
     * @return the version
     */
    public ProfilingVersion getVersion() {
        return version;
    }
}
