/*
 * Declares a resource name element that can supply a GcFilter through getFilter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

public interface GcFilterElement extends ResourceNameElement {
  GcFilter getFilter();
}
