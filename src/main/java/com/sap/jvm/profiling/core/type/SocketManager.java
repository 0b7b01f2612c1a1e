package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the network socket information stored in the dump.
 *
 */
public interface SocketManager {
    /**
     * Returns all network socket information.
     *
     * @return all network socket information.
     */
    public abstract Object[] getEvents();
}
