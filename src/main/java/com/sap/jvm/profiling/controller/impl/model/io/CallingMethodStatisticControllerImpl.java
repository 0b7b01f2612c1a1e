/*
 * Builds the resource names behind a calling-method statistic table keyed by individual methods.
 * The selection name turns the methods selected in the model into calling roots, together with a
 * method filter and an inlined-method filter derived from the same array. The called-side name
 * appends SwitchToCalled to that selection name. The model name chains a provider element and a
 * typed table model onto the inherited base name, independent of any selection.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticControllerImpl extends AbstractCallingController<CallingMethodStatisticController, TypedTableModel> implements CallingMethodStatisticController {

  public CallingMethodStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Derived from the calling name so both directions share the same roots and filters; the
    // switch element is the only addition.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    MethodObject[] methods = getModel().getSelectedMethods();
    // The two filters differ only in what they match: the selected methods themselves, or code
    // inlined from them. Both get the same selected array.
    MethodFilter filter = getFilterForMethods(methods);
    MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
    return getBaseName().addElement(new UseMethodsAsCallingRoots(methods, filter, inlineFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // Provider element first, table-model element second; no selected methods enter this name.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
