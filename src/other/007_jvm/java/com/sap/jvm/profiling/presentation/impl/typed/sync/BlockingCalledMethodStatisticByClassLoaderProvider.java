/*
 * Shows blocking data as a flat table with one row per class loader. Column 0 wraps the
 * statistic's key for the row. The other columns come from ProviderUtils with the index lowered by
 * one, matching the order of the spec built in the constructor. The statistic sits beside this
 * provider's resource name and takes no parameters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TableProvider TableProvider} for displaying information about the
 * blockings aggregated by a classLoader.
 * 
 */
public final class BlockingCalledMethodStatisticByClassLoaderProvider
        extends SynchronizationTableProvider<BlockingCalledMethodStatisticByClassLoader> {

    public BlockingCalledMethodStatisticByClassLoaderProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocking Class Loaders"),
                "types/class_loader.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(
                        name,
                        I18n.__("Entity, ex: total time {0} was running", "any method loaded by this class loader"),
                        I18n.__("blocked Entity, ex: something was blocking {0}", "another method"), true).prepend(
                        I18n._t(I18n.TextType.XCOL, "Loader"),
                        I18n._t(I18n.TextType.XTOL, "The class loader"), 1, true, NormalClassLoader.class, "class_loader", true,
                        true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // For example, column 1 becomes ProviderUtils column 0, the first shared value column.
        if (column == 0) {
            return new NormalClassLoader(statistic.getKey(entryId));
        }
        return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn(int columnIndex) {
        // Uses the same index shift as getEntry, so metadata and values refer to the same column.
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
        // Swaps only the last name element, so the statistic lives under the same parent as this
        // provider.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatisticByClassLoader());
    }

}
