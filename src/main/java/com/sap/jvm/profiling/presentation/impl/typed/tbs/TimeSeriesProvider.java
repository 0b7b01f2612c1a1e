/*
 * Defines the performance rate chart, a time series view over the performance time series
 * collection next to this provider's resource. The constructor registers one group and four areas,
 * each followed by the lines drawn in it. The first addLine argument is a series index, 0 to 11,
 * so the order in which lines are registered need not follow their indices. getCollectionName
 * derives the collection's name and is already used by the constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.RunnableTimePerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider {

  public TimeSeriesProvider(final ResourceName name) {
    super(
      name,
      I18n._t(I18n.TextType.XTBS, "Performance Rates"),
      "views/graph.gif",
      "perf/samples|perf/rates");

    // getCollectionName is overridden here but depends only on the resource name passed to super,
    // so calling it from the constructor works.
    setCurrent(getCollectionName(), 12);

    addGroup("perf", I18n.___2("Performance Rates"));

    addArea(I18n._t(I18n.TextType.XTBS, "Samples"), "perf/samples", I18n.___2("Shows the distance between the samples and the sample rate"));

    // Series 0 and 1 share the Samples area; distance is typed as elapsed time, the rate as an
    // invocation count.
    addLine(0, 0, 0, I18n.___2("Sample Distance"), ProfilingColors.PERFORMANCE_COLOR, ElapsedTime.class);
    addLine(1, 0, 1, I18n.___2("Sample Rate"), ProfilingColors.ALLOCATION_COLOR, NrOfInvocations.class);

    addArea(I18n._t(I18n.TextType.XTBS, "Time Rates"), "perf/rates", I18n.___2("Shows the CPU and runnable time"));

    // Series 2 and 3 are typed as per-second rates of CPU and runnable time.
    addLine(2, 0, 1, I18n.___2("CPU Time"), ProfilingColors.PERFORMANCE_COLOR, CpuTimePerSecond.class);
    addLine(3, 0, 1, I18n.___2("Runnable Time"), ProfilingColors.ALLOCATION_COLOR, RunnableTimePerSecond.class);
    
    addArea(I18n._t(I18n.TextType.XTBS, "CPU Time Distribution"), "perf/cpudist", I18n.___2("Shows the distribution of the CPU time"));
    
    // Series 5 is registered before 4, so Compiled comes before Interpreted in the area although
    // Interpreted has the lower index; 9 and 8 repeat this below.
    addLine( 5, 0, 1, I18n.___2("Compiled"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
    addLine( 4, 0, 1, I18n.___2("Interpreted"), ProfilingColors.ALLOCATION_COLOR, PercentageAxisModel.class);
    addLine( 6, 0, 1, I18n.___2("Inlined"), "60c050", PercentageAxisModel.class);
    addLine( 7, 0, 1, I18n.___2("Native"), ProfilingColors.GC_COLOR, PercentageAxisModel.class);

    addArea(I18n._t(I18n.TextType.XTBS, "Runnable Time Distribution"), "perf/runnabledist", I18n.___2("Shows the distribution of the runnable time"));
    
    // Same four categories as the CPU area, using series 8 to 11 for runnable time.
    addLine( 9, 0, 1, I18n.___2("Compiled"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
    addLine( 8, 0, 1, I18n.___2("Interpreted"), ProfilingColors.ALLOCATION_COLOR, PercentageAxisModel.class);
    addLine(10, 0, 1, I18n.___2("Inlined"), "60c050", PercentageAxisModel.class);
    addLine(11, 0, 1, I18n.___2("Native"), ProfilingColors.GC_COLOR, PercentageAxisModel.class);

    addGeneralTimeSeries();
  }


  @Override
  protected ResourceName getCollectionName() {
    
    // Swaps the last element of this provider's resource name for the element creating the
    // performance time series collection, keeping the rest of the path.
    return getResourceName()
    .stripLastElement()
    .addElement(
      new Elements.CreatePerfTimeSeriesCollection());
  }
}
