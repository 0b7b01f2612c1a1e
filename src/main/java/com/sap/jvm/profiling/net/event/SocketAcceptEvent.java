/*
 * Socket open event for an accepted connection that adds the listening socket's fd and both the
 * local and the remote endpoint. The overrides restate inherited accessors without changing their
 * types.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;

public interface SocketAcceptEvent extends SocketOpenEvent {
  @Override
  public int getFd();
  int getServerFd();
  @Override
  public long getId();
  @Override
  public char getThreadIndex();
  @Override
  public int getStackTraceIndex();
  @Override
  public long getTimeStamp();
  @Override
  public boolean isIPv4();
  @Override
  public boolean isIPv6();
  IpAddress getLocalAddress();
  char getLocalPort();
  IpAddress getRemoteAddress();
  char getRemotePort();
}
