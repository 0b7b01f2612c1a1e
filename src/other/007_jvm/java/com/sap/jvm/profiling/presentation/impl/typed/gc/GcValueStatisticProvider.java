/*
 * Table provider for per-GC value statistics that puts a GC-number column in front of the shared
 * GC value columns. At index 0, row entries and columns come from the statistic's key. Every other
 * index is shifted down by one before delegating to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class GcValueStatisticProvider extends GcTableProvider<GcValueStatistic> 
    {
    public GcValueStatisticProvider(ResourceName resourceName) 
        {
        // The GC-number column spec is prepended, so spec indices line up with the one-place shift
        // used in getEntry and getColumn.
        super(resourceName,  I18n._t(I18n.TextType.XTBS, "GCs"), "profiling/gc_statistic.gif", ProviderUtils.getGcValueSpec(resourceName).prepend(I18n._t(I18n.TextType.XCOL, "GC"), I18n._t(I18n.TextType.XTOL, "The GC number"), 1, true, NormalGcId.class,  "gc_number", true, true));
        }

    @Override
    public ProviderEntry getEntry(int row, int column) 
        {
        // Column 0 wraps the row's key as a GC id; for example, column 3 maps to shared column 2.
        if( column == 0 )
            return new NormalGcId(statistic.getKey(row).longValue());
        else
            return ProviderUtils.getEntry(row, column-1, statistic, this);
        }

    @Override
    public Column getColumn(int columnIndex) 
        {
        if( columnIndex == 0 )
            return ((GcValueStatistic) statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn(statistic, columnIndex-1);
        }

    @Override
    protected ResourceName getStatisticName() 
        {
        // Derives the statistic name by replacing the last element of this provider's resource
        // name with a CreateGcValueStatistic element.
        return getResourceName().stripLastElement().addElement(new Elements.CreateGcValueStatistic());
        }
    
    }
