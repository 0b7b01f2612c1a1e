/*
 * Controller for a waiting-thread-name table. Its model name appends a statistic-provider element
 * and a typed-table element to the base name. The thread names selected in that model become a
 * filter on the base name for the called view. The calling view adds top-of-stack roots and a
 * switch to the calling view on top of that filtered name.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.WaitingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class WaitingThreadNameStatisticControllerImpl
    extends
      AbstractCalledController<WaitingThreadNameStatisticController, TypedTableModel>
    implements WaitingThreadNameStatisticController {
  public WaitingThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name, reporter, false);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Only the selected names are used here, unlike the ID controller, which also passes the
    // selected IDs.
    final ThreadElements.FilterByThreadName filterElement = 
        new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Built on the called-side name so that both views share the same name filter.
    return getSelectedCalledNameTotal()
        .addElement(new UseTopOfStackAsCalledRoots())
        .addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName()
        .addElement(
            new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateWaitingThreadNameStatisticProvider())
        .addElement(
            new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
