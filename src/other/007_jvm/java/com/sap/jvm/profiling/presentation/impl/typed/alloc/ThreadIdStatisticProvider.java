/*
 * Supplies the allocation table that breaks bytes and objects down by thread: the thread id is in
 * column 0, a thread name in column 1, and bytes and objects in columns 2 and 3. The row key holds
 * both id and name, and getColumn exposes them as separate parts of the key column. Everything
 * from column 2 on goes to ProviderUtils with the index reduced by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends AllocationTableProvider<ThreadIdStatistic> {

    public ThreadIdStatisticProvider(ResourceName snapshotResource) {
        // The id column is prepended last and so ends up first, matching getEntry.
        super(snapshotResource, I18n._t(TextType.XTBS, "Threads By ID"), "views/thread_statistic.gif", //$NON-NLS-1$ //$NON-NLS-2$
                ProviderUtils.getBytesAndObjectsSpec(snapshotResource)
                        .prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), //$NON-NLS-1$//$NON-NLS-2$
                                13,
                                NormalThreadName.class, "thread_name")
                        .prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The id of the thread"), //$NON-NLS-1$//$NON-NLS-2$
                                257,
                                NormalThreadId.class, "thread_id")); //$NON-NLS-1$
        // getColumnSpec is an instance method and so cannot run before super(); only column 0, the
        // thread id, is passed as a compare key column, which leaves out the name.
        getColumnSpec().setCompareKeyColumns(0);
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            return new NormalThreadId(statistic.getKey(id).getId());
        } else if (column == 1) {
            // The name is read through getUTFName from the same key that supplies the id.
            return new NormalThreadName(statistic.getKey(id).getUTFName());
        }
        return ProviderUtils.getEntry(id, column - 2, statistic, this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // Both key columns come from one composite key column, split into its id and name
            // parts.
            return statistic.getKeyColumn().getIdColumn();
        } else if (column == 1) {
            return statistic.getKeyColumn().getNameColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last resource element with the thread-id statistic element.
        return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
    }
    
}
