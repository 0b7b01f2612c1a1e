/*
 * Supplies the resource names behind a per-method statistic of called methods in an allocation
 * trace. The selected methods, with a method filter and an inlined-method filter built for them,
 * are appended to the inherited base name as called roots. The calling name appends a switch to
 * the calling direction onto that name. The model name adds a method statistic provider followed
 * by a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticControllerImpl extends
    AbstractCalledController<CalledMethodStatisticController, TypedTableModel>
    implements CalledMethodStatisticController {

  public CalledMethodStatisticControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // The methods array read here is used for both the roots and the method filter.
    MethodObject[] methods = getSelectedMethods();
    MethodFilter methodFilter = getFilterForMethods(methods);
    MethodFilter inlineFilter = getFilterForInlinedMethods(getSelectedMethods());
    return getBaseName().addElement(
        new UseMethodsAsCalledRoots(methods, methodFilter, inlineFilter));
  }

  /**
   * Because this is derived from the called name, callers are shown for the same method roots
   * under the same filters.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider is appended first, and the typed table model is appended after it.
    return getBaseName().addElement(new CreateCalledMethodStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }

}
