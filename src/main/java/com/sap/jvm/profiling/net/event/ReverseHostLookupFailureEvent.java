/*
 * Failed reverse lookup, adding only a duration to the looked-up address.
 */
package com.sap.jvm.profiling.net.event;

public interface ReverseHostLookupFailureEvent extends NetworkLookupEvent {
  long getDuration();
}
