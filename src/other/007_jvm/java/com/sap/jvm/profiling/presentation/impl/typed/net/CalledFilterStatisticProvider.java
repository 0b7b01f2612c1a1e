/*
 * Serves a flat table of components for the network view, with one row per component key. The
 * remaining columns are ProviderUtils' self-and-total columns shifted down by one. The provider's
 * resource name must end in a CreateCalledFilterStatisticProvider element that carries method
 * filters. getStatisticName reads those filters and passes them to the snapshot-side
 * CreateCalledFilterStatistic element, which replaces that last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends NetworkTableProvider<CalledFilterStatistic> 
{
    public CalledFilterStatisticProvider( ResourceName name ) 
    {
        // true is passed as the spec flag here, while the hierarchical component tree passes
        // false.
        super( name, I18n._t(I18n.TextType.XTBS,"Components (Flat)"), 
               "views/filter_statistic.gif", 
               ProviderUtils.getSelfAndTotalSpec( name, true,
                    I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this filter") )
                    .prepend( I18n._t(I18n.TextType.XCOL,"Component"), 
                              I18n._t(I18n.TextType.XTOL,"The component name"),
                              269,
                              NormalFilterEntity.class, "component_name" ) );
    }

    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        if( column == 0 ) {
            return new NormalFilterEntity( statistic.getKey( entryId ) );
        }
        
        // Column 1 maps to self-and-total column 0; the provider is passed along with the
        // statistic.
        return ProviderUtils.getEntry( entryId, column-1, statistic, this );
    }

    @Override
    public Column getColumn( int columnIndex ) {
        if( columnIndex == 0 ) {
            return statistic.getKeyColumn();
        }
        
        return ProviderUtils.getColumn( columnIndex-1, statistic );
    }

    @Override
    protected ResourceName getStatisticName() {
        // The cast throws ClassCastException unless the last element is this provider's own create
        // element, so the resource name must end in one.
        Elements.CreateCalledFilterStatisticProvider last =
            (Elements.CreateCalledFilterStatisticProvider)getResourceName().getLastElement();
        MethodFilter[] filters = last.getFilters();
        // The snapshot-side Elements class is written out in full because the imported Elements is
        // the presentation one; the same filter array moves from one element to the other.
        return getResourceName().stripLastElement()
            .addElement( new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledFilterStatistic( filters ) );
    }
}
