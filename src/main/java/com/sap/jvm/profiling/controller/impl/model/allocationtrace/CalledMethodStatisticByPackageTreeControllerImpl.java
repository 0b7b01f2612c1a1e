/*
 * Supplies the resource names behind a package-tree statistic of called methods in an allocation
 * trace. Selection handling matches the flat per-package table: the selected packages, with method
 * and inlined-method filters, become called roots on the inherited base name, and the calling name
 * appends a switch to the calling direction. Only the model name differs, adding a package-tree
 * provider and a typed tree model instead of a table.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeControllerImpl extends
    AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel>
    implements CalledMethodStatisticByPackageTreeController {

  public CalledMethodStatisticByPackageTreeControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // One read of the selection supplies the roots and both filters, so they cannot disagree
    // within a call.
    PackageName[] packages = getSelectedPackages();
    MethodFilter methodFilter = getFilterForPackages(packages);
    MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
  }

  /**
   * The calling name inherits the package roots and filters from the called name before switching
   * direction.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // A tree model is appended here, which matches the TypedTreeModel type argument of the
    // superclass.
    return getBaseName().addElement(new CreateCalledMethodStatisticByPackageTreeProvider())
        .addElement(new CreateTypedTreeModel());
  }

}
