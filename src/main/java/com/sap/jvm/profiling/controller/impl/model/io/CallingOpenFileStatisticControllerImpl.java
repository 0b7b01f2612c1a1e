/*
 * Builds the resource names behind a calling open-file statistic table. Both the selection name
 * and the model name read the last element of this controller's own resource name, cast it to the
 * open-file controller element, and take the file-filter resource it carries. The selection name
 * narrows the base name by the selected file names and then by that file-filter resource; the
 * called-side name adds SwitchToCalled. The model name passes the same filter resource into its
 * provider.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingOpenFileStatisticControllerImpl extends AbstractCallingController<CallingOpenFileStatisticController, TypedTableModel> implements CallingOpenFileStatisticController {

  public CallingOpenFileStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Built on the calling name, so the called view keeps both file filters.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Precondition: this controller's resource name must end with a
    // CreateCallingOpenFileStatisticController element; any other last element makes the cast
    // throw ClassCastException.
    Elements.CreateCallingOpenFileStatisticController controllerName = (Elements.CreateCallingOpenFileStatisticController) getResourceName().getLastElement();
    ResourceName openFileFilterResource = controllerName.getName();
    // The filter resource from the controller element is applied to the selection as well as to
    // the provider, so the selected rows and the table are filtered by the same resource.
    FilterByFileFilterResource openFileFilterElement = new FilterByFileFilterResource(openFileFilterResource);
    FilterByFileName filterFileName = new FilterByFileName(getModel().getSelectedFileNames());
    // The file-name filter is appended before the file-filter-resource element, so the name
    // element comes first in the chain.
    return getBaseName().addElement(filterFileName).addElement(openFileFilterElement);
  }

  @Override
  protected ResourceName getModelName() {
    Elements.CreateCallingOpenFileStatisticController controllerName = (Elements.CreateCallingOpenFileStatisticController) getResourceName().getLastElement();
    ResourceName openFileFilterResource = controllerName.getName();
    // The provider gets the filter resource as an argument, which ties the table's contents to the
    // controller element used to create it.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingOpenFileStatisticProvider(openFileFilterResource)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
