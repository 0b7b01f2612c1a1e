/*
 * Supplies the resource names behind a per-package statistic of called methods in an allocation
 * trace. The selected packages, together with a method filter and an inlined-method filter for
 * them, are appended to the inherited base name as called roots. The calling name switches that
 * same name to the calling direction. The model name adds a by-package statistic provider and a
 * typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageControllerImpl extends
    AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel>
    implements CalledMethodStatisticByPackageController {

  public CalledMethodStatisticByPackageControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // The selection is read once, and the same array feeds the roots, the method filter and the
    // inlined filter, so all three describe one set of packages.
    PackageName[] packages = getSelectedPackages();
    MethodFilter methodFilter = getFilterForPackages(packages);
    MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
  }

  /**
   * This is built on the called name, so selecting packages gives matching caller and callee
   * views.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The provider has no constructor arguments, so the model name depends only on the base name.
    return getBaseName().addElement(new CreateCalledMethodStatisticByPackageProvider())
        .addElement(new CreateTypedTableModel());
  }

}
