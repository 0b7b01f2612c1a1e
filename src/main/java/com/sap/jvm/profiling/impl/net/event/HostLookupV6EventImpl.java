/*
 * Marks a host lookup event as IPv6. Both constructors only pass their arguments to
 * HostLookupEventBase, and the single override makes isIPv4 return false.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * IPv6 variant of {@linkplain HostLookupEventBase}.
 *
 */
public class HostLookupV6EventImpl extends HostLookupEventBase {
  
  public HostLookupV6EventImpl(ResourceReader reader) throws IOException {
    super(reader);
  }
  
  public HostLookupV6EventImpl(UTF8String hostname, IpAddress adress) {
    super(hostname, adress);
  }
  
  /**
   * Fixed per class, so the result does not depend on any field or input.
   */
  @Override
  public boolean isIPv4() {
    return false;
  }
}
