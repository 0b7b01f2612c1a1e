/*
 * Supplies the allocation table that lists method invocations, each row keyed by an invocation id,
 * with its invocation count and its self and total allocation figures. Columns run id, invocation
 * count, then the four self/total columns from ProviderUtils.getSelfAndTotalSpec. getEntry and
 * getColumn reach those four by subtracting two. The statistic itself is held by
 * AllocationTableProvider and located through getStatisticName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodInvocationStatisticProvider extends AllocationTableProvider<MethodInvocationStatistic> {

    public MethodInvocationStatisticProvider(ResourceName snapshotResource) {
        // With sortedBySelf false, the 256 bit sits on Total Bytes rather than Self Bytes; "this
        // method" fills the {0} in the self and total tooltips.
        super(snapshotResource, I18n._t(TextType.XTBS, "Method Invocations"),
                "views/method_invocation_statistic.gif", ProviderUtils.getSelfAndTotalSpec(snapshotResource,
                        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                                "this method"), false, false).prepend( //$NON-NLS-1$
                        I18n._t(TextType.XCOL, "Invocations"), //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The number of method invocations"), //$NON-NLS-1$
                        261,
                        NrOfInvocations.class, "nr_method_invocations")
                        .prepend(I18n._t(TextType.XCOL, "Id"), I18n._t(TextType.XTOL, "The id of the method invocation"), //$NON-NLS-1$ //$NON-NLS-2$
                                269, NormalMethodInvocationId.class,
                                "method_invocation_index")); //$NON-NLS-1$
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            return new NormalMethodInvocationId(statistic.getKey(id));
        } else if (column == 1) {
            // The row's invocation count is paired with the count over the whole statistic, which
            // comes from the no-argument getOther, so the entry carries both the row figure and
            // the overall figure.
            return new NrOfInvocations(statistic.getOther(id).getTotalInvocations(), statistic.getOther()
                    .getTotalInvocations());
        }
        // Example: column 4 becomes 2, which ProviderUtils reads as Total Bytes.
        return ProviderUtils.getEntry(id, column - 2, statistic, this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        } else if (column == 1) {
            return statistic.getOtherColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of the resource name for the method-invocation statistic element.
        return getResourceName().stripLastElement()
                .addElement(new Elements.CreateMethodInvocationStatistic());
    }
    
}
