/*
 * Provides the resource names behind a table of called-method statistics. The model name is the
 * base name followed by a called-method statistic provider element and a typed table model
 * element. The called-side selection name wraps the methods currently selected in the model in a
 * UseMethodsAsCalledRoots element, along with two method filters derived from that same array. The
 * calling-side name is that result with SwitchToCalling appended, so both sides rest on the same
 * selection.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticControllerImpl
  extends AbstractCalledController<CalledMethodStatisticController, TypedTableModel>
  implements CalledMethodStatisticController {

  public CalledMethodStatisticControllerImpl(ResourceName    resourceName,
                                             ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The selection is read anew on every call, and this one array feeds the roots element and
    // both filters, so they are built from the same methods.
    MethodObject[]              methods = getModel().getSelectedMethods();
    MethodFilter methodFilter =
      getFilterForMethods(methods);
    MethodFilter inlineFilter =
      getFilterForInlinedMethods(methods);
    return getBaseName().addElement(new UseMethodsAsCalledRoots(methods, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

}
