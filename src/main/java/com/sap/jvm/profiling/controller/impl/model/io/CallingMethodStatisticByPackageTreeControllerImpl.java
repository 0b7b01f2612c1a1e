/*
 * Builds the resource names behind a calling-method statistic tree grouped by package, matching
 * the table variant in every step except the final model element. The selection name uses the
 * packages selected in the tree model as calling roots, with a package filter and an
 * inlined-package filter. The called-side name extends that with SwitchToCalled. The model name
 * chains a tree provider and a typed tree model onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageTreeController, TypedTreeModel> implements CallingMethodStatisticByPackageTreeController {

  public CallingMethodStatisticByPackageTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Reusing the calling name keeps the package roots and filters identical on both sides; only
    // the trailing switch element differs.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // The selection is read on every call, so each name built reflects the tree model's current
    // selection.
    PackageName[] packages = getModel().getSelectedPackages();
    MethodFilter filter = getFilterForPackages(packages);
    MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, filter, inlineFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // Unlike the selection names, this one ignores the selection; it depends only on the base name
    // and the two appended elements, provider first.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodStatisticByPackageTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
  }

}
