/*
 * Builds resource names for a time series of blocked calls and for views narrowed to the part of
 * it selected in the model. The narrowing is delegated to narrowSnapshot with the model and the
 * base name. The calling name adds top-of-stack roots and a switch to the calling direction after
 * it.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledTimeSeriesProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedCalledTimeSeriesControllerImpl extends AbstractCalledController<BlockedCalledTimeSeriesController, TypedTimeSeriesModel>
implements BlockedCalledTimeSeriesController {

  public BlockedCalledTimeSeriesControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledTimeSeriesProvider()).addElement(new CreateTypedTimeSeriesModel());
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // Depends on the time series model's current selection, so the name changes whenever that
    // selection does.
    return narrowSnapshot(getModel(),getBaseName());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

}
