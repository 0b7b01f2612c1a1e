/*
 * Supplies the names a called-side time-series controller works with: a model name, and the called
 * and calling selection names, each built by appending elements to the base name. The calling name
 * is always derived from the called one, so both follow the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class CalledTimeSeriesControllerImpl extends AbstractCalledController<CalledTimeSeriesController,TypedTimeSeriesModel> implements
    CalledTimeSeriesController {

  /**
   * Passes the prefix and reporter to the base class together with a fixed true flag.
   */
  public CalledTimeSeriesControllerImpl(ResourceName namePrefix, ProgressReporter progressReporter) throws IOException {
    super(namePrefix, progressReporter,true);
  }
  
  /**
   * The model name chains the called time-series provider and then a typed time-series model onto
   * the base name.
   */
  @Override
  protected ResourceName getModelName()
  {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledTimeSeriesProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return narrowSnapshot(getModel(), getBaseName());
  }

  /**
   * Extends the called selection with the top-of-stack roots element and then the switch to
   * calling, so the calling view follows whatever narrowSnapshot selected.
   */
  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }
}
