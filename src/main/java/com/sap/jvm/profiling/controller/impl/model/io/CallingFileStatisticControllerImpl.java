package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * {@link ResourceController} implementation for {@link TypedTableModel}s of calling methods in
 * snapshots filtered by file names.
 */
public final class CallingFileStatisticControllerImpl extends
    AbstractCallingController<CallingFileStatisticController, TypedTableModel> implements
    CallingFileStatisticController {
  /**
   * Creates a {@link CallingFileStatisticControllerImpl} for the given {@link ResourceName} and
   * sets its reporter.
   * 
   * @param baseName the base name
   * @param progressReporter the {@link ProgressReporter}
   * @throws IOException if an error occurs during model retrieval
   */
  public CallingFileStatisticControllerImpl(ResourceName baseName,
      ProgressReporter progressReporter) throws IOException {
    super(baseName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Derived from the calling selection, so the called view is filtered by exactly the same file
    // names.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The names are taken from the model at call time. An empty selection still adds a filter
    // element, which gives a different name from baseName alone.
    UTF8String[] selectedFileNames = getModel().getSelectedFileNames();
    FilterByFileName filterElement = new FilterByFileName(selectedFileNames);
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getModelName() {
    // The calling file-statistic provider comes first and the typed table is built on it; swapping
    // the two elements gives a different name.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingFileStatisticProvider())
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
