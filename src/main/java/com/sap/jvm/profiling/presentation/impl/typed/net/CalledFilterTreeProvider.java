/*
 * Presents network operations as a tree of components defined by method filters, each node holding
 * self and total values. The constructor prepends a component column to the spec. getTreeName
 * derives the snapshot tree name from the filters in this provider's resource name. getEntry
 * answers column 0 with the node's key and passes other columns, shifted by one, to ProviderUtils
 * together with the inherited tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.net.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CalledFilterTreeProvider extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, NetworkOperations>, CalledFilterTree> {
  
  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledFilterTreeProvider}.
   */
  public CalledFilterTreeProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Components (Hierarchical)"), "views/filter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(
      resourceName, false, SumBehavior.SUM_SELF_AND_TOTAL, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component")).prepend(I18n._t(TextType.XCOL, "Component"), I18n._t(TextType.XTOL, "The name of the component"), 269, NormalFilterEntity.class, "component_name"));
  }

  @Override
  protected ResourceName getTreeName() {
    // Requires the last element of the resource name to be a CreateCalledFilterTreeProvider; any
    // other type makes this cast throw ClassCastException.
    Elements.CreateCalledFilterTreeProvider lastElement = (Elements.CreateCalledFilterTreeProvider) getResourceName().getLastElement();
    final MethodFilter[] filters = lastElement.getFilters();
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledFilterTree(filters));
  }

  @Override
  public ProviderEntry getEntry(final Object node, int column) {
    if(column == 0){
      // Column 0 shows the node's key, which is the filter entity of this component.
      return new NormalFilterEntity(this.toNode(node).getKey());
    } else{
      // Column 1 maps to spec column 0, because the component column was prepended in front of the
      // spec.
      return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
    }
    
  }

}
