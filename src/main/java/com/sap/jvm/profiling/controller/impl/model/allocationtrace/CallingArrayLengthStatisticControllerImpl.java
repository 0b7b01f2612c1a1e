/*
 * Calling-side statistic table grouped by allocated array length, built on
 * AbstractCallingController. Its table model comes from the base name alone. The lengths the user
 * selects become a FilterAllocatedArraysByLength element, and both the calling and the called view
 * of the selection are built on that element.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingArrayLengthStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingArrayLengthStatisticControllerImpl extends AbstractCallingController<CallingArrayLengthStatisticController, TypedTableModel> implements CallingArrayLengthStatisticController {

  public CallingArrayLengthStatisticControllerImpl(ResourceName n, ProgressReporter progressReporter) throws IOException {
    super(n, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The called view is derived from the calling one by appending SwitchToCalled, so both cover
    // the same length-filtered allocations.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getBaseName().addElement(getFilterElement());
  }

  private FilterAllocatedArraysByLength getFilterElement() {
    // A new element is created on each call, so it reflects the lengths selected at that moment.
    return new FilterAllocatedArraysByLength(getSelectedArrayLengths());
  }

  @Override
  public boolean canGetArrayLengthStatistic() {
    // Returns true without looking at the selection, unlike the class statistic, which depends on
    // onlyArraysSelected.
    return true;
  }

  @Override
  protected ResourceName getModelName() {
    // The model name is built from the base name and not from the selection, so the table does not
    // change when the selection does.
    return getBaseName().addElement(new CreateCallingArrayLengthStatisticProvider()).addElement(new CreateTypedTableModel());
  }
}
