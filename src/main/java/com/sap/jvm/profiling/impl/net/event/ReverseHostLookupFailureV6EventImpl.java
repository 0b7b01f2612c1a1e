/*
 * A reverse lookup failure for an IPv6 address. hasHostName returning false makes the base class
 * skip the host name when reading and writing, and isIPv4 returning false selects IPv6 address
 * parsing and write code 783.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.net.event.ReverseHostLookupFailureEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * An event of unsuccessful reverse host lookup for an IPv6 address.
 *
 */
public class ReverseHostLookupFailureV6EventImpl extends ReverseHostLookupEventBase implements ReverseHostLookupFailureEvent {
  
  public ReverseHostLookupFailureV6EventImpl(ResourceReader reader) throws IOException {
    super(reader);
  }
  
  /**
   * The host name is always null for this event.
   */
  public ReverseHostLookupFailureV6EventImpl(IpAddress address, long duration) {
    super(null, address, duration);
  }
  
  @Override
  public boolean isIPv4() {
    return false;
  }
  
  @Override
  protected boolean hasHostName() {
    return false;
  }
}
