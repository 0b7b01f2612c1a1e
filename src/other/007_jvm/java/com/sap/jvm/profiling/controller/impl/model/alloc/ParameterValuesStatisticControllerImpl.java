/*
 * Drives the parameter-values statistic table for allocation traces and turns the rows selected in
 * it into resource names for follow-up called and calling views. The model name comes from the
 * base name plus a provider element and a typed-table-model element. The selection is read from
 * the model each time a name is requested.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.alloc.ParameterValuesStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValuesStatisticController, TypedTableModel> implements ParameterValuesStatisticController
{

  public ParameterValuesStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException
  {
    super(resourceName, progressReporter, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getSelectedCalledNameTotal()
  {
    // The spec name from MptUtils and the selected values both feed the roots element below. The
    // same array p is used both for filtering and for rooting.
    String name = MptUtils.getMptSpecName(getBaseName());
    Parameter[] p = getModel().getSelectedParameterValues();
    // Appends the filter first and the called-roots element second. For selected values p the
    // result is base, then FilterByParameterValues(p), then UseParameterValuesAsCalledRoots(name,
    // p).
    return getBaseName().addElement(new FilterByParameterValues(p)).addElement(new UseParameterValuesAsCalledRoots(name, p));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getSelectedCallingNameTotal()
  {
    // Reuses the complete called name and adds SwitchToCalling at its end, so the calling view
    // keeps the same filter and roots.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getModelName()
  {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateParameterValuesStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }



}
