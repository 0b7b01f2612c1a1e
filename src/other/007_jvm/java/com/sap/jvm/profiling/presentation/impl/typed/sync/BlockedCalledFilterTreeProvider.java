/*
 * Supplies a hierarchical view of blocked time per component, in which each tree node is keyed by
 * a filter entity and carries self and total time-and-count values. The constructor prepends a
 * component column to the blocked self-and-total spec, which is built with the flag false rather
 * than the true used by the flat providers. getTreeName maps this provider's resource name onto
 * the snapshot tree element that uses the same method filters. getEntry renders a node: column 0
 * comes from the node's key, and every later column comes from ProviderUtils with its index
 * shifted down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Provider class for tree of blocked time for specified components
 *
 */
public final class BlockedCalledFilterTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndCount>, BlockedCalledFilterTree> {
  
  /**
   * Constructs a new filter tree provider with the specified resource name
   * @param resourceName the resource name
   */
  public BlockedCalledFilterTreeProvider(final ResourceName resourceName) {
    super(
        resourceName, 
        I18n._t(I18n.TextType.XTBS, "Blocked Components (Hierarchical)"),
        "views/filter_statistic.gif",
        ProviderUtils.getBlockedSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this component"), false).prepend(I18n._t(I18n.TextType.XCOL, "Component"), 
            I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class, "component_name", true, true)
    );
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
    // The cast requires the last resource name element to be a filter tree provider element; a
    // different element type throws ClassCastException.
    final Elements.CreateBlockedCalledFilterTreeProvider lastElement = (Elements.CreateBlockedCalledFilterTreeProvider) this.getResourceName().getLastElement();
    final MethodFilter[] filters = lastElement.getFilters();
    
    // Only the last path element changes: it becomes the snapshot tree element built from the same
    // filters.
    return this.getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockedCalledFilterTree(filters));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final Object nodeObject, final int column) {
    if (column == 0) {
      // toNode converts the untyped node object from the caller into the typed tree node, and that
      // node's key is the filter entity shown in the component column.
      return new NormalFilterEntity((this.toNode(nodeObject).getKey()));
    }
    
    // For example, view column 1 asks ProviderUtils for spec column 0, which matches the single
    // prepended column.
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
