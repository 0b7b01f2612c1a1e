/*
 * Builds the resource names behind a calling statistic table keyed by thread id. The selection
 * name filters the inherited base name by the selected thread ids together with the selected
 * thread names, and the called-side name is that filtered name plus SwitchToCalled. The model name
 * chains a provider element and a typed table model onto the base name without reading any
 * selection.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadIdStatisticControllerImpl extends AbstractCallingController<CallingThreadIdStatisticController, TypedTableModel> implements CallingThreadIdStatisticController {

  public CallingThreadIdStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Derived from the calling name so the thread filter applies in both directions; only the
    // switch element is added.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The filter gets both lists from the model, so a selected row carries its thread names along
    // with its ids.
    ThreadElements.FilterByThreadId filterElement = new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getModelName() {
    // No selection enters this name; provider element first, table-model element second.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
