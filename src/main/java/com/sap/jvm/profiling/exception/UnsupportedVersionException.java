package com.sap.jvm.profiling.exception;

import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;

/**
 * This exception type is thrown when the agent's supported version is incompatible to the server's.
 */
public final class UnsupportedVersionException extends IOException {

    private static final long serialVersionUID = 4242757208956701052L;
    
    /**
     * Holds the agent's version, not the server's, so a handler can report or compare it without
     * parsing the message text.
     */
    private final ProfilingVersion version;

    /**
     * Creates a new instance.
     * 
     * @param message Message text
     * @param version The agent version
     */
    public UnsupportedVersionException(String message, ProfilingVersion version) {
        super(message);
        this.version = version;
    }

    /**
     * Get the agent version which is incompatible to the server's.
     * 
     * @return The agent version
     */
    public ProfilingVersion getVersion() {
        return version;
    }
}
