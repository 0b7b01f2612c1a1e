package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * {@link ResourceController} implementation for {@link TypedTimeSeriesModel}s of called methods.
 */
public class CalledTimeSeriesControllerImpl
    extends AbstractCalledController<CalledTimeSeriesController, TypedTimeSeriesModel>
    implements CalledTimeSeriesController {

  /**
   * Creates a {@link CalledTimeSeriesControllerImpl} for the given
   * {@link ResourceName} and sets its reporter.
   * 
   * @param baseName the base name
   * @param progressReporter the progress reporter
   * @throws IOException if an error occurs during model retrieval
   */
  public CalledTimeSeriesControllerImpl(ResourceName baseName, ProgressReporter progressReporter)
      throws IOException {
    // The third argument is fixed to true here, while the calling controllers in this package pass
    // only the name and the reporter.
    super(baseName, progressReporter, true);
  }

  @Override
  protected ResourceName getModelName() {
    // The provider element must come before the typed-model element, because the model is built on
    // the time-series provider; the order of elements is part of the name.
    return getBaseName()
        .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledTimeSeriesProvider())
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The selection is computed from the current model, so it changes with whatever is selected in
    // it.
    return narrowSnapshot(getModel(), getBaseName());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Reuses the called selection, marks the top of stack as the called roots, and only then
    // switches to the calling view; reordering these two elements yields a different name.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
        .addElement(new SwitchToCalling());
  }
}
