/*
 * Combines the socket filters, or the thread filters, attached to a resource name's elements into
 * one filter of each kind. Both methods walk the elements in order and use the first matching
 * element's filter as it is. They narrow the running filter by each later match. A name with no
 * matching element yields null.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SocketFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadFilterElement;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;

public final class NetworkTraceNameExtractor {
  
  public static SocketFilter getSocketFilter(final ResourceName name) {
    SocketFilter filter = null;
    for (ResourceNameElement e : name.getElements()) {
      if (e instanceof SocketFilterElement) {
        SocketFilterElement filterElement = (SocketFilterElement) e;
        if (filter == null) {
          filter = filterElement.getFilter();
        } else {
          // The narrowing is applied to copy() of the running filter, not to that filter object
          // itself, so the object returned by the first element is not the one passed to narrow.
          filter = filter.copy();
          filter.narrow(filterElement.getFilter());
        }
      }
    }
    
    return filter;
  }

  public static ThreadFilter getThreadFilter(final ResourceName name) {
    ThreadFilter filter = null;
    for (ResourceNameElement e : name.getElements()) {
      if (e instanceof ThreadFilterElement) {
        ThreadFilterElement filterElement = (ThreadFilterElement) e;
        if (filter == null) {
          filter = filterElement.getFilter();
        } else {
          filter = filter.copy();
          filter.narrow(filterElement.getFilter());
        }
      }
    }
    
    return filter;    
  }
}
