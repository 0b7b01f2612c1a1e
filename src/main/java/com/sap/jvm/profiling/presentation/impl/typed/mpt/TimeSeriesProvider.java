/*
 * Sets up a time-series chart of invocation and time rates. The constructor hands the title, icon
 * and both area paths to the superclass, then registers two groups, two areas and four lines; each
 * line is bound to an entry class that supplies its values. It finishes by adding the general
 * series. getCollectionName names the snapshot collection the series belong to.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsPerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link TimeSeriesProvider}.
   */
  public TimeSeriesProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Invocation Rates"), "views/graph.gif",
        "invoc/invoc-rate|time/time-rate");

    String timeColor = ProfilingColors.MPT_COLOR.getString();
    String invocationColor = ProfilingColors.NETWORK_IO_COLOR.getString();

    // getCollectionName runs here, inside the constructor, so it may only use state the super
    // constructor has already set, such as the resource name.
    setCurrent(getCollectionName(), 4);

    addGroup("invoc", I18n.___2("Invocation Rates"));
    addGroup("time", I18n.___2("Time Rates"));

    // Each area path matches one of the two paths given to the super constructor, and its prefix
    // matches a group id added above.
    addArea(I18n._t(TextType.XTBS, "Invocations"), "invoc/invoc-rate", I18n.___2("Shows the invocation rates"));
    addLine(0, 0, 1, I18n.___2("Invocations per second"), invocationColor, NrOfInvocationsPerSecond.class);
    
    addLine(3, 0, 1, I18n.___2("Ongoing Invocations"), timeColor, NrOfInvocations.class);

    addArea(I18n._t(TextType.XTBS, "Time Rates"), "time/time-rate", I18n.___2("Shows the CPU and elapsed time rates"));
    // As in the invocation area, one line of this area takes timeColor and the other takes
    // invocationColor.
    addLine(1, 0, 1, I18n.___2("CPU Time per second"), timeColor, CpuTimePerSecond.class);
    addLine(2, 0, 1, I18n.___2("Elapsed Time per second"), invocationColor, ElapsedTimePerSecond.class);

    addGeneralTimeSeries();
  }

  @Override
  protected ResourceName getCollectionName() {
    // The rest of the resource name is kept and only its last element is replaced by
    // CreateMptTimeSeriesCollection, so the collection sits beside this provider's element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateMptTimeSeriesCollection());
  }

}
