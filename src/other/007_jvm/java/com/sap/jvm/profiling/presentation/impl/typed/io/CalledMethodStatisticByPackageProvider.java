/*
 * Shows file I/O statistics as a flat table with one row per package, built on IOTableProvider.
 * The constructor takes the shared self-and-total value columns and puts a package key column in
 * front of them. Display column 0 is therefore the key, and every later index is lowered by one
 * before ProviderUtils resolves it. getEntry and getColumn read the inherited statistic field, and
 * getStatisticName names the resource that statistic comes from.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledMethodStatisticByPackage}.
 * 
 * 
 */
public final class CalledMethodStatisticByPackageProvider extends IOTableProvider<CalledMethodStatisticByPackage> {

    /**
     * Constructs a new {@link CalledMethodStatisticByPackageProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledMethodStatisticByPackageProvider(final ResourceName name) {
        // The second argument to getSelfAndTotalSpec is true here, as in the flat method view; the
        // thread, file and hierarchical views pass false. The key column is typed NormalPackage,
        // which is the entry type getEntry returns for column 0.
        super(name, I18n._t(TextType.XTBS, "Packages (Flat)"), "views/io_file_statistic.gif", ProviderUtils
            .getSelfAndTotalSpec(name, true, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "a method part of this package")).prepend(I18n._t(TextType.XCOL, "Package"),
            I18n._t(TextType.XTOL, "The package name"), 1, true, NormalPackage.class, "package", true, true));
    }

    @Override
    protected ResourceName getStatisticName() {
        // Drops the last element of this provider's name and appends the element that creates the
        // by-package statistic, so both resources share the same parent path.
        return this.getResourceName().stripLastElement()
            .addElement(new Elements.CreateCalledMethodStatisticByPackage());
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Column 0 is the key column, so the row's key is wrapped as a package entry.
            return new NormalPackage(this.statistic.getKey(entryId));
        }

        // The shift by one maps display columns onto the statistic's value columns; for example,
        // display column 3 becomes value column 2.
        return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
    }

    @Override
    public Column getColumn(final int columnIndex) {
        if (columnIndex == 0) {
            // Returning the key column for index 0 keeps getColumn aligned with getEntry.
            return this.statistic.getKeyColumn();
        }

        return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
    }

}
