/*
 * Called-side controller for the file statistic table: it scopes its selection by the file names
 * selected in the model and builds its table model on the base name. It passes true for isCalled,
 * so only the Called* statistics of AbstractCalledController apply.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledFileStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller for model representations of the {@link CalledFileStatistic}
 * aggregation.
 */
public final class CalledFileStatisticControllerImpl extends
    AbstractCalledController<CalledFileStatisticController, TypedTableModel> implements CalledFileStatisticController {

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
  public CalledFileStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    super(name, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // A new element is built on each call, so the name always reflects the model's latest file
    // name selection.
    final FilterByFileName filterElement = new FilterByFileName(this.getModel().getSelectedFileNames());
    return this.getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The roots are taken from the top of stack on the filtered name first, and only then is the
    // view switched to calling.
    final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
        .addElement(new SwitchToCalling());
    return name;
  }

  @Override
  protected ResourceName getModelName() {
    // Provider element first, then the typed table model element, both on the base name.
    return this.getBaseName().addElement(new CreateCalledFileStatisticProvider())
        .addElement(new CreateTypedTableModel());
  }
}
