package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.resource.ResourceNameElement;

/**
 * Model element with a filter definition
 */
public interface MethodFilterElement extends ResourceNameElement {

  /**
   * @return the filter of this element
   */
  MethodFilter getMethodFilter();

}
