/*
 * Maps the rows selected in a typed table model to a ResourceName filtered by file ids, for the
 * calling view of a snapshot. The calling name appends a FilterByFileId built from the model's
 * current selection, and the called name adds a SwitchToCalled on top of it. The model itself
 * comes from a name that appends a detailed-file-statistic provider and then a typed table model
 * creator.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingDetailedFileStatisticControllerImpl
    extends AbstractCallingController<CallingDetailedFileStatisticController, TypedTableModel>
    implements CallingDetailedFileStatisticController {
  public CallingDetailedFileStatisticControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
    super(baseName, progressReporter);
  }
  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Deriving the called name from the calling name keeps both views on the same file filter.
    return getSelectedCallingNameTotal()
      .addElement(new SwitchToCalled());
  }
  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The model is queried three times, with false and true and for descriptors, and the arrays
    // are passed to FilterByFileId in that order.
    long[] selectedFileIds = getModel().getSelectedFileIds(false);
    long[] selectedFileIdsWithException = getModel().getSelectedFileIds(true);
    long[] selectedFiles = getModel().getSelectedFileDescriptors();
    FilterByFileId filterElement = new FilterByFileId(selectedFileIds, selectedFileIdsWithException, selectedFiles);
    return getBaseName().addElement(filterElement);
  }
  @Override
  protected ResourceName getModelName() {
    return getBaseName()
      .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingDetailedFileStatisticProvider())
      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
