/*
 * Supplies a value set that splits the sampled time of all methods into running-type rows
 * (compiled, inlined and interpreted, each for non-native and native methods) plus an other row.
 * The constructor reads once whether the session's data carries tier information. With it there
 * are eleven rows, including separate tier 1 rows; without it there are seven. The row index is
 * the shared key: the colour tag, name, tooltip, RunningType and distribution getter for one index
 * must all describe the same category. Each cell reads one time distribution from a method type
 * statistic and relates it to the snapshot total time.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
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

/**
 * Value Set Provider for method running types with non-native methods, native methods and separate native inlined methods. 
 * 
 */
public class DetailedCompiledVsInterpretedProvider extends PerformanceHotspotValueSetProvider<MethodTypeStatistic, RunningType> {

	/**
	 * Set once from the session's system info; every row method branches on it, so the row layout
	 * of an instance never changes.
	 */
	private final boolean hasTier1Info;

	/**
	 * Create new provider instance
	 * 
	 * @param sourceResourceName the source resource name
	 */
	public DetailedCompiledVsInterpretedProvider(ResourceName sourceResourceName) {
		// The sample spec, view title, icon path and source resource go to the base class, which
		// also loads the snapshot and computes the total time used by getEntry.
		super(ProviderUtils.getSimpleSampleSpec(sourceResourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")), I18n._t(I18n.TextType.XTBS, "Detailed Compiled Vs. Interpreted"), "profiling/compiled_vs_interpreted_detailed.png", sourceResourceName);
		hasTier1Info = sourceResourceName.getSession().getSystemInfo().tbsSupportsTierInformation();
	}

	/**
	 * Names the method type statistic as a child of the snapshot resource. The last element of
	 * this provider's name is stripped, then a CreateMethodTypeStatistic element is appended with
	 * a single filter matching any class and any method, so all sampled methods are covered.
	 */
	@Override
	protected ResourceName getStatisticName() {
		ResourceName snapshotName = getResourceName().stripLastElement();
		ProfilingSession session = snapshotName.getSession();
		return (snapshotName.addElement(new Elements.CreateMethodTypeStatistic(new MethodFilter[] { new MethodFilter(ClassFilter.createAny(session, "<any>"), "<any>") })));
	}


	/**
	 * The four extra rows with tier information are the tier 1 variants of compiled and inlined,
	 * for both non-native and native methods.
	 */
	@Override
	public int getNrOfRows() {
		return hasTier1Info ? 11 : 7;
	}

	/**
	 * Indexes a fixed array, so a row outside 0..10 with tier information, or outside 0..6 without
	 * it, throws ArrayIndexOutOfBoundsException; getRowName and getRowToolTip behave the same way.
	 */
	@Override
	public String getRowColorTag(int row) {
		if (hasTier1Info) {
			return (new String[] {"performance.graph.compiled-non-native", "performance.graph.compiled-non-native-tier-1", "performance.graph.inlined-non-native", "performance.graph.inlined-non-native-tier-1",  "performance.graph.interpreted-non-native", "performance.graph.compiled-native", "performance.graph.compiled-native-tier-1", "performance.graph.inlined-native", "performance.graph.inlined-native-tier-1", "performance.graph.interpreted-native", "performance.graph.other"})[row];
		}
		return (new String[] { "performance.graph.compiled-non-native", "performance.graph.inlined-non-native", "performance.graph.interpreted-non-native", "performance.graph.compiled-native", "performance.graph.inlined-native", "performance.graph.interpreted-native", "performance.graph.other" })[row];
	}

	@Override
	public String getRowName(int row) {
		if (hasTier1Info) {
			return (new String[] {I18n._t(I18n.TextType.XCOL, "Compiled Non-Native"), I18n._t(I18n.TextType.XCOL, "Compiled Non-Native Tier 1"), I18n._t(I18n.TextType.XCOL, "Inlined Non-Native"), I18n._t(I18n.TextType.XCOL, "Inlined Non-Native Tier 1"), I18n._t(I18n.TextType.XCOL, "Interpreted Non-Native"), I18n._t(I18n.TextType.XCOL, "Compiled Native"), I18n._t(I18n.TextType.XCOL, "Compiled Native Tier 1"), I18n._t(I18n.TextType.XCOL, "Inlined Native"), I18n._t(I18n.TextType.XCOL, "Inlined Native Tier 1"), I18n._t(I18n.TextType.XCOL, "Interpreted Native"), I18n._t(I18n.TextType.XCOL, "Other") })[row];
		}
		return (new String[] { I18n._t(I18n.TextType.XCOL, "Compiled Non-Native"), I18n._t(I18n.TextType.XCOL, "Inlined Non-Native"), I18n._t(I18n.TextType.XCOL, "Interpreted Non-Native"), I18n._t(I18n.TextType.XCOL, "Compiled Native"), I18n._t(I18n.TextType.XCOL, "Inlined Native"), I18n._t(I18n.TextType.XCOL, "Interpreted Native"), I18n._t(I18n.TextType.XCOL, "Other") })[row];
	}

	@Override
	public String getRowToolTip(int row) {
		if (hasTier1Info) {
			return (new String[] {I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined non-native methods in tier 1"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined non-native methods in tier 1"), I18n._t(I18n.TextType.XTOL, "Time spent in interpreted non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined native methods in tier 1"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined native methods in tier 1"), I18n._t(I18n.TextType.XTOL, "Time spent in interpreted native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in other methods")})[row];
		}
		return (new String[] { I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in interpreted non-native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in compiled but not inlined native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in inlined native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in interpreted native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in other methods") })[row];
	}

	/**
	 * Maps a row to its RunningType in the same order as the names and colour tags; for example,
	 * row 3 is INLINED_NON_NATIVE_TIER1 with tier information but COMPILED_NATIVE without it. An
	 * unknown row fails the assertion when assertions are enabled and otherwise yields null.
	 */
	@Override
	public RunningType getRowType(int row) {
		if (hasTier1Info) {
			switch (row) {
			case 0:
				return RunningType.COMPILED_NON_NATIVE;
			case 1:
				return RunningType.COMPILED_NON_NATIVE_TIER1;
			case 2:
				return RunningType.INLINED_NON_NATIVE;
			case 3:
				return RunningType.INLINED_NON_NATIVE_TIER1;
			case 4:
				return RunningType.INTERPRETED_NON_NATIVE;
			case 5:
				return RunningType.COMPILED_NATIVE;
			case 6:
				return RunningType.COMPILED_NATIVE_TIER1;
			case 7:
				return RunningType.INLINED_NATIVE;
			case 8:
				return RunningType.INLINED_NATIVE_TIER1;
			case 9:
				return RunningType.INTERPRETED_NATIVE;
			case 10:
				return RunningType.OTHER;
			default:
				assert false;
				return null;
			}
		} else {
			switch (row) {
			case 0:
				return RunningType.COMPILED_NON_NATIVE;
			case 1:
				return RunningType.INLINED_NON_NATIVE;
			case 2:
				return RunningType.INTERPRETED_NON_NATIVE;
			case 3:
				return RunningType.COMPILED_NATIVE;
			case 4:
				return RunningType.INLINED_NATIVE;
			case 5:
				return RunningType.INTERPRETED_NATIVE;
			case 6:
				return RunningType.OTHER;
			default:
				assert false;
				return null;
			}
		}
	}

	@Override
	public Quantity getEntry(int row, int column) {
		// Only the first value of the statistic is read; getStatisticName requests the statistic
		// with a single any-method filter.
		TimeAndDist time = statistic.getValue(0);
		TimeDist dist;
		// Column 0 shows elapsed time and column 1 CPU time; any other column fails the assertion
		// or, with assertions off, is treated as CPU time.
		if (column == 0) {
			dist = time.getTimeDistribution();
		} else {
			assert column == 1;
			dist = time.getCpuTimeDistribution();
		}

		long result = 0;
		// The getter chain must follow the same row order as getRowType: with tier information row
		// 6 reads getNativeCompiledTier1Time, without it row 6 is the other row. Any row past the
		// last named one falls into the final else and, with assertions off, reads the other time.
		if (hasTier1Info) {
			if (row == 0) {
				result = dist.getCompiledTime();
			} else if (row == 1) {
				result = dist.getCompiledTier1Time();
			} else if (row == 2) {
				result = dist.getInlinedTime();
			} else if (row == 3) {
				result = dist.getInlinedTier1Time();
			} else if (row == 4) {
				result = dist.getInterpreterTime();
			} else if (row == 5) {
				result = dist.getNativeCompiledTime();
			} else if (row == 6) {
				result = dist.getNativeCompiledTier1Time();
			} else if (row == 7) {
				result = dist.getNativeInlinedTime();
			} else if (row == 8) {
				result = dist.getNativeInlinedTier1Time();
			} else if (row == 9) {
				result = dist.getNativeInterpreterTime();
			} else {
				assert (row == 10);
				result = dist.getOtherTime();
			}
		} else {
			if (row == 0) {
				result = dist.getCompiledTime();
			} else if (row == 1) {
				result = dist.getInlinedTime();
			} else if (row == 2) {
				result = dist.getInterpreterTime();
			} else if (row == 3) {
				result = dist.getNativeCompiledTime();
			} else if (row == 4) {
				result = dist.getNativeInlinedTime();
			} else if (row == 5) {
				result = dist.getNativeInterpreterTime();
			} else {
				assert (row == 6);
				result = dist.getOtherTime();
			}
		}

		// Pairs the raw time with the snapshot total (sleeping time plus the larger of running and
		// CPU time), so the entry is measured against the whole snapshot; both columns use the
		// same total.
		return ElapsedTime.PROTOTYPE.create(result, getTotalTime());
	}
	
}
