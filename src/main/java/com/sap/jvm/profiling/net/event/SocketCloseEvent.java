/*
 * Profiling packet for closing a socket fd, with id, thread, stack trace index and timestamp.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface SocketCloseEvent extends ProfilingPacket {
  public int getFd();
  public long getId();
  public char getThreadIndex();
  public int getStackTraceIndex();
  public long getTimeStamp();
}
