/*
 * Builds resource names for a flat table of blocked-call method statistics grouped by package, and
 * for views rooted at the packages selected in it. The model name pairs a provider element with a
 * table model element. The selection is turned into calling roots with a method filter and an
 * inline filter, and the called name switches direction on top of that.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByPackageController, TypedTableModel>
implements BlockedCallingMethodStatisticByPackageController {

  public BlockedCallingMethodStatisticByPackageControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  /**
   * The same package array feeds both filters and the roots element, so they cannot disagree about
   * which packages are meant.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    final PackageName[] packages = getModel().getSelectedPackages();
    final MethodFilter methodFilter = getFilterForPackages(packages);
    final MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCallingRoots(packages,methodFilter,inlineFilter));
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCallingMethodStatisticByPackageProvider()).addElement(new CreateTypedTableModel());
  }

}
