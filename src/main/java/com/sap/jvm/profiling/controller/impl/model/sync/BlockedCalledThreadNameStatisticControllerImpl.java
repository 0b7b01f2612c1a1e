/*
 * Builds resource names for a table of blocked-call statistics grouped by thread name, and for
 * views filtered to the names selected in it. The model name appends a provider element and a
 * table model element to the base name, while the selection names append a name filter instead.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public class BlockedCalledThreadNameStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadNameStatisticController, TypedTableModel>
implements BlockedCalledThreadNameStatisticController { 

  public BlockedCalledThreadNameStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    final ThreadElements.FilterByBlockedThreadName filterElement = new ThreadElements.FilterByBlockedThreadName(getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  /**
   * Top-of-stack roots are added after the thread-name filter and before the switch, so the
   * calling view is rooted at the top of stack of what the filter kept.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledThreadNameStatisticProvider()).addElement(new CreateTypedTableModel());
  }

}
