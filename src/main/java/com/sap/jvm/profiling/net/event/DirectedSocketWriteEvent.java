/*
 * Joins the remote-endpoint accessors of a directed transfer with the written byte count.
 */
package com.sap.jvm.profiling.net.event;

public interface DirectedSocketWriteEvent extends DirectedSocketTransferEvent, SocketWriteEvent {
}
