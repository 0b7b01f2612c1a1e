/*
 * Carries the same fields as a connect event plus the exception's name and message as UTF8String.
 * It is a separate packet type rather than a subtype, so handlers receive it through its own
 * overload.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;

public interface SocketConnectFailureEvent extends ProfilingPacket {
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
  UTF8String getException();
  UTF8String getExceptionMessage();
}
