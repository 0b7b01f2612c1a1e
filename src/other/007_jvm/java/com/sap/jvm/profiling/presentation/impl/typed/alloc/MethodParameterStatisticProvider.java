/*
 * Supplies the allocation table keyed by method parameter definitions, showing for each the number
 * of method invocations and the self and total bytes and objects. The layout mirrors the
 * method-invocation table: definition, invocation count, then four self/total columns at indices 2
 * to 5. Those four are delegated to ProviderUtils with the index reduced by two. getStatisticName
 * points the superclass at the parameter statistic beside this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodParameterStatisticProvider extends AllocationTableProvider<MethodParameterStatistic> {
    
    public MethodParameterStatisticProvider(ResourceName snapshotResource) {
        // Both prepends go in front of the self/total columns, with the second one ending up
        // first, which matches index 0 being the parameter definition and index 1 the invocation
        // count.
        super(snapshotResource, I18n._t(TextType.XTBS, "Method Parameters"),
                "views/method_parameter_statistic.gif", ProviderUtils.getSelfAndTotalSpec( //$NON-NLS-1$
                        snapshotResource, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                                "this method"), false, false).prepend( //$NON-NLS-1$
                        I18n._t(TextType.XCOL, "Invocations"), //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The number of method invocations"), //$NON-NLS-1$
                        261,
                        NrOfInvocations.class, "nr_method_invocations")
                        .prepend(I18n._t(TextType.XCOL, "Parameter Definition"), //$NON-NLS-1$
                                I18n._t(TextType.XTOL, "The name of the parameter definition"), //$NON-NLS-1$
                                269,
                                NormalParameterSpec.class, "method_parameter_definition")); //$NON-NLS-1$
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            // Only the definition's name is shown, while getColumn returns the whole key column
            // for this index.
            return new NormalParameterSpec(statistic.getKey(id).getName());
        } else if (column == 1) {
            // The per-row count comes first, and the statistic-wide count from the no-argument
            // getOther comes second.
            return new NrOfInvocations(statistic.getOther(id).getTotalInvocations(), statistic.getOther()
                    .getTotalInvocations());
        }
        return ProviderUtils.getEntry(id, column - 2, statistic, this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        } else if (column == 1) {
            return statistic.getOtherColumn();
        }
        // Indices 2 and 3 map into the self column, and 4 and 5 into the total column.
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The parameter statistic is addressed under the same parent resource as this provider.
        return getResourceName().stripLastElement()
                .addElement(new Elements.CreateMethodParameterStatistic());
    }
    
}
