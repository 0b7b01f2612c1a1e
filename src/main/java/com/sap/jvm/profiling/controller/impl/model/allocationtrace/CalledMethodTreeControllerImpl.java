/*
 * Supplies the resource names behind a called-method tree in an allocation trace. Selected method
 * paths shift the inherited base name to new called roots. Two further names build on that shifted
 * name: one appends a root shift, and the other appends a switch to the calling direction. The
 * model name adds a called-method tree provider and a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledMethodTreeControllerImpl extends
    AbstractCalledController<CalledMethodTreeController, TypedTreeModel>implements CalledMethodTreeController {

  public CalledMethodTreeControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // Uses paths rather than single methods, so a selected node is identified by its whole call
    // path.
    return getBaseName().addElement(new ShiftByCalledMethodPath(getSelectedMethodPaths()));
  }

  protected ResourceName getSelectedCalledNameForMethodsTotal() {
    // This adds ShiftCalledRoots on top of the path shift, so it depends on the same path
    // selection and differs from the total name only by that one element.
    return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    // The calling name also starts from the path-shifted name, so the callers shown are those of
    // the selected tree nodes.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateCalledMethodTreeProvider())
        .addElement(new CreateTypedTreeModel());
  }

}
