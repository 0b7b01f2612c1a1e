/*
 * Profiling packet for a bind on a socket fd, carrying the thread, stack trace index, timestamp,
 * IP family and local address and port.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.IpAddress;

public interface SocketBindEvent extends ProfilingPacket {
  public int getFd();
  public long getId();
  public char getThreadIndex();
  public int getStackTraceIndex();
  public long getTimeStamp();
  public boolean isIPv4();
  public boolean isIPv6();
  IpAddress getLocalAddress();
  char getLocalPort();
}
