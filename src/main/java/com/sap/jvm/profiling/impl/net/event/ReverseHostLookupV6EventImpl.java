/*
 * A successful reverse lookup for an IPv6 address. hasHostName returning true makes the base class
 * read and write the host name before the address, and isIPv4 returning false selects IPv6 parsing
 * and write code 781.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.net.event.ReverseHostLookupEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * An event of successful reverse host lookup for an IPv6 address.
 *
 */
public class ReverseHostLookupV6EventImpl extends ReverseHostLookupEventBase implements ReverseHostLookupEvent {
  
  public ReverseHostLookupV6EventImpl(ResourceReader reader) throws IOException {
    super(reader);
  }
  
  /**
   * The host name is stored unchecked, and getPacketName treats a null one as a failure.
   */
  public ReverseHostLookupV6EventImpl(UTF8String hostname, IpAddress address, long duration) {
    super(hostname, address, duration);
  }
  
  @Override
  public boolean isIPv4() {
    return false;
  }
  
  @Override
  protected boolean hasHostName() {
    return true;
  }
}
