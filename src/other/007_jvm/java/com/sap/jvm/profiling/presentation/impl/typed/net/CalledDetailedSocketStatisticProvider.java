/*
 * Serves the detailed socket table of the network view. Column 0 is a socket id entry built from
 * the row key's id and index, and every later column comes from ProviderUtils' detailed
 * self-and-total columns, shifted down by one. Among the network providers here, only this one
 * uses the Detailed variants of the spec, entry and column helpers. getStatisticName swaps the
 * last element of the resource name for CreateCalledDetailedSocketStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledDetailedSocketStatisticProvider extends NetworkTableProvider<CalledDetailedSocketStatistic> 
{
    public CalledDetailedSocketStatisticProvider( ResourceName name ) 
    {
        // The phrase "this socket" fills the {0} of the entity text, and false is the spec flag;
        // the ID column is then prepended as column 0.
        super( name, I18n._t(I18n.TextType.XTBS,"Sockets (Detailed)"),
               "views/network_socket_statistic.png",
               ProviderUtils.getSelfAndTotalDetailedSpec( name, false, 
                         I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                 "this socket") )
                       .prepend( I18n._t(I18n.TextType.XCOL,"ID"), 
                                 I18n._t(I18n.TextType.XTOL,"A unique ID for the socket access"),
                                 269,
                                 NormalSocketId.class, "socket_id" ) );
    }
    
    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        if( column == 0 ) {
            // The entry carries both the key's id and its index, so the key for the row is looked
            // up twice.
            return new NormalSocketId( statistic.getKey( entryId ).getId() ,
                                       statistic.getKey( entryId ).getIndex() );
        }
        
        // Column 1 becomes detailed column 0; the provider itself is passed along with the
        // statistic.
        return ProviderUtils.getEntryDetailed( entryId, column-1, statistic, this );
    }

    @Override
    public Column getColumn( int columnIndex ) {
        if( columnIndex == 0 ) {
            return statistic.getKeyColumn();
        }
        
        // Columns from 1 on are shifted by one into the detailed column helper, matching getEntry.
        return ProviderUtils.getColumnDetailed( columnIndex-1, statistic );
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of the resource name with CreateCalledDetailedSocketStatistic.
        return getResourceName().stripLastElement()
                    .addElement( new Elements.CreateCalledDetailedSocketStatistic() );
    }
}
