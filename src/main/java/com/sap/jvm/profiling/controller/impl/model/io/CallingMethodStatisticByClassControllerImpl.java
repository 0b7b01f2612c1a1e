package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * {@link ResourceController} implementation for {@link TypedTableModel}s of calling methods in
 * snapshots filtered by classes of methods.
 */
public final class CallingMethodStatisticByClassControllerImpl extends
    AbstractCallingController<CallingMethodStatisticByClassController, TypedTableModel> implements
    CallingMethodStatisticByClassController {
  /**
   * Creates a {@link CallingMethodStatisticByClassControllerImpl} for the given {@link ResourceName} and sets its reporter.
   * 
   * @param baseName the base name
   * @param progressReporter the {@link ProgressReporter}
   * @throws IOException if an error occurs during model retrieval
   */
  public CallingMethodStatisticByClassControllerImpl(ResourceName baseName,
      ProgressReporter progressReporter) throws IOException {
    super(baseName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Builds on the calling selection and then switches to the called view, so both views share
    // the same class roots.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The selection is read once, so the roots, the method filter and the inline filter all refer
    // to the same classes even if the model's selection changes meanwhile.
    final ClassObject[] selectedClasses = getModel().getSelectedClasses();
    MethodFilter methodFilter = getFilterForClasses(selectedClasses);
    // A separate filter for inlined classes is passed alongside, so the root element receives both
    // the direct and the inlined matches of the selection.
    MethodFilter inlineFilter = getFilterForInlinedClasses(selectedClasses);
    return getBaseName().addElement(
        new UseClassesAsCallingRoots(selectedClasses, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // Provider first, then the typed table; the order of elements is part of the name.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodStatisticByClassProvider())
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
