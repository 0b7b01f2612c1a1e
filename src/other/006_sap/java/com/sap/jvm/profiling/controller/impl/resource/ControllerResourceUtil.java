/*
 * Holds one ControllerResourceHandlerFactory created when the class loads and returns that same
 * instance from every getFactory call.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.model.ControllerResourceHandlerFactory;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.Resource;

public final class ControllerResourceUtil {

  private static final ControllerResourceHandlerFactory impl = new ControllerResourceHandlerFactory(); 
  public static AbstractResourceHandlerFactory<? extends Resource> getFactory() {
    return impl;
  }

}
