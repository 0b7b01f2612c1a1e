/*
 * Builds the resource names that a parameter-value statistic view needs: one for the statistic's
 * table model, and called and calling names for the parameter values currently selected in that
 * model. The called name filters the base resource by those values and makes them the called
 * roots, tagged with a spec name derived from the base name. The calling name is the called name
 * with a switch to the calling direction appended, so both views follow the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValuesStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateParameterValuesStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValuesStatisticController, TypedTableModel> 
                                                          implements ParameterValuesStatisticController {
  public ParameterValuesStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
    super(baseName, progressReporter, false);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    final String specName = MptUtils.getMptSpecName(getBaseName());
    final Parameter[] parameterValues = getModel().getSelectedParameterValues();
    // Both elements are built from the same selected array, and the filter element is appended
    // before the called-roots element.
    return getBaseName().addElement(new FilterByParameterValues(parameterValues))
                        .addElement(new UseParameterValuesAsCalledRoots(specName, parameterValues));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Reuses the called name, so the calling view keeps the same filter and roots as the called
    // view.
    return getSelectedCalledNameTotal()
              .addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName()
              .addElement(new CreateParameterValuesStatisticProvider())
              .addElement(new CreateTypedTableModel());
  }

}
