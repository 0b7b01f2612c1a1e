/*
 * Builds the resource names behind a calling-method statistic table grouped by package. The
 * selection name takes the packages selected in the model, derives two method filters from them
 * and appends a UsePackagesAsCallingRoots element to the inherited base name. The called-side name
 * is that same selection name with SwitchToCalled added. The model name does not depend on the
 * selection; it chains a provider element and a table-model element onto the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageController, TypedTableModel> implements CallingMethodStatisticByPackageController {

  public CallingMethodStatisticByPackageControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Built on the calling name rather than the base name, so the called view keeps the package
    // roots and both filters and differs only by the final switch element.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    PackageName[] packages = getModel().getSelectedPackages();
    // Both filters come from the same package array: one matches the packages' own methods, the
    // other methods inlined from them. Both travel inside the root element with the packages.
    MethodFilter filter = getFilterForPackages(packages);
    MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, filter, inlineFilter));
  }

  @Override
  protected ResourceName getModelName() {
    // The provider element is appended before the table-model element, and this name reads no
    // selection, so it stays the same however the user's selection changes.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingMethodStatisticByPackageProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
}
