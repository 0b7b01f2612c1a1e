/*
 * Shows blocking data as a flat table with one row per component. Column 0 holds the component
 * key. Every later column is passed to ProviderUtils with its index lowered by one. The
 * constructor's spec prepends a Component column to the shared blocking self-and-total spec, and
 * that spec must keep the same order as this index mapping. The statistic behind the table is
 * named after the method filters carried in this provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TableProvider TableProvider} for displaying information about the
 * blockings aggregated by a filter.
 * 
 */
public final class BlockingCalledFilterStatisticProvider extends SynchronizationTableProvider<BlockingCalledFilterStatistic> {

    public BlockingCalledFilterStatisticProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocking Components (Flat)"),
                "views/filter_statistic.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(
                        name, I18n.__("Entity, ex: total time {0} was running", "this component"), I18n
                                .__("blocked Entity, ex: something was blocking {0}", "another component"), true).prepend(
                        I18n._t(I18n.TextType.XCOL, "Component"),
                        I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class,
                        "component_name", true, true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // The index lowers by one because ProviderUtils only knows the shared value columns. For
        // example, table column 3 becomes ProviderUtils column 2 of the same entry.
        if (column == 0) {
            return new NormalFilterEntity(statistic.getKey(entryId));
        }
        return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn(int columnIndex) {
        // Uses the same shift as getEntry, so the column metadata and the cell values stay aligned
        // for every index.
        if (columnIndex == 0) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // The cast requires the last name element to be the presentation-side provider element.
        // Any other element type throws a ClassCastException here.
        Elements.CreateBlockingCalledFilterStatisticProvider name = (Elements.CreateBlockingCalledFilterStatisticProvider) getResourceName().getLastElement();
        MethodFilter[] filters = name.getFilters();
        // Builds the snapshot-side element from the same filters under the same parent, so the
        // provider and its statistic refer to one filter set.
        return getResourceName().stripLastElement().addElement(
                new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockingCalledFilterStatistic(filters));
    }

}
