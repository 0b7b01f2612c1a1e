/*
 * Shows allocations as a tree of components, where each node pairs a FilterEntity key with byte
 * and object counts. Column 0 renders the node's key, and later columns are shifted down by one
 * and resolved through ProviderUtils against the inherited tree. The tree is addressed by taking
 * the method filters from this provider's last resource name element and building a snapshot-side
 * CreateCalledFilterTree element from them in its place.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * 
 * The provider for {@link CalledFilterTree}s.<br>
 *
 */
public final class CalledFilterTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, BytesAndObjects>, CalledFilterTree> {

  public CalledFilterTreeProvider(ResourceName rn) {
    // Unlike the flat component provider, which passes SUM_SELF, this spec uses
    // SUM_SELF_AND_TOTAL.
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Components (Hierarchical)"), 
          "views/filter_statistic.gif", 
          ProviderUtils.getSelfAndTotalSpec(rn, 
                              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), 
                              false, 
                              false, 
                              SumBehavior.SUM_SELF_AND_TOTAL)
          .prepend(I18n._t(I18n.TextType.XCOL, "Component"), 
                   I18n._t(I18n.TextType.XTOL, "The name of the component"), 
                   269, 
                   NormalFilterEntity.class, 
                   "component_name"));
  }

  @Override
  public ProviderEntry getEntry(Object node, int column) {
    if (column == 0) {
      // The untyped node handed in by the caller is converted by toNode before its key is read.
      return new NormalFilterEntity(toNode(node).getKey());
    } else {
      return ProviderUtils.getEntry(toNode(node), column-1, tree, this);
    }
  }

  @Override
  protected ResourceName getTreeName() {
    // The cast requires the last element to be a CreateCalledFilterTreeProvider and throws
    // ClassCastException otherwise.
    Elements.CreateCalledFilterTreeProvider currentScopateProvider = (Elements.CreateCalledFilterTreeProvider) getResourceName().getLastElement();
    MethodFilter[] newFilters = currentScopateProvider.getFilters();
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.alloc.Elements.CreateCalledFilterTree(newFilters));
  }

}
