package com.sap.jvm.profiling;

/**
 * This is the interface to listen to underlying connection dependent events.
 */
public interface ConnectionListener {

    /**
     * Will be called when a connection is closing.
     */
    void closing();

    /**
     * Will be called when a connection has been closed.
     */
    void closed();

}
