/*
 * Serves the hosts table of the network view. The first two columns are read from the row's host
 * key through ProviderUtils' network host helpers. From column 2 on, the columns are
 * ProviderUtils' self-and-total columns shifted down by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledHostStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledHostStatisticProvider extends NetworkTableProvider<CalledHostStatistic> 
{
    public CalledHostStatisticProvider( ResourceName name ) 
    {
        // prependNetworkHost puts the host columns ahead of the self-and-total spec; getEntry and
        // getColumn treat that prefix as exactly two columns.
        super( name, I18n._t(I18n.TextType.XTBS,"Hosts"), "views/network_host_statistic.gif", 
               ProviderUtils.prependNetworkHost( 
                    ProviderUtils.getSelfAndTotalSpec( name, false,
                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                    "this host") )  ) );
    }

    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        // Columns 0 and 1 both read the row's key, and the helper picks which host cell to build
        // from the column index.
        if( column >= 0 && column < 2 ) {
            return ProviderUtils.getEntry( statistic.getKey( entryId ), column );
        }
        
        // For example, column 4 becomes self-and-total column 2; the provider is passed along.
        return ProviderUtils.getEntry( entryId, column-2, statistic, this );
    }

    @Override
    public Column getColumn( int columnIndex ) 
    {
        if( columnIndex >= 0 && columnIndex < 2 ) {
            // The key column is cast to NetworkHostColumn, so the statistic's key column must be
            // of that type.
            return ProviderUtils.getColumn( 
                (NetworkHostColumn)statistic.getKeyColumn(), columnIndex );
        }
        
        return ProviderUtils.getColumn( columnIndex-2, statistic );
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of the resource name with CreateCalledHostStatistic.
        return getResourceName().stripLastElement()
            .addElement( new Elements.CreateCalledHostStatistic() );
    }
}
