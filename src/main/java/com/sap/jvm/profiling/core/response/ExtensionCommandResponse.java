package com.sap.jvm.profiling.core.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Interface for responses carrying response data from Profiling Extensions.
 *
 */
public interface ExtensionCommandResponse extends Response {
    /**
     * Returns the extension response data.
     *
     * @return the extension response data
     */
    public abstract byte[] getData();
}
