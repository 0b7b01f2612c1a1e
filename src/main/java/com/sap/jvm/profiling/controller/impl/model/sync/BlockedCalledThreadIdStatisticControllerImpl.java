/*
 * Builds resource names for a table of blocked-call statistics grouped by thread id, and for views
 * filtered to the threads selected in it. The called name appends a filter built from the selected
 * ids and names. The calling name extends it with top-of-stack roots and then a switch to the
 * calling direction, so the filter is applied before the roots change.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedCalledThreadIdStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadIdStatisticController, TypedTableModel>
implements BlockedCalledThreadIdStatisticController {

  public BlockedCalledThreadIdStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    // Both the selected ids and the selected names go into the filter, read from the model's
    // current selection on each call.
    final ThreadElements.FilterByBlockedThreadId filterElement = new ThreadElements.FilterByBlockedThreadId(getModel().getSelectedThreadIds(),getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledThreadIdStatisticProvider()).addElement(new CreateTypedTableModel());
  }

}
