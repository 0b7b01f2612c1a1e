/*
 * Supplies the resource names behind a per-class statistic of called methods in an allocation
 * trace. The selected classes, together with a method filter and an inlined-method filter built
 * for them, become the called roots appended to the inherited base name. The calling name appends
 * a switch to the calling direction on top of that. The model name is the base name plus a
 * by-class statistic provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassControllerImpl extends
    AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel>
    implements CalledMethodStatisticByClassController {

  public CalledMethodStatisticByClassControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // The same classes array serves as the roots and as input to the method filter, so those two
    // always agree.
    ClassObject[] classes = getSelectedClasses();
    MethodFilter methodFilter = getFilterForClasses(classes);
    MethodFilter inlineFilter = getFilterForInlinedClasses(getSelectedClasses());
    return getBaseName().addElement(
        new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
  }

  /**
   * This derives from the called name, so the callers shown belong to the same class roots and
   * filters.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider takes no arguments, so unlike the filter controllers this model name does not
    // depend on the last element of the controller's resource name.
    return getBaseName().addElement(new CreateCalledMethodStatisticByClassProvider())
        .addElement(new CreateTypedTableModel());
  }

}
