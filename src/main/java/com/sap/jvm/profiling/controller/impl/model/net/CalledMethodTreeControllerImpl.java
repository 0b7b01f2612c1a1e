/*
 * Provides the resource names behind a tree of called methods. The model name appends a
 * called-method tree provider element and a typed tree model element to the base name. Selection
 * names start from the base name shifted by the method paths selected in the tree. The methods
 * variant appends ShiftCalledRoots to that shifted name, and the calling variant appends
 * SwitchToCalling to it.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledMethodTreeControllerImpl
  extends AbstractCalledController<CalledMethodTreeController, TypedTreeModel>
  implements CalledMethodTreeController {

  public CalledMethodTreeControllerImpl(ResourceName    resourceName,
                                        ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Takes the selected paths from the tree model, not bare methods, and reads them on every
    // call.
    return getBaseName().addElement(new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths()));
  }

  @Override
  protected ResourceName getSelectedCalledNameForMethodsTotal() {
    return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
  }

}
