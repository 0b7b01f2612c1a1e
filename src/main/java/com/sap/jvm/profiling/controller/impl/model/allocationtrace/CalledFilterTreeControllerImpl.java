/*
 * Supplies the resource names behind a tree of called-filter data in an allocation trace. Selected
 * filter entity paths, rather than single entities, shift the inherited base name by either self
 * or total path. Each calling name appends a switch to the calling direction onto the matching
 * called name. The model name is the base name plus a tree provider built from the creating
 * element's filters, then a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledFilterTreeControllerImpl extends
    AbstractCalledController<CalledFilterTreeController, TypedTreeModel> implements
    CalledFilterTreeController {

  public CalledFilterTreeControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  /**
   * The path selection is read on each call, so the returned name reflects the selection current
   * at that moment.
   */
  protected ResourceName getSelectedCalledNameSelf() {
    return getBaseName().addElement(
        new ShiftByCalledFilterEntitySelfPath(getSelectedFilterEntityPaths()));
  }

  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName().addElement(
        new ShiftByCalledFilterEntityTotalPath(getSelectedFilterEntityPaths()));
  }

  /**
   * This shares the self-path shift with the called name, so the caller and callee views start
   * from the same nodes.
   */
  protected ResourceName getSelectedCallingNameSelf() {
    return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // This works only when this controller's resource name ends with the tree-controller creation
    // element; otherwise the cast throws ClassCastException.
    CreateCalledFilterTreeController element = (CreateCalledFilterTreeController) getResourceName()
        .getLastElement();
    return getBaseName()
        .addElement(new CreateCalledFilterTreeProvider(element.getFilters()))
        .addElement(new CreateTypedTreeModel());
  }

}
