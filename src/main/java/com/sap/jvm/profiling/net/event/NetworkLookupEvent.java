/*
 * Common accessors for lookup events: the IP family flags and the address.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;

public interface NetworkLookupEvent {
  boolean isIPv4();
  boolean isIPv6();
  IpAddress getAddress();
}
