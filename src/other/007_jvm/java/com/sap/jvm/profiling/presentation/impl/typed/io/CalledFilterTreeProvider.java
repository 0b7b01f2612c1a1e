/*
 * Presents a hierarchical per-component I/O tree whose first column holds each node's component,
 * while the remaining columns come from the self-and-total spec. getTreeName takes the method
 * filters from this provider's own name element and builds the tree's resource name from them.
 * getEntry reads values for a node from the inherited tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.io.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CalledFilterTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, IOOperations>, CalledFilterTree> {

  public CalledFilterTreeProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Components (Hierarchical)"), "views/filter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName,
        false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component")).<NormalFilterEntity> prepend(I18n._t(I18n.TextType.XCOL,
        "Component"), I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class, "component_name", true, true));
  }

  @Override
  protected ResourceName getTreeName() {
    // This provider's name must end in a CreateCalledFilterTreeProvider element, otherwise the
    // cast throws ClassCastException.
    Elements.CreateCalledFilterTreeProvider lastElement = (Elements.CreateCalledFilterTreeProvider) getResourceName().getLastElement();
    MethodFilter[] filters = lastElement.getFilters();
    // The snapshot-level Elements class needs its full name because the simple name is taken by
    // the imported presentation-level class. The filters pass through unchanged.
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledFilterTree(filters));
  }

  @SuppressWarnings("unchecked")
  @Override
  public ProviderEntry getEntry(Object node, int column) {
    if (column == 0) {
      // The node arrives as Object and is converted with toNode before its key is read.
      return new NormalFilterEntity(toNode(node).getKey());
    } else {
      // Columns after the first map to spec index minus one and are looked up for the same node in
      // the inherited tree.
      return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
    }
  }

}
