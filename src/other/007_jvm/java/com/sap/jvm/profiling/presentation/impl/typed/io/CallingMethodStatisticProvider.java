/*
 * Presents IO values per calling method as a flat table, read from the calling method statistic.
 * The constructor prepends a method column to the self-and-total spec, so getEntry and getColumn
 * serve index 0 from the statistic's key and hand every other index, reduced by one, to
 * ProviderUtils. getStatisticName derives the inherited statistic's resource by swapping the last
 * element of this provider's name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Calling method statistic provider, which includes also the data about the access to IO.
 */
public final class CallingMethodStatisticProvider extends
                                          IOTableProvider<CallingMethodStatistic>
{
    /**
     * Create a new {@link CallingMethodStatisticProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodStatisticProvider (ResourceName name)
    {
        // Uses the calling method statistic icon and passes true as the spec's second argument,
        // while the hierarchical calling method provider passes false for the same kind of data.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Calling Methods (Flat)"), //$NON-NLS-1$
             "views/method_statistic_calling.png", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              true,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " +
                                       "time spent in {0}", "this method")). //$NON-NLS-1$ //$NON-NLS-2$
                prepend (I18n._t (I18n.TextType.XCOL, "Method"), //$NON-NLS-1$
                         I18n._t (I18n.TextType.XTOL, "The method name"), //$NON-NLS-1$
                         1,
                         true,
                         NormalMethod.class,
                         "method", //$NON-NLS-1$
                         true,
                         true));
    }

    //
    // IOTableProvider overrides
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (int entryId, int column)
    {
        if (column == 0)  {
            // The method key is wrapped directly as the column 0 entry.
            return new NormalMethod (statistic.getKey (entryId));
        }
        else {
            // The prepended method column is not part of the shared spec, so column 1 reaches the
            // helper as spec column 0.
            return ProviderUtils.getEntry
                            (entryId,
                             column - 1,
                             statistic,
                             this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn (int columnIndex)
    {
        // Index 0 is served by the statistic's key column; other indices shift down by one to line
        // up with the spec.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn (columnIndex - 1, statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName()
    {
        // Replaces the last element of the provider name with the create element for the calling
        // method statistic, keeping all elements before it.
        return getResourceName().stripLastElement()
                  .addElement (new Elements.CreateCallingMethodStatistic());
    }
}
