/*
 * Shows the blocked calling-method statistic grouped by class as a table with two leading columns,
 * both filled from the same class key. Column 0 holds the class type under an empty header, and
 * column 1 holds the class name. The remaining columns are the blocked self and total values from
 * ProviderUtils, offset by two. getColumn has no column to back the type entry and returns null
 * for index 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCallingMethodStatisticByClass}.
 */
public final class BlockedCallingMethodStatisticByClassProvider extends SynchronizationTableProvider <BlockedCallingMethodStatisticByClass> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodStatisticByClassProvider(ResourceName resourceName) {
        // The type spec is prepended after the class spec, which places it at index 0, in front of
        // the class name. The type spec also has an empty header and false for the flag that is
        // true on the name spec.
        super(
                        resourceName, 
            I18n._t(I18n.TextType.XTBS, "Blocked Classes"),
            "views/class_statistic.gif",
            ProviderUtils.getBlockedSelfAndTotalSpec(
                resourceName, 
                I18n.__("Entity, ex: total time {0} was running", "a method of this class"), 
                true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Class"), 
                    I18n._t(I18n.TextType.XTOL, "The class name"),
                    1, 
                    true, 
                    NormalClass.class, 
                    "class_name", true, true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, ""), 
                    I18n._t(I18n.TextType.XTOL, "The type of the class"),
                    1, 
                    false, 
                    NormalClassType.class, 
                    "class_type",
                    false,
                    false));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // Columns 0 and 1 wrap the very same row key, only in different entry types.
            return new NormalClassType(this.statistic.getKey(row));
        }
        if (column == 1) {
            return new NormalClass(this.statistic.getKey(row));
        }
        // Shift past both key columns; for example, table column 2 becomes ProviderUtils column 0.
        return ProviderUtils.getEntry(row, column - 2, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0) {
            // The class-type column has no backing statistic column, so callers of getColumn must
            // accept null for index 0.
            return null;
        }
        if (column == 1) {
            // The name column is backed by the statistic's key column, with no cast.
            return this.statistic.getKeyColumn();
        }
        // The offset of two matches getEntry.
        return ProviderUtils.getColumn(column - 2, this.statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // The by-class statistic is addressed by replacing the last element of this provider's
        // resource name.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodStatisticByClass());
    }
}
