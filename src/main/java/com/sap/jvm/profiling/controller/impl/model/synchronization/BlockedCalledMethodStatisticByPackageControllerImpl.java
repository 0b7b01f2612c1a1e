/*
 * Builds the resource names a package-grouped statistic of blocked called methods needs. Only the
 * total variant of the selection is supplied here. The selected packages are wrapped, together
 * with a method filter for them and a filter for their inlined methods, into one called-roots
 * element, and the calling side appends SwitchToCalling to that name. The table model name is
 * fixed and ignores the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * View which shows package-based statistic information.
 *
 */
public final class BlockedCalledMethodStatisticByPackageControllerImpl 
    extends AbstractCalledController<BlockedCalledMethodStatisticByPackageController, TypedTableModel>
    implements BlockedCalledMethodStatisticByPackageController {
  public BlockedCalledMethodStatisticByPackageControllerImpl(final ResourceName baseName, 
      final ProgressReporter reporter) throws IOException {
    super(baseName, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The same packages array feeds both the filter and the inliner filter, and all three go into
    // one UsePackagesAsCalledRoots element.
    final PackageName[] packages = getSelectedPackages();
    final MethodFilter filter = getFilterForPackages(packages);
    final MethodFilter inliner = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, filter, inliner));
  }

  /**
   * The calling side is the called-side total name plus SwitchToCalling.
   */
  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }
  
  /**
   * Always the same shape: the base name, the package statistic provider, then
   * CreateTypedTableModel.
   */
  @Override
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByPackageProvider()).
        addElement(new CreateTypedTableModel());
  }  
}
