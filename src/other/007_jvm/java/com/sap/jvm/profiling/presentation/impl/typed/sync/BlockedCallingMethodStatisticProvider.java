/*
 * Shows the blocked calling-method statistic as a flat table keyed by method. Column 0 is the
 * method and the remaining columns are the blocked self and total values from ProviderUtils.
 * getEntry and getColumn both offset later indexes by the one prepended column, and the statistic
 * is found next to this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCallingMethodStatistic}.
 */
public final class BlockedCallingMethodStatisticProvider extends SynchronizationTableProvider <BlockedCallingMethodStatistic> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodStatisticProvider(ResourceName resourceName) {
        // This passes true for the flag of getBlockedSelfAndTotalSpec, while the hierarchical
        // calling-method provider passes false for the same statistic kind.
        super(
            resourceName, 
            I18n._t(I18n.TextType.XTBS, "Blocked Calling Methods (Flat)"), 
            "views/method_statistic_calling.png",
            ProviderUtils.getBlockedSelfAndTotalSpec(
                resourceName, 
                I18n.__("Entity, ex: total time {0} was running", "this method"), 
                true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Method"), 
                    I18n._t(I18n.TextType.XTOL, "The method name"),
                    1,
                    true,
                    NormalMethod.class,
                    "method",
                    true,
                    true));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // The row key is the method and is wrapped directly for column 0.
            return new NormalMethod(this.statistic.getKey(row));
        }
        // Shift by one, so table column 1 is ProviderUtils column 0.
        return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0) {
            // The method column is backed by the statistic's key column without a cast.
            return this.statistic.getKeyColumn();
        }
        // The same offset of one as in getEntry keeps entries and columns aligned.
        return ProviderUtils.getColumn(column - 1, this.statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // The flat statistic is addressed by replacing the last element of this provider's
        // resource name.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodStatistic());
    }

}
