/*
 * Builds the rate graph for the method parameter view from two groups, invoc and time. Each group
 * holds one area with two lines: invocation counts and rates in the first, and CPU and elapsed
 * time per second in the second. The collection the series come from is named by
 * getCollectionName, and the constructor hands that same name to setCurrent before the groups,
 * areas and lines are declared.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider 
{
    public TimeSeriesProvider( ResourceName name ) 
    {
        // The last argument joins the two area paths with a bar, and they are the same paths that
        // the two addArea calls below use.
        super( name, I18n._t(I18n.TextType.XTBS,"Invocation Rates"), 
               "views/graph.gif", "invoc/invoc-rate|time/time-rate" );
        
        // Both areas share the same two colors: the first line of each area takes TEXT_COLOR and
        // the second takes LINE_COLOR.
        String TEXT_COLOR = ProfilingColors.MPT_COLOR.getString();
        String LINE_COLOR = ProfilingColors.NETWORK_IO_COLOR.getString();
        
        setCurrent( getCollectionName(), 4 );
        
        addGroup( "invoc", I18n.___2("Invocation Rates"));
        addGroup( "time", I18n.___2("Time Rates") );

        addArea( I18n._t(I18n.TextType.XTBS,"Invocations"), "invoc/invoc-rate", 
                 I18n.___2("Shows the invocation rates"));
        // The first argument is the series index, and each index is used once across the four
        // lines: 3, 0, 1 and 2, each paired with its own label and entry type.
        addLine( 3, 0, 1, 
                 I18n.___2("Ongoing Invocations"), TEXT_COLOR, NrOfInvocations.class);
        addLine( 0, 0, 1, 
                 I18n.___2("Invocations per second"), LINE_COLOR, NrOfInvocationsPerSecond.class);
        
        addArea( I18n._t(I18n.TextType.XTBS,"Time Rates"), "time/time-rate", 
                 I18n.___2("Shows the CPU and elapsed time rates"));
        addLine( 1, 0, 1, 
                 I18n.___2("CPU Time per second"), TEXT_COLOR, CpuTimePerSecond.class);
        addLine( 2, 0, 1, 
                 I18n.___2("Elapsed Time per second"), LINE_COLOR, ElapsedTimePerSecond.class);
        
        // Runs after the custom areas and lines are declared.
        addGeneralTimeSeries();
    }

    @Override
    protected ResourceName getCollectionName() {
        // Replaces the last element of the resource name with CreateMptTimeSeriesCollection; the
        // constructor passes this same name to setCurrent.
        return getResourceName().stripLastElement()
            .addElement( new Elements.CreateMptTimeSeriesCollection() );
    }
}
