/*
 * Shows the blocked calling-method statistic grouped by package as a flat table. Column 0 is the
 * package and the remaining columns are the blocked self and total values from ProviderUtils.
 * Because one column is prepended, getEntry and getColumn both subtract one before delegating, and
 * the statistic is located next to this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCallingMethodStatisticByPackage}.
 */
public final class BlockedCallingMethodStatisticByPackageProvider extends SynchronizationTableProvider<BlockedCallingMethodStatisticByPackage> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodStatisticByPackageProvider(ResourceName resourceName) {
        // The flag passed to getBlockedSelfAndTotalSpec is true, matching the other flat
        // calling-method tables; the hierarchical package provider passes false.
        super(
            resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Packages (Flat)"),
            "types/package.gif", 
            ProviderUtils.getBlockedSelfAndTotalSpec(
                    resourceName, 
                    I18n.__("Entity, ex: total time {0} was running", "a method in this package"), 
                    true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Package"),
                    I18n._t(I18n.TextType.XTOL, "The package"),
                    1, 
                    true,
                    NormalPackage.class, 
                    "package", true, true));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // The row key is the whole package and is wrapped directly.
            return new NormalPackage(this.statistic.getKey(row));
        }
        // Shift by one, so table column 2 becomes ProviderUtils column 1.
        return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0)  {
            // The package column is backed by the statistic's own key column.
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
        // The flat by-package statistic is addressed by swapping the last element of this
        // provider's resource name.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodStatisticByPackage());
    }
}
