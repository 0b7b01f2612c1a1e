/*
 * Builds the resource names behind a calling statistic table keyed by thread name. The selection
 * name filters the inherited base name by the thread names selected in the model, and the
 * called-side name adds SwitchToCalled to that filtered name. The model name chains a provider
 * element and a typed table model onto the base name and does not depend on the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadNameStatisticControllerImpl extends AbstractCallingController<CallingThreadNameStatisticController, TypedTableModel> implements CallingThreadNameStatisticController {

  public CallingThreadNameStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Reusing the calling name keeps the name filter on the called side; only the switch element
    // is appended.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Unlike the thread-id table, only names are passed, so the filter is built from the selected
    // thread names alone.
    ThreadElements.FilterByThreadName filterElement = new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getModelName() {
    // Selection-independent: only the base name plus the provider and table-model elements, in
    // that order.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
