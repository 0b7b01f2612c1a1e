/*
 * Shows blocking data as a flat table with one row per method. Column 0 wraps the row's key in a
 * method entry. Later columns go to ProviderUtils with the index lowered by one, matching the spec
 * in which a Method column is prepended to the shared blocking values. The statistic sits beside
 * this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TableProvider TableProvider} for displaying information about the
 * blocking methods.
 * 
 */
public final class BlockingCalledMethodStatisticProvider extends SynchronizationTableProvider<BlockingCalledMethodStatistic> {

    public BlockingCalledMethodStatisticProvider(ResourceName name) {
        super(
                name,
                I18n._t(I18n.TextType.XTBS, "Blocking Methods (Flat)"),
                "views/method_statistic_called.png",
                ProviderUtils.getBlockingSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running",
                        "this method"), I18n.__("blocked Entity, ex: something was blocking {0}", "another method"), true)
                        .prepend(I18n._t(I18n.TextType.XCOL, "Method"),
                                I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, NormalMethod.class, "method", true, true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // For example, column 3 becomes ProviderUtils column 2 for the same entry.
        if (column == 0) {
            return new NormalMethod(statistic.getKey(entryId));
        }
        return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn(int columnIndex) {
        // Uses the same shift as getEntry, so metadata and values stay aligned.
        if (columnIndex == 0) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The statistic takes no parameters and is placed under the same parent as this provider.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatistic());
    }

}
