/*
 * Successful reverse lookup, adding the resolved host name and a duration.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.core.type.UTF8String;

public interface ReverseHostLookupEvent extends NetworkLookupEvent {
  UTF8String getHostName();
  long getDuration();
}
