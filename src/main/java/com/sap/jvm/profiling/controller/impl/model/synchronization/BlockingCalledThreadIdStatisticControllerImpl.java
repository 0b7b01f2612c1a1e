/*
 * Builds the resource names behind a blocking table of statistics per thread id. The called name
 * filters by the selected thread ids together with the selected thread names through
 * FilterByBlockingThreadId. The calling name appends UseTopOfStackAsCalledRoots and
 * SwitchToCalling to that filtered chain. The model name appends the thread id statistic provider
 * and CreateTypedTableModel to getBaseName().
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledThreadIdStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledThreadIdStatisticController}.
 */
public class BlockingCalledThreadIdStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadIdStatisticController, TypedTableModel>
                                                           implements BlockingCalledThreadIdStatisticController {


  /**
   * Constructs a new {@link BlockingCalledThreadIdStatisticControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter
   * 
   * @throws IOException
   */
  public BlockingCalledThreadIdStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Both the selected ids and the selected names go into the filter element, and the selection
    // is read on each call.
    final FilterByBlockingThreadId filterElement = new FilterByBlockingThreadId(getSelectedThreadIds(), getSelectedThreadNames());

    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Top-of-stack roots are set on the filtered chain before switching to the calling side;
    // swapping the two appends would build a different chain.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The model name does not depend on the selected threads.
    return getBaseName().addElement(new CreateBlockingCalledThreadIdStatisticProvider())
                         .addElement(new CreateTypedTableModel());
  }
}
