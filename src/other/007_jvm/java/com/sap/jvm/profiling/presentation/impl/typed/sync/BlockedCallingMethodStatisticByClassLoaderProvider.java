/*
 * Shows the blocked calling-method statistic grouped by class loader as a table. Column 0 is the
 * loader and the remaining columns are the blocked self and total values from ProviderUtils. The
 * one prepended column means getEntry and getColumn both offset later indexes by one, and the
 * statistic is found through a resource name derived from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCallingMethodStatisticByClassLoader}.
 */
public final class BlockedCallingMethodStatisticByClassLoaderProvider extends SynchronizationTableProvider<BlockedCallingMethodStatisticByClassLoader> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
        // The flag passed to getBlockedSelfAndTotalSpec is true here, as in the other flat
        // calling-method tables, while the thread-keyed and tree providers pass false.
        super(
            resourceName, 
            I18n._t(I18n.TextType.XTBS, "Blocked Class Loaders"),
            "types/class_loader.gif",
            ProviderUtils.getBlockedSelfAndTotalSpec(
                    resourceName, 
                    I18n.__("Entity, ex: total time {0} was running", "a method loaded by this class loader"), 
                    true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Loader"), 
                    I18n._t(I18n.TextType.XTOL, "The class loader"),
                    1, 
                    true,
                    NormalClassLoader.class,
                    "class_loader",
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
            // The row key is the class loader itself and is wrapped directly as the entry for
            // column 0.
            return new NormalClassLoader(this.statistic.getKey(row));
        }
        // Shift by one: table column 1 is ProviderUtils value column 0.
        return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0) {
            // Unlike the thread-keyed providers, this key column is returned without a cast.
            return this.statistic.getKeyColumn();
        }
        // The same offset of one as in getEntry.
        return ProviderUtils.getColumn(column - 1, this.statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // The by-class-loader statistic is addressed by replacing the last element of this
        // provider's resource name.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodStatisticByClassLoader());
    }
}
