/*
 * Provides the resource names behind a table of network service statistics. The model name appends
 * a called-service statistic provider element and a typed table model element to the base name.
 * The called-side name filters the base name by the network services selected in the model. The
 * calling-side name extends that with UseTopOfStackAsCalledRoots and then SwitchToCalling, so it
 * starts from the same filtered data.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledServiceStatisticControllerImpl
  extends AbstractCalledController<CalledServiceStatisticController, TypedTableModel>
  implements CalledServiceStatisticController {

  public CalledServiceStatisticControllerImpl(ResourceName    resourceName,
                                              ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    final FilterByNetworkService filterElement = new FilterByNetworkService(getModel()
      .getSelectedNetworkServices());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The roots element goes before SwitchToCalling, and the selection filter underneath is
    // rebuilt from the model on each call.
    ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledServiceStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
