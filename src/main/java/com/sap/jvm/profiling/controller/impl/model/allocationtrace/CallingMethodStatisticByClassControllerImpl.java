/*
 * Calling-side method statistic grouped by class, built on AbstractCallingController. The selected
 * classes, a method filter for those classes and a filter for their inlined classes are combined
 * into one UseClassesAsCallingRoots element. That element forms the calling view of the selection,
 * and appending SwitchToCalled to it gives the called view. The table model comes from the base
 * name.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassControllerImpl extends AbstractCallingController<CallingMethodStatisticByClassController, TypedTableModel> implements CallingMethodStatisticByClassController {

  public CallingMethodStatisticByClassControllerImpl(ResourceName n, ProgressReporter progressReporter) throws IOException {
    super(n, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Appending SwitchToCalled to the calling name makes the called view start from the same class
    // roots.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Both filters are built from the selected classes, so the roots and the filters describe the
    // same selection.
    ClassObject[] classObject = getSelectedClasses();
    MethodFilter methodFilter = getFilterForClasses(classObject);
    MethodFilter inlinedClassesFilter = getFilterForInlinedClasses(getSelectedClasses());
    // The classes, the method filter and the inlined-classes filter go into one element appended
    // to the base name.
    return getBaseName().addElement(new UseClassesAsCallingRoots(classObject, methodFilter, inlinedClassesFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // The table is built from the base name and the class-statistic provider, not from the
    // selected roots.
    return getBaseName().addElement(new CreateCallingMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
  }
}
