/*
 * Builds the resource names behind a blocking table of statistics per thread name. The called name
 * filters by the selected thread names through FilterByBlockingThreadName. The calling name
 * appends UseTopOfStackAsCalledRoots and then SwitchToCalling to that chain. The model name is
 * getBaseName() plus the thread name statistic provider and CreateTypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledThreadNameStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledThreadNameStatisticController}.
 */
public class BlockingCalledThreadNameStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadNameStatisticController, TypedTableModel>
                                                             implements BlockingCalledThreadNameStatisticController {


  /**
   * Constructs a new {@link BlockingCalledThreadNameStatisticControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter
   * 
   * @throws IOException
   */
  public BlockingCalledThreadNameStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Only the selected thread names go into this filter, unlike the thread id controller, which
    // passes ids as well.
    final FilterByBlockingThreadName filterElement = new FilterByBlockingThreadName(getSelectedThreadNames());

    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The filtered called chain first gets top-of-stack roots and then the switch to calling, in
    // this append order.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The selection plays no part in the model name; only the provider and table-model elements
    // are appended.
    return getBaseName().addElement(new CreateBlockingCalledThreadNameStatisticProvider())
                         .addElement(new CreateTypedTableModel());
  }
}
