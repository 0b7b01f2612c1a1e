/*
 * Provides the resource names behind a table of open socket statistics. The controller's own
 * resource name must end with a CreateCalledOpenSocketStatisticController element, and both
 * getSelectedCalledNameTotal and getModelName read the resource name it carries. That name
 * parameterises the statistic provider and, on the selection side, a FilterBySocketFilterResource
 * appended after the filter on the selected socket connections. The calling-side name extends the
 * called-side name with UseTopOfStackAsCalledRoots and then SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledOpenSocketStatisticControllerImpl
  extends AbstractCalledController<CalledOpenSocketStatisticController, TypedTableModel>
  implements CalledOpenSocketStatisticController {

  public CalledOpenSocketStatisticControllerImpl(ResourceName    resourceName,
                                                 ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // If the last element of the resource name is of any other type, this cast throws
    // ClassCastException.
    Elements.CreateCalledOpenSocketStatisticController createElement = (Elements.CreateCalledOpenSocketStatisticController) getResourceName()
            .getLastElement();
    ResourceName openSocketFilterName = createElement.getName();
    FilterBySocketFilterResource openSocketFilterElement = new FilterBySocketFilterResource(openSocketFilterName);
    final FilterBySocketConnection nameFilterElement     =
      new FilterBySocketConnection(getModel().getSelectedSocketConnections());
    return getBaseName().addElement(nameFilterElement).addElement(openSocketFilterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The roots are set from the top of stack before the switch to the calling view, and the two
    // elements are appended in that order onto the filtered name.
    ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    Elements.CreateCalledOpenSocketStatisticController createElement = (Elements.CreateCalledOpenSocketStatisticController) getResourceName()
            .getLastElement();
    ResourceName filterName = createElement.getName();
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledOpenSocketStatisticProvider(filterName))
      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
