/*
 * Marker subtype of SocketReadEvent that adds no members of its own.
 */
package com.sap.jvm.profiling.net.event;

public interface SocketPeekEvent extends SocketReadEvent {
}
