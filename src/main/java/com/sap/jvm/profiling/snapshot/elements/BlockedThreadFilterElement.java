/*
 * Resource name element that supplies a ThreadFilter for the blocked-thread side.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceNameElement;

public interface BlockedThreadFilterElement extends ResourceNameElement {

  public ThreadFilter getFilter();
}
