/*
 * Shows blocking data as a flat table with one row per package. Column 0 wraps the row's key.
 * Every other column is passed to ProviderUtils with the index lowered by one, in the same order
 * as the constructor's spec, where a Package column is prepended to the shared blocking values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TableProvider TableProvider} for displaying information about the
 * blockings aggregated by the package.
 * 
 */
public final class BlockingCalledMethodStatisticByPackageProvider
        extends SynchronizationTableProvider<BlockingCalledMethodStatisticByPackage> {

    public BlockingCalledMethodStatisticByPackageProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocking Packages (Flat)"),
                "types/package.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(name,
                        I18n.__("Entity, ex: total time {0} was running", "any method in this package"), I18n.__(
                                "blocked Entity, ex: something was blocking {0}", "another method"), true).prepend(
                        I18n._t(I18n.TextType.XCOL, "Package"),
                        I18n._t(I18n.TextType.XTOL, "The package"), 1, true, NormalPackage.class, "package", true, true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        if (column == 0) {
            // For example, column 2 returns ProviderUtils column 1 for the same entry.
            return new NormalPackage(statistic.getKey(entryId));
        }
        return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            return statistic.getKeyColumn();
        }
        // Uses the same shift as getEntry, so column metadata and values line up.
        return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The statistic takes no parameters and is placed under the same parent as this provider's
        // name.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatisticByPackage());
    }

}
