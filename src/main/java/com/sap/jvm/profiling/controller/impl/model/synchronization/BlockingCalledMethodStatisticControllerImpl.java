/*
 * Builds the resource names behind a blocking table of called-method statistics for selected
 * methods. The selected methods become called roots through UseMethodsAsCalledRoots, with a method
 * filter and an inline filter derived from them. The calling name appends SwitchToCalling to that
 * chain. The model name is getBaseName() with the method statistic provider and
 * CreateTypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledMethodStatisticController}.
 */
public final class BlockingCalledMethodStatisticControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticController, TypedTableModel>
                                                               implements BlockingCalledMethodStatisticController {


  /**
   * Constructs a new {@link BlockingCalledMethodStatisticControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter for reporting progress
   * @throws IOException
   */
  public BlockingCalledMethodStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The methods array goes unchecked into both filter builders and into the roots element; the
    // result is rebuilt from getBaseName() on every call.
    final MethodObject[] methods = getSelectedMethods();
    final MethodFilter methodFilter = getFilterForMethods(methods);
    final MethodFilter inlineFilter = getFilterForInlinedMethods(getSelectedMethods());

    return getBaseName().addElement(new UseMethodsAsCalledRoots(methods, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The calling view is the total called chain with SwitchToCalling added as its final element.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The model name ignores the selection and is the same for every call on one controller.
    return getBaseName().addElement(new CreateBlockingCalledMethodStatisticProvider())
                        .addElement(new CreateTypedTableModel());
  }
}
