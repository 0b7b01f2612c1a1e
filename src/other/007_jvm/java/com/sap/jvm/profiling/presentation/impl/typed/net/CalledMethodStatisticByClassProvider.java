/*
 * Serves a network table with one row per class key. Column 0 wraps the key in a NormalClass
 * entry, and every other column is a ProviderUtils self-and-total column shifted down by one.
 * getStatisticName swaps the last element of the resource name for
 * CreateCalledMethodStatisticByClass.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassProvider 
    extends NetworkTableProvider<CalledMethodStatisticByClass> 
{
    public CalledMethodStatisticByClassProvider( ResourceName name ) 
    {
        // The phrase fills the {0} of the entity text, giving, for example, "time spent in a
        // method of this class"; the spec flag is true, as in the class loader and package tables.
        super( name, I18n._t(I18n.TextType.XTBS,"Classes"), "views/io_file_statistic.png",
               ProviderUtils.getSelfAndTotalSpec( name, true,
                        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                "a method of this class") )
                    .prepend( I18n._t(I18n.TextType.XCOL,"Class"), 
                              I18n._t(I18n.TextType.XTOL,"The class name"),
                              269,
                              NormalClass.class, "class_name" ) );
    }

    @Override
    protected ResourceName getStatisticName() {
        // Drops the provider's own last resource name element and appends the class statistic
        // element.
        return getResourceName().stripLastElement()
            .addElement( new Elements.CreateCalledMethodStatisticByClass() );
    }

    @Override
    public ProviderEntry getEntry( int entryId, int column ) 
    {
        if( column == 0 ) {
            return new NormalClass( statistic.getKey( entryId ) );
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
        
        // Uses the same shift by one as getEntry, so each cell lines up with its column.
        return ProviderUtils.getColumn( columnIndex-1, statistic );
    }
}
