/*
 * Transfer event that adds a read byte count beside the generic transferred count.
 */
package com.sap.jvm.profiling.net.event;

public interface SocketReadEvent extends SocketTransferEvent {
  public int getNrOfReadBytes();
}
