/*
 * Lists IO self-and-total values grouped by class, read from a calling method statistic keyed by
 * class name. The constructor prepends a class column to the self-and-total spec, so getEntry and
 * getColumn answer index 0 from the statistic's key and send any other index, minus one, to
 * ProviderUtils. The statistic behind these methods is found through getStatisticName, which
 * replaces the last element of the provider name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Calling method statistic provider, which includes also the data
 * about the access to IO, divided by the class.
 */
public final class CallingMethodStatisticByClassProvider extends
                          IOTableProvider<CallingMethodStatisticByClass>
{
    /**
     * Create a new {@link CallingMethodStatisticByClassProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodStatisticByClassProvider (ResourceName name)
    {
        // The {0} placeholder names a method of the class, because each row aggregates the IO of
        // the methods in that class. As with the other flat method groupings, true is passed as
        // the spec's second argument.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Classes"), //$NON-NLS-1$
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              true,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " +
                                      "time spent in {0}", //$NON-NLS-1$
                                      "a method of this class")). //$NON-NLS-1$
                    prepend (I18n._t(I18n.TextType.XCOL, "Class"), //$NON-NLS-1$
                            I18n._t(I18n.TextType.XTOL, "The class name"), //$NON-NLS-1$
                            1,
                            true,
                            NormalClass.class,
                            "class_name", //$NON-NLS-1$
                            true,
                            true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName()
    {
        // Drops the provider's own last name element and appends the create element for the
        // by-class statistic, so both resources share the same leading elements.
        return getResourceName().stripLastElement().
                                 addElement
                                     (new Elements.CreateCallingMethodStatisticByClass());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (int entryId, int column) {
        // Index 0 wraps the class key. Any other index is decremented first, so column 1 maps to
        // spec column 0 in the shared helper.
        if (column == 0)
            return new NormalClass (statistic.getKey (entryId));
        else
            return ProviderUtils.getEntry
                            (entryId,
                             column - 1,
                             statistic,
                             this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn (int columnIndex)
    {
        // Returns the statistic's key column for index 0; otherwise the index is shifted by one to
        // skip the prepended class column.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn
                           (columnIndex - 1,
                            statistic);
    }
}
