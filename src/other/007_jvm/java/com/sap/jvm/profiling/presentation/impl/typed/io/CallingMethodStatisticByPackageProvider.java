/*
 * Shows IO self-and-total values grouped by package as a flat list, read from a calling method
 * statistic keyed by package. Column 0 holds the package key, prepended to the spec in the
 * constructor. getEntry and getColumn subtract one from every other index before calling
 * ProviderUtils, so the two methods and the spec use the same numbering. getStatisticName derives
 * the statistic's resource from this provider's name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Calling method statistic provider, which includes also the data
 * about the access to IO, divided by the package.
 */
public final class CallingMethodStatisticByPackageProvider
                      extends IOTableProvider<CallingMethodStatisticByPackage>
{
    /**
     * Create a new {@link CallingMethodStatisticByPackageProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodStatisticByPackageProvider (ResourceName name)
    {
        // The placeholder phrase refers to a method in the package, since each row sums the
        // methods belonging to it. The spec uses true as its second argument, as the other flat
        // method-based groupings do; the hierarchical package provider passes false.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Packages (Flat)"), //$NON-NLS-1$
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              true,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                       "time spent in {0}", //$NON-NLS-1$
                                       "a method part of this package")). //$NON-NLS-1$
                 prepend(I18n._t (I18n.TextType.XCOL, "Package"), //$NON-NLS-1$
                         I18n._t (I18n.TextType.XTOL, "The package name"), //$NON-NLS-1$
                         1,
                         true,
                         NormalPackage.class,
                         "package", //$NON-NLS-1$
                         true,
                         true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName()
    {
        // Keeps all but the last element of the provider name and appends the create element for
        // the flat by-package statistic.
        return getResourceName().stripLastElement().
                                 addElement
                                     (new Elements.CreateCallingMethodStatisticByPackage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (int entryId, int column) {
        // The package key becomes the column 0 entry. Column 4, for example, reaches ProviderUtils
        // as spec column 3.
        if (column == 0)
            return new NormalPackage (statistic.getKey (entryId));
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
        // Index 0 is the key column of the statistic; other indices are decremented to match the
        // self-and-total spec.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn
                           (columnIndex - 1,
                            statistic);
    }
}
