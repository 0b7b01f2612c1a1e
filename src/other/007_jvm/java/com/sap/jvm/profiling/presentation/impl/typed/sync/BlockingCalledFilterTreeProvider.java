/*
 * Shows blocking data grouped by component as a tree instead of a table. It uses the same column
 * layout as the flat variant, except that the shared spec is built with false instead of true.
 * Column 0 wraps the node's key, and later columns go to ProviderUtils with the index lowered by
 * one. The tree's resource name comes from the filters in this provider's own name. Both
 * child-expansion hooks only assert and build nothing.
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
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TreeProvider TreeProvider} for displaying information about the
 * blockings aggregated by a filter.
 * 
 */
public final class BlockingCalledFilterTreeProvider
        extends
        SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndCount>, BlockingCalledFilterTree> {

    public BlockingCalledFilterTreeProvider(ResourceName name) {
        super(
                name,
                I18n._t(I18n.TextType.XTBS, "Blocking Components (Hierarchical)"),
                "views/filter_statistic.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(
                        name, I18n.__("Entity, ex: total time {0} was running", "this component"), I18n
                                .__("blocked Entity, ex: something was blocking {0}", "another component"), false).prepend(
                        I18n._t(I18n.TextType.XCOL, "Component"),
                        I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class,
                        "component_name", true, true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createChildren(Object node, ProgressReporter r) throws IOException {
        // With assertions enabled, any call throws an AssertionError. With assertions disabled,
        // the method returns without creating any children.
        assert false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getTreeName() {
        // The cast requires the last element to be the presentation-side tree provider element. A
        // different element type throws a ClassCastException.
        Elements.CreateBlockingCalledFilterTreeProvider name = (Elements.CreateBlockingCalledFilterTreeProvider) getResourceName()
                .getLastElement();
        MethodFilter[] filters = name.getFilters();
        // Builds the snapshot-side tree element with the same filters, placed under the same
        // parent as this provider's name.
        return getResourceName().stripLastElement().addElement(
                new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockingCalledFilterTree(filters));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(Object id, int column) {
        if (column == 0) {
            // toNode converts the id given by the view into the typed tree node, whose key is the
            // component shown in column 0.
            return new NormalFilterEntity(toNode(id).getKey());
        }
        return ProviderUtils.getEntry(toNode(id), column - 1, tree, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createSubNodes(Object node, ProgressReporter r) throws IOException {

        // Behaves like createChildren: it fails only when assertions are enabled and otherwise
        // does nothing.
        assert false;
    }
}
