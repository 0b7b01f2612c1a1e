/*
 * Marker subtype of DirectedSocketReadEvent that adds no members of its own.
 */
package com.sap.jvm.profiling.net.event;

public interface DirectedSocketPeekEvent extends DirectedSocketReadEvent {
}
