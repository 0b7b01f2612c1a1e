/*
 * Supplies the resource names behind a per-thread-id statistic of called data in an allocation
 * trace. The selected thread ids and names filter the inherited base name. The calling name puts
 * top-of-stack roots and then a switch to the calling direction on top of that filter. The model
 * name pairs a thread-id statistic provider with a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadIdStatisticControllerImpl extends
    AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel>
    implements CalledThreadIdStatisticController {

  public CalledThreadIdStatisticControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // Both the selected ids and the selected names are passed to the filter element, each read at
    // call time.
    FilterByThreadId filterElement = new FilterByThreadId(getSelectedThreadIds(),
        getSelectedThreadNames());
    return getBaseName().addElement(filterElement);
  }

  protected ResourceName getSelectedCallingNameTotal() {
    // The filter does not set called roots, so top-of-stack roots are added first, and the switch
    // to the calling direction must come after them.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
        new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider takes no arguments, so the model name depends only on the base name.
    return getBaseName().addElement(new CreateCalledThreadIdStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }

}
