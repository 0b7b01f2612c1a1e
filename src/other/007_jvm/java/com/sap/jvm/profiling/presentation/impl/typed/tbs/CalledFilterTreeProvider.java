/*
 * Shows a hierarchical tree of time statistics per component by wrapping a CalledFilterTree in the
 * value-tree provider base. The constructor prepends one component column to the self-and-total
 * columns, so tree values start at visible column 1. getTreeName derives the backing tree's
 * resource name from this provider's own name, passing along the method filters stored in its last
 * element. getEntry turns each tree element into a node and reads either its key or a shifted
 * value column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CalledFilterTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist>, CalledFilterTree> {
	public CalledFilterTreeProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Components (Hierarchical)"),
				"views/filter_statistic.gif",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity, ex: total time {0} was running",
										"this component"), false, false)
						.prepend(I18n._t(I18n.TextType.XCOL, "Component"),
							I18n._t(I18n.TextType.XTOL, "The component name"), 1, true,
							NormalFilterEntity.class, "component_name", true,
							true));
	}

    @Override
    protected ResourceName getTreeName() {
        // Assumes the last element is a CreateCalledFilterTreeProvider; a different element type
        // throws ClassCastException here.
        Elements.CreateCalledFilterTreeProvider provider =
                (Elements.CreateCalledFilterTreeProvider) getResourceName().getLastElement();
        MethodFilter[] filters = provider.getFilters();
        // Only the last element is replaced, with the snapshot-side CreateCalledFilterTree built
        // from the same filter array.
        return getResourceName().stripLastElement().addElement(
                new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledFilterTree(filters));
    }

	@Override
	public ProviderEntry getEntry(Object element, int column) {
	    // Converts the element to a node once and reuses it in both branches below.
	    SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist> node = toNode(element);
        // Column 0 shows the node's component key. Other columns are shifted by one, so visible
        // column 2 reads tree value column 1.
        if (column == 0) {
	        return new NormalFilterEntity(node.getKey());
	    } else {
	        return ProviderUtils.getEntry(node, column - 1, tree, this);
	    }
	}
}
