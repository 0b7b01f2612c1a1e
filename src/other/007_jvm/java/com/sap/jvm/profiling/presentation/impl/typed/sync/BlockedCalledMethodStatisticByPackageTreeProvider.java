/*
 * Supplies a hierarchical view of blocked time per package, in which each tree node is keyed by a
 * package name and holds self and total time-and-count values. The constructor prepends a package
 * column to the blocked self-and-total spec built with false. getTreeName derives the snapshot
 * tree name from this provider's resource name. getEntry renders column 0 from the node's key
 * together with a leaf flag, and every other column through ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Provider for tree list of blocked time for each package
 *
 */
public final class BlockedCalledMethodStatisticByPackageTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockedCalledMethodStatisticByPackageTree> {
  /**
   * Constructor
   * @param resourceName the resource name
   */
  public BlockedCalledMethodStatisticByPackageTreeProvider(final ResourceName resourceName) {
    // The package column uses NormalPackagePart rather than the NormalPackage used by the flat
    // package provider, because each node holds one part of the package tree.
    super( resourceName, 
        I18n._t(I18n.TextType.XTBS, "Blocked Packages (Hierarchical)"), 
        "types/package.gif", 
        ProviderUtils.getBlockedSelfAndTotalSpec( resourceName, I18n.__("Entity, ex: total time {0} was running", "this package"), false).prepend( //$NON-NLS-1$ //$NON-NLS-2$
        I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package name"), 1, true, NormalPackagePart.class, "package", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void createChildren(final Object parent, final ProgressReporter reporter) throws IOException {
    assert(false);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getTreeName() {
    // The last resource name element is swapped for a snapshot tree element that takes no
    // arguments.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageTree());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final Object nodeObject, final int column) {
    if (column == 0) {
      // The second argument is true exactly when the node has no children, so it marks leaf
      // packages.
      return new NormalPackagePart((this.toNode(nodeObject).getKey()), !this.toNode(nodeObject).hasChildren());
    }
    
    // For example, view column 2 asks ProviderUtils for spec column 1 of this node's values.
    return ProviderUtils.getEntry(this.toNode(nodeObject), column - 1, this.tree, this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException {
    assert(false);
  }
}
