/*
 * Serves a table for the method parameter view keyed by thread name alone. Column 0 shows the key
 * itself, and every later column is taken from ProviderUtils' invocation and time columns, shifted
 * down by one. Unlike the id-keyed table, this constructor sets no compare key column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends MethodParameterTableProvider<ThreadNameStatistic> 
{
    public ThreadNameStatisticProvider( ResourceName name ) 
    {
        super( name, I18n._t(I18n.TextType.XTBS,"Threads By Name"), "views/thread_statistic.gif", 
               ProviderUtils.getInvocationsAndTimeSpec( name )
                .prepend( I18n._t(I18n.TextType.XCOL,"Name"), 
                          I18n._t(I18n.TextType.XTOL,"The name of the thread"),
                          269,
                          NormalThreadName.class, "thread_name" ) );
    }

    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        if( column == 0 ) {
            // The key is itself the name and is passed straight into the entry, with no id or name
            // lookup on it.
            return new NormalThreadName( statistic.getKey( entryId ) );
        }
        
        // Column 1 maps to ProviderUtils column 0, column 2 to column 1, and so on.
        return ProviderUtils.getEntry( entryId,  column - 1, statistic );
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
        // Replaces the last element of the resource name with CreateThreadNameStatistic.
        return getResourceName().stripLastElement()
            .addElement( new Elements.CreateThreadNameStatistic() );
    }    
}
