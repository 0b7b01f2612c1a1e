/*
 * Builds the resource names behind a calling-method tree, where a selection is a set of method
 * paths rather than single methods. The selection name shifts the base name by the selected paths;
 * the called-side name and the methods name both extend that shifted name, one with SwitchToCalled
 * and one with ShiftCallingRoots. The model name chains a tree provider and typed tree model onto
 * the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingMethodTreeControllerImpl extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel> implements CallingMethodTreeController {

  public CallingMethodTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Starts from the path-shifted name, so the called view is scoped to the same selected paths.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Selected paths are passed whole, so the shift keeps the call context of each path, not just
    // its last method.
    return getBaseName().addElement(new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
  }

  @Override
  protected ResourceName getSelectedCallingNameForMethodsTotal() {
    // This extra override is what sets the tree apart: a methods view is the path-shifted name
    // plus a root shift.
    return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
  }

  @Override
  protected ResourceName getModelName() {
    // Independent of the selected paths; only the base name and the two creation elements.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
  }
}
