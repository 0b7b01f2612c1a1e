/*
 * Presents component time statistics as a hierarchical tree rather than a flat table. Nodes are
 * self-and-total tree nodes keyed by component. The tree name is derived from the method filters
 * stored in the last element of this provider's resource name. getEntry answers column 0 with the
 * node's component. Every other column is shifted down by one and passed, together with the node
 * and the tree, to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CalledFilterTreeProvider
    extends
    PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist>, CalledFilterTree>
{
  public CalledFilterTreeProvider(
      final ResourceName resourceName)
  {
    // Compared with the flat component table, this spec passes a different flag pair and uses
    // SUM_SELF_AND_TOTAL as the sum behaviour.
    super(resourceName, I18n
        ._t(I18n.TextType.XTBS, "Components (Hierarchical)"), "views/filter_statistic.gif",
        ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__(
            "Entity, ex: total time {0} was running", "this component"), false, false,
            SumBehavior.SUM_SELF_AND_TOTAL).prepend(
            I18n._t(I18n.TextType.XCOL, "Component"),
            I18n._t(I18n.TextType.XTOL, "The component name"), 269,
            NormalFilterEntity.class, "component_name"));
  }

  @Override
  protected ResourceName getTreeName()
  {
    // The cast throws ClassCastException unless the last element is a
    // CreateCalledFilterTreeProvider. Its filters are carried over unchanged into the snapshot
    // tree element.
    final Elements.CreateCalledFilterTreeProvider resourceNameElement =
        (Elements.CreateCalledFilterTreeProvider)getResourceName().getLastElement();
    final MethodFilter[] filters = resourceNameElement.getFilters();
    return getResourceName().stripLastElement().addElement(
        new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledFilterTree(filters));
  }

  public ProviderEntry getEntry(final Object object, final int column)
  {
    final SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist> node = toNode(object);
    if (column == 0) {
      return new NormalFilterEntity(node.getKey());
    }
    return ProviderUtils.getEntry(
        node,
        column - 1,
        (ValueTreeBase)tree,
        this);
  }
}
