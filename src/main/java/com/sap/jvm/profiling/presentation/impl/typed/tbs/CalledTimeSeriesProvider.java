/*
 * Defines the time-series charts for performance rates. The constructor registers one group, four
 * areas and twelve lines, each line bound by its first argument to a numbered series of the
 * collection named by getCollectionName. Two of the area ids are listed in the third super
 * argument. setCurrent receives the collection name with 12, and the lines below use series
 * indexes 0 to 11.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.RunnableTimePerSecond;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;

public final class CalledTimeSeriesProvider extends TypedTimeSeriesProvider {
	
	public CalledTimeSeriesProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Performance Rates"),
			"views/graph.gif",
			"perf/samples|perf/rates"
			);
		
		this.setCurrent(
			this.getCollectionName(),
			12
		);
		
		this.addGroup("perf", I18n.___2("Performance Rates"));
		
		//perf/samples
		this.addArea(I18n._t(TextType.XTBS, "Samples"), "perf/samples", I18n.___2("Shows the distance between the samples and the sample rate"));
		// The first argument is the series index. The samples lines use indexes 0 and 1 with
		// different third arguments and entry types: elapsed time for the distance and an
		// invocation count for the rate.
		this.addLine(0, 0, 0, I18n.___2("Sample Distance"), ProfilingColors.PERFORMANCE_COLOR, ElapsedTime.class);
		this.addLine(1, 0, 1, I18n.___2("Sample Rate"), ProfilingColors.ALLOCATION_COLOR, NrOfInvocations.class);
		
		//perf/rates
		this.addArea(I18n._t(TextType.XTBS, "Time Rates"), "perf/rates", I18n.___2("Shows the CPU and runnable time"));
		// The two rate lines read series 2 and 3 and format them as per-second CPU and runnable
		// time.
		this.addLine(2, 0, 1, I18n.___2("CPU Time"), ProfilingColors.PERFORMANCE_COLOR, CpuTimePerSecond.class);
		this.addLine(3, 0, 1, I18n.___2("Runnable Time"), ProfilingColors.ALLOCATION_COLOR, RunnableTimePerSecond.class);
		
		//perf/cpudist
		this.addArea(I18n._t(TextType.XTBS, "CPU Time Distribution"), "perf/cpudist", I18n.___2("Shows the distribution of the CPU time"));
		// Series are registered out of index order, 5 before 4, so Compiled is added before
		// Interpreted; the same pattern holds for 9 and 8 below.
		this.addLine(5, 0, 1, I18n.___2("Compiled"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
		this.addLine(4, 0, 1, I18n.___2("Interpreted"), ProfilingColors.ALLOCATION_COLOR, PercentageAxisModel.class);
		this.addLine(6, 0, 1, I18n.___2("Inlined"), "60c050", PercentageAxisModel.class);
		this.addLine(7, 0, 1, I18n.___2("Native"), ProfilingColors.GC_COLOR, PercentageAxisModel.class);
		
		//perf/runnabledist
		this.addArea(I18n._t(TextType.XTBS, "Runnable Time Distribution"), "perf/runnabledist", I18n.___2("Shows the distribution of the runnable time"));
		// The runnable distribution mirrors the CPU one, using series 8 to 11 in place of 4 to 7.
		this.addLine(9, 0, 1, I18n.___2("Compiled"), ProfilingColors.PERFORMANCE_COLOR, PercentageAxisModel.class);
		this.addLine(8, 0, 1, I18n.___2("Interpreted"), ProfilingColors.ALLOCATION_COLOR, PercentageAxisModel.class);
		this.addLine(10, 0, 1, I18n.___2("Inlined"), "60c050", PercentageAxisModel.class);
		this.addLine(11, 0, 1, I18n.___2("Native"), ProfilingColors.GC_COLOR, PercentageAxisModel.class);
		
		this.addGeneralTimeSeries();
    }

	@Override
	protected ResourceName getCollectionName() {
		// Replaces the provider's last name element with the collection's create element, so the
		// series come from a sibling resource.
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCalledTimeSeriesCollection());
	}
}
