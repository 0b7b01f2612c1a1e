/*
 * Shows how sampled time splits into three rows for all methods: compiled, interpreted and native.
 * Column 0 is drawn from elapsed time and column 1 from CPU time. The row methods share one row
 * order through parallel arrays and a switch, so a change to one row means editing getRowColorTag,
 * getRowName, getRowToolTip, getRowType and getEntry together. getEntry reads the first value of
 * the all-methods statistic, sums the distribution buckets that belong to the row, and wraps the
 * sum together with the total time.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;

public class CompiledVsInterpretedProvider extends PerformanceHotspotValueSetProvider<MethodTypeStatistic, RunningType> {

	public CompiledVsInterpretedProvider(ResourceName resourceName) {
		super(ProviderUtils.getSimpleSampleSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")), 
			_t(TextType.XTBS, "Compiled Vs. Interpreted"), 
			"profiling/compiled_vs_interpreted.gif",
			resourceName);
	}
	
	@Override
	protected ResourceName getStatisticName() {
		ResourceName resourceName = getResourceName().stripLastElement();
		
		ProfilingSession session = resourceName.getSession();
		
		// One filter matching any class and any method, so a single value covers all sampled
		// methods, and getEntry reads it at index 0.
		return resourceName.addElement(new Elements.CreateMethodTypeStatistic(new MethodFilter[] { new MethodFilter(ClassFilter.createAny(session, "<any>"), "<any>") }));
	}

	@Override
	public int getNrOfRows() {
		return 3;
	}

	@Override
	public String getRowColorTag(int row) {
		return new String[] { 
			"performance.graph.compiled",
			"performance.graph.interpreted",
			"performance.graph.native"
		}[row];
	}

	@Override
	public String getRowName(int row) {
		return new String[] { 
			_t(TextType.XCOL, "Compiled"),
			_t(TextType.XCOL, "Interpreted"),
			_t(TextType.XCOL, "Native")
		}[row];
	}

	@Override
	public String getRowToolTip(int row) {
		return new String[] { 
			_t(TextType.XTOL, "Time spent in compiled methods"),
			_t(TextType.XTOL, "Time spent in interpreted methods"),
			_t(TextType.XTOL, "Time spent in native methods")
		}[row];
	}

	@Override
	public RunningType getRowType(int row) {
		switch(row) {
		case 0:
			return RunningType.COMPILED;
		case 1:
			return RunningType.INTERPRETED;
		case 2:
			return RunningType.NATIVE;
		default:
			assert false;
			return null;
		}
	}
	
	@Override
	public Quantity getEntry(int row, int column) {
		TimeAndDist time = statistic.getValue(0);
		TimeDist dist;
		if(column == 0) {
			dist = time.getTimeDistribution();
		} else {
			assert(column == 1);
			dist = time.getCpuTimeDistribution();
		}
		
		long result = 0;
		if(row == 0) {
			// Compiled time combines the compiled and inlined buckets and their tier 1
			// counterparts. For example, 40 + 10 + 5 + 5 gives 60 for this row.
			result = dist.getCompiledTime() + dist.getInlinedTime() + dist.getCompiledTier1Time() + dist.getInlinedTier1Time();
		} else if(row == 1) {
			result = dist.getInterpreterTime();
		} else {
			assert(row == 2);
			// Native time sums every native bucket, including the native interpreter bucket, so
			// that time counts here and not in the interpreted row.
			result = dist.getNativeInterpreterTime() + dist.getNativeCompiledTime() + dist.getNativeInlinedTime() + dist.getNativeCompiledTier1Time() + dist.getNativeInlinedTier1Time();
		}
		
		return new ElapsedTime(result, getTotalTime());
	}
	
}
