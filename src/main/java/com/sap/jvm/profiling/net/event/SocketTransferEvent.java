/*
 * Base for read and write packets, holding fd, id, thread, stack trace index, timestamp, byte
 * count and duration.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface SocketTransferEvent extends ProfilingPacket {
  public int getFd();
  public long getId();
  public char getThreadIndex();
  public int getStackTraceIndex();
  public long getTimeStamp();
  public int getNrOfTransferredBytes();
  public long getDuration();
}
