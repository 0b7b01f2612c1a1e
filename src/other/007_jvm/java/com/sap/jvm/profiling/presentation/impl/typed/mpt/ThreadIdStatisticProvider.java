/*
 * Serves a table for the method parameter view with one row per thread key. The first two cells
 * come from the key's id and name, and every later cell is taken from ProviderUtils' invocation
 * and time columns with the index shifted down by two. getStatisticName builds the name of the
 * statistic by swapping the last element of the provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends MethodParameterTableProvider<ThreadIdStatistic> 
{
    public ThreadIdStatisticProvider( ResourceName name ) 
    {
        // Name is prepended first and ID second, so ID sits at column 0 and Name at column 1,
        // which is the order getEntry and getColumn rely on.
        super( name, I18n._t(I18n.TextType.XTBS,"Threads By ID"), "views/thread_statistic.gif", 
               ProviderUtils.getInvocationsAndTimeSpec( name )
                .prepend( I18n._t(I18n.TextType.XCOL,"Name"),
                          I18n._t(I18n.TextType.XTOL,"One name of the thread"),
                          13,
                          NormalThreadName.class, "thread_name" )
               .prepend( I18n._t(I18n.TextType.XCOL,"ID"), 
                         I18n._t(I18n.TextType.XTOL,"The id of the thread"),
                         257, 
                         NormalThreadId.class, "thread_id" ) );
        
        // Column 0, the thread id, is set as the compare key column.
        getColumnSpec().setCompareKeyColumns( 0 );
    }

    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        if( column == 0 ) {
            return new NormalThreadId( statistic.getKey( entryId ).getId() );
        }
        if( column == 1 ) {
            return new NormalThreadName( statistic.getKey( entryId ).getUTFName() );
        }
        // Columns after the two key columns map onto the shared invocation and time columns; for
        // example, column 3 becomes ProviderUtils column 1.
        return ProviderUtils.getEntry( entryId,  column - 2, statistic );
    }
    
    @Override
    public Column getColumn( int columnIndex ) {
        if( columnIndex == 0 ) {
            return statistic.getKeyColumn().getIdColumn();
        }
        if( columnIndex == 1 ) {
            return statistic.getKeyColumn().getNameColumn();
        }
        
        return ProviderUtils.getColumn( columnIndex-2, statistic );
    }

    @Override
    protected ResourceName getStatisticName() {
        // Drops the last element of this provider's resource name and appends
        // CreateThreadIdStatistic in its place.
        return getResourceName().stripLastElement()
            .addElement( new Elements.CreateThreadIdStatistic() );
    }
}
