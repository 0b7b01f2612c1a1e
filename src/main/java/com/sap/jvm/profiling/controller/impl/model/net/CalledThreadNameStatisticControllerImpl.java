/*
 * Provides the resource names behind a table of thread name statistics. The model name appends a
 * called thread-name statistic provider element and a typed table model element to the base name.
 * The called-side name filters the base name by the thread names selected in the model. The
 * calling-side name appends UseTopOfStackAsCalledRoots and then SwitchToCalling to that filtered
 * name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadNameStatisticControllerImpl
  extends AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel>
  implements CalledThreadNameStatisticController {

  public CalledThreadNameStatisticControllerImpl(ResourceName    resourceName,
                                                 ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Only thread names are passed here, whereas the thread-ID controller passes IDs alongside
    // names.
    final ThreadElements.FilterByThreadName filterElement =
      new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledThreadNameStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
