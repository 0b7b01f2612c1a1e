/*
 * Supplies a hierarchical view of blocked time per method, in which each tree node is keyed by a
 * method location and holds self and total time-and-count values. The constructor prepends a
 * method column to the blocked self-and-total spec built with false. createChildren and
 * createSubNodes convert the caller's node object with toNode and pass the expansion to the
 * snapshot tree, together with the progress reporter. getEntry renders column 0 as a called method
 * from the node key, and the remaining columns through ProviderUtils, shifted down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * provider class for tree of blocked time per method
 *
 */
public final class BlockedCalledMethodTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockedCalledMethodTree> {
  /**
   * Constructs a new method tree provider with specified resource name
   * @param resourceName the resource name
   */
  public BlockedCalledMethodTreeProvider(final ResourceName resourceName) {
    // The key column uses CalledMethod entries, not the NormalMethod used by the flat method
    // provider.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Methods (Hierarchical)"), "views/method_tree_called.png", ProviderUtils.getBlockedSelfAndTotalSpec( //$NON-NLS-1$
      resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false).prepend( //$NON-NLS-1$ //$NON-NLS-2$
      I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, CalledMethod.class, "method", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void createChildren(final Object parent, final ProgressReporter reporter) throws IOException {
    // The tree builds the children of the typed node, and any IOException it throws passes to the
    // caller.
    this.tree.createChildren(this.toNode(parent), reporter);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getTreeName() {
    // The last resource name element is replaced by a snapshot tree element that takes no
    // arguments.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodTree());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final Object nodeObject, final int column) {
    if (column == 0) {
      return new CalledMethod((this.toNode(nodeObject).getKey()));
    }
    
    // For example, view column 1 asks ProviderUtils for spec column 0 of this node.
    return ProviderUtils.getEntry(this.toNode(nodeObject), column - 1, this.tree, this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException {
    // The sub-node request goes to the same tree with the typed node and the caller's reporter.
    this.tree.createSubNodes(this.toNode(node), reporter);
  }
}
