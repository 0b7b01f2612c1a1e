/*
 * Transfer event that adds a written byte count beside the generic transferred count.
 */
package com.sap.jvm.profiling.net.event;

public interface SocketWriteEvent extends SocketTransferEvent {
  public int getNrOfWrittenBytes();
}
