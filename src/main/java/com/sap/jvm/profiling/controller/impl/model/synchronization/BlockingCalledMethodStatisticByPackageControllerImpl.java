/*
 * Builds the resource names behind a blocking table that groups called methods by package. The
 * selected packages become called roots through UsePackagesAsCalledRoots, paired with a method
 * filter and an inline filter built from the same package array. The calling name appends
 * SwitchToCalling to that chain. The model name appends the by-package statistic provider and
 * CreateTypedTableModel to getBaseName().
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledMethodStatisticByPackageController}.
 */
public final class BlockingCalledMethodStatisticByPackageControllerImpl extends AbstractCalledController<BlockingCalledMethodStatisticByPackageController, TypedTableModel>
                                                                         implements BlockingCalledMethodStatisticByPackageController {



  /**
   * Constructs a new {@link BlockingCalledMethodStatisticByPackageControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter for reporting progress
   * @throws IOException
   */
  public BlockingCalledMethodStatisticByPackageControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The package array is read once and reused for both filters and the roots element, so all
    // three describe the same selection.
    final PackageName[] packages = getSelectedPackages();
    final MethodFilter methodFilter = getFilterForPackages(packages);
    final MethodFilter inlineFilter = getFilterForInlinedPackages(packages);

    return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Only total names are overridden here. The calling chain is the total called chain followed
    // by SwitchToCalling.
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // Independent of the selection: the model name is getBaseName() plus the provider and the
    // table-model element, appended in this order.
    return getBaseName().addElement(new CreateBlockingCalledMethodStatisticByPackageProvider())
                        .addElement(new CreateTypedTableModel());
  }
}
