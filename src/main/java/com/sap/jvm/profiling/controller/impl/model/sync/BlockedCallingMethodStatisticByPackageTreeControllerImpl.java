/*
 * Builds resource names for a package tree of blocked-call method statistics and for views rooted
 * at the packages selected in the tree. Its calling and called names are built the same way as for
 * the flat package table. Only the provider element and the tree model element in the model name
 * differ.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByPackageTreeController, TypedTreeModel>
implements BlockedCallingMethodStatisticByPackageTreeController {

  public BlockedCallingMethodStatisticByPackageTreeControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter);
  }
  
  protected ResourceName getSelectedCalledNameTotal() {
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  /**
   * Reads the tree's package selection on each call and derives both filters from it before
   * appending the roots element to the base name.
   */
  protected ResourceName getSelectedCallingNameTotal() {
    final PackageName[] packages = getModel().getSelectedPackages();
    final MethodFilter methodFilter = getFilterForPackages(packages);
    final MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
    return getBaseName().addElement(new UsePackagesAsCallingRoots(packages,methodFilter,inlineFilter));
  }

  /**
   * Appends a tree model element rather than a table model element, so the result is shown as a
   * tree.
   */
  protected ResourceName getModelName() {
    return getBaseName().addElement(new CreateBlockedCallingMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
  }

}
