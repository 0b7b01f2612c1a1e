/*
 * Provides the resource names behind a called time series model. The model name appends a called
 * time series provider element and a typed time series model element to the base name. The
 * called-side selection is delegated to narrowSnapshot with the model and the base name. The
 * calling-side name appends UseTopOfStackAsCalledRoots and SwitchToCalling to that result.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Not declared final, so subclasses may override these name hooks.
 */
public class CalledTimeSeriesControllerImpl
  extends AbstractCalledController<CalledTimeSeriesController, TypedTimeSeriesModel>
  implements CalledTimeSeriesController {


  public CalledTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter)
    throws IOException {
    super(name, reporter, true);
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledTimeSeriesProvider())
      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return narrowSnapshot(getModel(), getBaseName());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
      .addElement(new SwitchToCalling());
  }
}
