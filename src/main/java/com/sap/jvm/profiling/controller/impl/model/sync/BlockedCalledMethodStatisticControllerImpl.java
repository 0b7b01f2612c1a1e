/*
 * Builds resource names for a table of blocked-call method statistics and for views rooted at the
 * methods selected in it. The model name appends a provider element and a table model element to
 * the base name. The called name appends one element carrying the selected methods and two filters
 * derived from them. The calling name adds a switch element on top of that, so it always follows
 * the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class BlockedCalledMethodStatisticControllerImpl extends AbstractCalledController<BlockedCalledMethodStatisticController, TypedTableModel>
implements BlockedCalledMethodStatisticController {

  public BlockedCalledMethodStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  /**
   * Reads the selection afresh on each call, so a changed table selection yields a different name.
   */
  protected ResourceName getSelectedCalledNameTotal() {
    final MethodObject[] methods = getModel().getSelectedMethods();
    final MethodFilter methodFilter = getFilterForMethods(methods);
    final MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
    return getBaseName().addElement(new UseMethodsAsCalledRoots(methods,methodFilter,inlineFilter));
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodStatisticProvider()).addElement(new CreateTypedTableModel());
  }

}
