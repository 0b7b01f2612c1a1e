package com.sap.jvm.profiling.sync.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

/**
 * Response to enabling the synchronization trace.
 */
public interface EnableSynchronizationTraceResponse extends Response {

    /**
     * Returns the actual configuration of the enable command.
     * @return {@link SynchronizationTraceConfiguration}, which was used in the corresponding command.
     */
    SynchronizationTraceConfiguration getConfiguration();
}
