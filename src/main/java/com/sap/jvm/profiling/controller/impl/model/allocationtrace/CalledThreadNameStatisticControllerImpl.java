/*
 * Supplies the resource names behind a per-thread-name statistic of called data in an allocation
 * trace. The selected thread names filter the inherited base name. The calling name then adds
 * top-of-stack roots and a switch to the calling direction. The model name pairs a thread-name
 * statistic provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadNameStatisticControllerImpl extends
    AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel>
    implements CalledThreadNameStatisticController {

  public CalledThreadNameStatisticControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // Only the names are passed here, unlike the thread-id controller, which also passes ids.
    FilterByThreadName filterElement = new FilterByThreadName(getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  protected ResourceName getSelectedCallingNameTotal() {
    // The order matters: the roots are taken from the tops of the filtered stacks before the
    // direction switch is applied to them.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
        new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The table model element follows the provider element, so it is built from the provider's
    // output.
    return getBaseName().addElement(new CreateCalledThreadNameStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }

}
