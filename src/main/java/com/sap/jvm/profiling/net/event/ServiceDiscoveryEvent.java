/*
 * Service entry with a name, stream or datagram flags, and an unsigned char port.
 */
package com.sap.jvm.profiling.net.event;

public interface ServiceDiscoveryEvent {
  String getServiceName();
  boolean isStream();
  boolean isDatagram();
  char getPort();
}
