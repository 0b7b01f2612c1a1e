package com.sap.jvm.profiling;

/**
 * A {@link Connection} to a profiled VM over a plain socket, which carries profiling data only.
 */
public interface SocketConnection extends Connection {

}
