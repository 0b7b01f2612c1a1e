/*
 * Registers MatControllerImpl as the controller class for resource names built with a
 * CreateMatController element.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

public final class HprofDumpControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

  public HprofDumpControllerResourceHandlerFactory() {
    super();
    
    // Runs after super() so this mapping is added to whatever the base factory sets up.
    add(new Elements.CreateMatController(), MatControllerImpl.class);
  }
}
