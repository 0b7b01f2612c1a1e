/*
 * Builds resource names for a package tree of blocked-call method statistics. One name creates the
 * tree model, and the others turn the tree's package selection into called or calling roots. Each
 * name extends the base name with appended elements. The calling name is the called name plus one
 * switch element, so both views describe the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByPackageTreeControllerImpl extends AbstractCalledController<BlockedCalledMethodStatisticByPackageTreeController, TypedTreeModel>
implements BlockedCalledMethodStatisticByPackageTreeController {

  public BlockedCalledMethodStatisticByPackageTreeControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
  }
  
  /**
   * Recomputed on every call from the model's current selection. The method filter and the inline
   * filter come from the same package array, so the roots and their inlined frames cover the same
   * packages.
   */
  protected ResourceName getSelectedCalledNameTotal() {
    final PackageName[] packages = getModel().getSelectedPackages();
    final MethodFilter methodFilter = getFilterForPackages(packages);
    final MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCalledRoots(packages,methodFilter,inlineFilter));
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
  }

}
