/*
 * Transfer event that also carries the IP family, remote address and remote port; as a char, the
 * port is unsigned, 0 to 65535.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;

public interface DirectedSocketTransferEvent extends SocketTransferEvent {
  boolean isIPv4();
  boolean isIPv6();
  IpAddress getRemoteAddress();
  char getRemotePort();
}
