/*
 * Joins the remote-endpoint accessors of a directed transfer with the read byte count.
 */
package com.sap.jvm.profiling.net.event;

public interface DirectedSocketReadEvent extends DirectedSocketTransferEvent, SocketReadEvent {
}
