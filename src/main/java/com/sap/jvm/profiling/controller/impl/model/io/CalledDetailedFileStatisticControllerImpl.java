/*
 * Called-side controller for the detailed file statistic table: it scopes its selection by the
 * file ids and descriptors selected in the model and builds its table model on the base name. It
 * passes true for isCalled, so only the Called* statistics of AbstractCalledController apply.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledDetailedFileStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller for model representations of the
 * {@link CalledDetailedFileStatistic} aggregation.
 */
public final class CalledDetailedFileStatisticControllerImpl extends
    AbstractCalledController<CalledDetailedFileStatisticController, TypedTableModel> implements
    CalledDetailedFileStatisticController {

  /**
   * Constructor for factory usages only.
   * 
   * @param name
   *          the name of the resource to control
   * @param reporter
   *          the progress reporter
   * @throws IOException
   *           signals I/O problems
   */
  public CalledDetailedFileStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    super(name, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Reads the model's selected file ids twice, once with false and once with true, plus the
    // selected descriptors, and wraps all three into one FilterByFileId element. The filter is
    // appended to the base name, not to the current resource name.
    final FilterByFileId filterElement = new FilterByFileId(this.getModel().getSelectedFileIds(false), this.getModel()
        .getSelectedFileIds(true), this.getModel().getSelectedFileDescriptors());
    return this.getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Order matters: the top-of-stack roots are set on the filtered called name before
    // SwitchToCalling is appended, so the calling view starts from that selection.
    final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
        .addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    // Appends the provider element and then the typed table model element to the base name,
    // matching the TypedTableModel type argument.
    return this.getBaseName().addElement(new CreateCalledDetailedFileStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }
}
