/*
 * Lookup event that adds a host name, as UTF8String, to the looked-up address.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.UTF8String;

public interface HostLookupEvent extends NetworkLookupEvent {
  UTF8String getHostName();
}
