/*
 * Supplies the allocation table keyed by individual parameter values, reporting for each value the
 * number of method invocations and the self and total bytes and objects. The constructor fixes the
 * layout as value, invocation count and the four self/total columns. getEntry and getColumn follow
 * that order, handling the first two columns locally and passing the rest to ProviderUtils after
 * subtracting two. The superclass loads the underlying statistic from the resource returned by
 * getStatisticName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ParameterValuesStatisticProvider extends AllocationTableProvider<ParameterValuesStatistic> {
    
    public ParameterValuesStatisticProvider(ResourceName snapshotResource) {
        super(snapshotResource, I18n._t(TextType.XTBS, "Parameter Values"), "views/parameter_values.gif", //$NON-NLS-1$ //$NON-NLS-2$
                ProviderUtils.getSelfAndTotalSpec(
                        snapshotResource,
                        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this parameter"), false, false). //$NON-NLS-1$//$NON-NLS-2$
                        prepend(I18n._t(TextType.XCOL, "Invocations"),                                   //$NON-NLS-1$
                                I18n._t(TextType.XTOL, "The number of method invocations"),             //$NON-NLS-1$
                                261, NrOfInvocations.class, "nr_method_invocations").  //$NON-NLS-1$
                        prepend(I18n._t(TextType.XCOL, "Parameter Value"),                              //$NON-NLS-1$
                                I18n._t(TextType.XTOL, "The parameter value"),                          //$NON-NLS-1$
                                269, 
                                NormalParameterValue.class, "parameter_value")                          //$NON-NLS-1$   
                    );
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            // The key is passed unchanged, unlike the parameter-definition table, which shows only
            // a name.
            return new NormalParameterValue(statistic.getKey(id));
        } else if (column == 1) {
            // The row's total invocation count is given together with the count for the whole
            // statistic from the no-argument getOther.
            return new NrOfInvocations(statistic.getOther(id).getTotalInvocations(), statistic.getOther()
                    .getTotalInvocations());
        }
        // Column 3 becomes 1, Self Objects, and column 5 becomes 3, Total Objects.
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
        // The last resource element is replaced by the parameter-values statistic element.
        return getResourceName().stripLastElement().addElement(new Elements.CreateParameterValuesStatistic());
    }
    
}
