/*
 * Profiling packet for a completed connect: fd, id, thread, stack trace index, timestamp, IP
 * family, both endpoints and the connect duration.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.IpAddress;

public interface SocketConnectEvent extends ProfilingPacket {
  public int getFd();
  public long getId();
  public char getThreadIndex();
  public int getStackTraceIndex();
  public long getTimeStamp();
  public boolean isIPv4();
  public boolean isIPv6();
  IpAddress getLocalAddress();
  char getLocalPort();
  IpAddress getRemoteAddress();
  char getRemotePort();
  long getDuration();
}
