/*
 * Presents a table of I/O values per opened file: a leading Name column holds the statistic's key,
 * followed by the self and total value columns built by ProviderUtils. getEntry and getColumn both
 * handle index 0 from the key and subtract one from every other index before delegating to
 * ProviderUtils, so that offset must equal the number of prepended columns. getStatisticName
 * derives the backing statistic's resource name from this provider's own name, including a filter
 * taken from its last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledOpenFileStatisticProvider extends IOTableProvider<CalledOpenFileStatistic>
{
    /**
     * The spec starts from the shared self/total columns, with false and SUM_SELF, and prepend
     * puts the Name column in front of them, typed as NormalFileName and keyed file_name.
     */
    public CalledOpenFileStatisticProvider(ResourceName resourceName)
    {
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Open Files"),
             "views/io_file_statistic.png",
             ProviderUtils
                .getSelfAndTotalSpec
                    (resourceName, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file"))
                .prepend
                    (I18n._t(I18n.TextType.XCOL, "Name"), 
                     I18n._t(I18n.TextType.XTOL, "The name of the file"),                                                      
                     13,
                     NormalFileName.class,                         
                     "file_name"
                    )
            );
    }
    
    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // For example, column 3 reaches ProviderUtils as value column 2, while column 0 wraps
            // the row's key in a NormalFileName.
            return new NormalFileName(statistic.getKey(entryId));
        }
        else
        {
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
        }
    }

    @Override
    public Column getColumn(final int columnIndex)
    {
        if (columnIndex == 0)
        {
            return statistic.getKeyColumn();
        }
        else
        {
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // The last element must be a CreateCalledOpenFileStatisticProvider, or this cast throws
        // ClassCastException; its name becomes the filter of the snapshot-side
        // CreateCalledOpenFileStatistic that replaces that element.
        final Elements.CreateCalledOpenFileStatisticProvider createElement = (Elements.CreateCalledOpenFileStatisticProvider) getResourceName().getLastElement();
        final ResourceName filterName = createElement.getName();
        return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledOpenFileStatistic(filterName));
    }
}
