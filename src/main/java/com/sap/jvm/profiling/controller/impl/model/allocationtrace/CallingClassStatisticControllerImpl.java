/*
 * Calling-side statistic table grouped by allocated class, built on AbstractCallingController. The
 * table model comes from the base name, and the selected classes become a
 * FilterAllocatedObjectByClass element. The called view appends SwitchToCalled to that filtered
 * name, so both views share one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingClassStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingClassStatisticControllerImpl extends AbstractCallingController<CallingClassStatisticController, TypedTableModel> implements CallingClassStatisticController {

  public CallingClassStatisticControllerImpl(ResourceName n, ProgressReporter progressReporter) throws IOException {
    super(n, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Deriving the called name from the calling name keeps both views on the same class-filtered
    // data.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The element takes the session together with the currently selected classes, and it is
    // rebuilt on every call.
    return getBaseName().addElement(new FilterAllocatedObjectByClass(getSession(), getSelectedClasses()));
  }

  @Override
  public boolean canGetArrayLengthStatistic() {
    // The array-length statistic is offered only when onlyArraysSelected holds for the current
    // selection.
    return onlyArraysSelected();
  }

  @Override
  protected ResourceName getModelName() {
    // Built from the base name alone, so the class table itself is independent of the selection.
    return getBaseName().addElement(new CreateCallingClassStatisticProvider()).addElement(new CreateTypedTableModel());
  }
}
