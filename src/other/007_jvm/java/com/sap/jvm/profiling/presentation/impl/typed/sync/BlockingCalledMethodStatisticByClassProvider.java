/*
 * Shows blocking data as a flat table with one row per class. Two key columns come before the
 * shared blocking values: a class-type column and the class name, both built from the same row
 * key. Value columns therefore start at index 2, and both getEntry and getColumn lower the index
 * by two before calling ProviderUtils. The statistic sits beside this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TableProvider TableProvider} for displaying information about the
 * blockings aggregated by a class.
 * 
 */
public final class BlockingCalledMethodStatisticByClassProvider extends SynchronizationTableProvider<BlockingCalledMethodStatisticByClass> {

    public BlockingCalledMethodStatisticByClassProvider(ResourceName name) {
        // The Class column is prepended first and the type column after it, so the type column
        // ends up at index 0 and Class at index 1. The type column has an empty header and its
        // flags set to false.
        super(
                name,
                I18n._t(I18n.TextType.XTBS, "Blocking Classes"),
                "views/class_statistic.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running",
                        "any method of this class"), I18n.__("blocked Entity, ex: something was blocking {0}",
                        "another method"), true).prepend(I18n._t(I18n.TextType.XCOL, "Class"),
                        I18n._t(I18n.TextType.XTOL, "The class name"), 1, true, NormalClass.class, "class_name", true, true)
                        .prepend(I18n._t(I18n.TextType.XCOL, ""), I18n._t(I18n.TextType.XTOL, "The type of the class"), 1, false,
                                NormalClassType.class, "class_type", false, false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // Columns 0 and 1 wrap the same key in different entry types, one for the type and one for
        // the name.
        if (column == 0) {
            return new NormalClassType(statistic.getKey(entryId));
        }
        if (column == 1) {
            return new NormalClass(statistic.getKey(entryId));
        }
        // For example, column 4 becomes ProviderUtils column 2.
        return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            // Callers must accept null at index 0 because the type column has no statistic column
            // behind it. Only index 1 maps to the key column.
            return null; // No column for the class type
        }
        if (columnIndex == 1) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(columnIndex - 2, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element with the by-class statistic element under the same parent.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatisticByClass());
    }

}
