/*
 * Lists IO self-and-total values grouped by class loader, read from a calling method statistic
 * keyed by class loader. The constructor builds the column spec with the class loader column
 * prepended, so index 0 in getEntry and getColumn is always the key. Every other index is passed
 * to ProviderUtils reduced by one. getStatisticName derives the resource of the inherited
 * statistic by replacing the last element of this provider's name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Calling method statistic provider, which includes also the data
 * about the access to IO, divided by the class loader.
 */
public final class CallingMethodStatisticByClassLoaderProvider extends
			IOTableProvider<CallingMethodStatisticByClassLoader>
{
    /**
     * Create a new {@link CallingMethodStatisticByClassLoaderProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodStatisticByClassLoaderProvider (ResourceName name)
    {
        // The {0} placeholder in the performed-by text is filled with a phrase about methods
        // loaded by the class loader, since values here are grouped from methods rather than from
        // the loader itself. The spec is built with true as its second argument, like the other
        // flat method-based providers.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Class Loaders"), //$NON-NLS-1$
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              true,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                       "time spent in {0}", //$NON-NLS-1$
                                       "a method loaded by this class loader")). //$NON-NLS-1$
                 prepend(I18n._t (I18n.TextType.XCOL, "Class Loader"), //$NON-NLS-1$
                         I18n._t (I18n.TextType.XTOL, "The class loader"), //$NON-NLS-1$
                         1,
                         true,
                         NormalClassLoader.class,
                         "class_loader", //$NON-NLS-1$
                         true,
                         true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName()
    {
        // For a provider name a/b/P this yields a/b followed by the create element for the
        // by-class-loader statistic.
        return getResourceName().stripLastElement().
                                 addElement
                                     (new Elements.CreateCallingMethodStatisticByClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (int entryId, int column)
    {
        // Column 0 wraps the class loader key for display. Column 2, for example, reaches
        // ProviderUtils as spec column 1, because the prepended loader column is not part of that
        // spec.
        if (column == 0)
            return new NormalClassLoader (statistic.getKey (entryId));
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
        // The key column comes from the statistic itself; all other indices are shifted down by
        // one to line up with the self-and-total spec.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn
                           (columnIndex - 1,
                            statistic);
    }
}
