/*
 * Supplies a hierarchical tree of blocking statistics grouped by component, restricted by the
 * method filters in its resource name. Like the flat variant it prepends a component key column,
 * but it builds the shared spec with false and SumBehavior.SUM_SELF_AND_TOTAL rather than true and
 * SUM_SELF. Entries are read from the loaded tree's nodes, and getTreeName locates that tree from
 * the filters of this provider's own resource element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class BlockingCalledFilterTreeProvider
    extends
    SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndCount>, BlockingCalledFilterTree> {
  public BlockingCalledFilterTreeProvider(final ResourceName resourceName) {
    super(resourceName,
        I18n._t(I18n.TextType.XTBS, "Blocking Components (Hierarchical)"),
        "views/filter_statistic.gif",
        ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "this component"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another component"), false, SumBehavior.SUM_SELF_AND_TOTAL)
                                                  .prepend(I18n._t(I18n.TextType.XCOL, "Component"),
                                                      I18n._t(I18n.TextType.XTOL, "The name of the component"), 41,
                                                      NormalFilterEntity.class, "component_name"));
  }

  @Override
  public void createChildren(final Object node, final ProgressReporter progressReporter) throws IOException {
    // Child creation is not expected for this tree: with assertions enabled this call fails with
    // AssertionError, otherwise it returns without doing anything.
    assert false;
  }

  @Override
  protected ResourceName getTreeName() {
    // The resource name must end with the presentation-level tree provider element, or the cast
    // throws ClassCastException; its filters are copied into the snapshot-level tree element that
    // replaces it.
    final Elements.CreateBlockingCalledFilterTreeProvider createBlockingCalledFilterTreeProvider =
        (Elements.CreateBlockingCalledFilterTreeProvider)getResourceName().getLastElement();
    final MethodFilter[] filters = createBlockingCalledFilterTreeProvider.getFilters();
    return getResourceName().stripLastElement().addElement(
        new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockingCalledFilterTree(filters));
  }

  @Override
  public ProviderEntry getEntry(final Object node, final int column) {
    // Column 0 shows the node key as a filter entity; other columns shift down by one, so column 1
    // is value column 0 of the node.
    if (column == 0) {
      return new NormalFilterEntity(toNode(node).getKey());
    }
    return ProviderUtils.getEntry((SelfAndTotalValueTreeNode) toNode(node), column - 1, (ValueTreeBase) this.tree, this);
  }

  @Override
  public void createSubNodes(final Object node, final ProgressReporter progressReporter) throws IOException {
    // As with createChildren, sub-node creation is not expected here and only trips an assertion
    // when assertions are enabled.
    assert false;
  }
}
