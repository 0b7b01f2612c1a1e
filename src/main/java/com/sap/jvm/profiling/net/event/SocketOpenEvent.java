/*
 * Profiling packet for socket creation: fd, id, thread, stack trace index, timestamp, IP family,
 * and the stream or datagram kind.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.ProfilingPacket;

public interface SocketOpenEvent extends ProfilingPacket {

  public int getFd();

  public long getId();

  public char getThreadIndex();

  public int getStackTraceIndex();

  public long getTimeStamp();

  public boolean isIPv4();

  public boolean isIPv6();

  public boolean isStreamSocket();

  public boolean isDatagramSocket();
}
