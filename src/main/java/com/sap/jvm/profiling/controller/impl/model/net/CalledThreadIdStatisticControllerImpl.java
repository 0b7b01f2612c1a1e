/*
 * Provides the resource names behind a table of thread ID statistics. The model name appends a
 * called thread-ID statistic provider element and a typed table model element to the base name.
 * The called-side name filters the base name by the selected thread IDs together with the selected
 * thread names. The calling-side name appends UseTopOfStackAsCalledRoots and SwitchToCalling to
 * that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadIdStatisticControllerImpl
  extends AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel>
  implements CalledThreadIdStatisticController {

  public CalledThreadIdStatisticControllerImpl(ResourceName    resourceName,
                                               ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The IDs and names are read from the model one after the other and passed together to a
    // single filter element.
    final ThreadElements.FilterByThreadId filterElement =
      new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledThreadIdStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
