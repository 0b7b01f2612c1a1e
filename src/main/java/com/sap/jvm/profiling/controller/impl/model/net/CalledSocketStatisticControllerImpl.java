/*
 * Provides the resource names behind a table of socket connection statistics. The model name
 * appends a called-socket statistic provider element and a typed table model element to the base
 * name. The called-side name filters the base name by the socket connections selected in the
 * model. The calling-side name appends UseTopOfStackAsCalledRoots and then SwitchToCalling to that
 * filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledSocketStatisticControllerImpl
  extends AbstractCalledController<CalledSocketStatisticController, TypedTableModel>
  implements CalledSocketStatisticController {

  public CalledSocketStatisticControllerImpl(ResourceName    resourceName,
                                             ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The selection is read from the model on every call, so the name follows the current table
    // selection.
    final FilterBySocketConnection filterElement = new FilterBySocketConnection(getModel()
      .getSelectedSocketConnections());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledSocketStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
