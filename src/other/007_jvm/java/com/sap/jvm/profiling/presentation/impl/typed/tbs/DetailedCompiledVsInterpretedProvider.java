/*
 * Shows a finer split of sampled time than the three-row view. It separates compiled, inlined and
 * interpreted time, each for non-native and native methods, and adds an Other row, with separate
 * tier 1 rows when the session reports tier information. hasTier1Info is read once from the
 * session's system info in the constructor and chooses between an eleven-row and a seven-row
 * layout in every row method. The row order lives in parallel arrays and switches, so
 * getRowColorTag, getRowName, getRowToolTip, getRowType and getEntry must change together. Column
 * 0 reads the elapsed time distribution and column 1 the CPU time distribution of the single
 * all-methods statistic.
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

public class DetailedCompiledVsInterpretedProvider extends PerformanceHotspotValueSetProvider<MethodTypeStatistic, RunningType> {

	/**
	 * Fixed for the provider's lifetime. It decides whether the tier 1 rows exist, giving 11 rows
	 * instead of 7.
	 */
	private final boolean hasTier1Info;
	
	public DetailedCompiledVsInterpretedProvider(ResourceName resourceName) {
		super(ProviderUtils.getSimpleSampleSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")), 
			_t(TextType.XTBS, "Detailed Compiled Vs. Interpreted"), 
			"profiling/compiled_vs_interpreted_detailed.png",
			resourceName
		);
		
		// Set only after the super call returns, so any row method invoked from the superclass
		// constructor would still see the default false and the seven-row layout.
		hasTier1Info = resourceName.getSession().getSystemInfo().tbsSupportsTierInformation();
	}
	
	@Override
	protected ResourceName getStatisticName() {
		ResourceName resourceName = getResourceName().stripLastElement();
		
		ProfilingSession session = resourceName.getSession();
		
		// Uses the same any-class, any-method filter as the three-row view, so one value at index
		// 0 covers all sampled methods.
		return resourceName.addElement(new Elements.CreateMethodTypeStatistic(new MethodFilter[] { new MethodFilter(ClassFilter.createAny(session, "<any>"), "<any>") }));
	}

	@Override
	public int getNrOfRows() {
		// The eleven-row layout is the seven-row layout with a tier 1 row inserted after each
		// compiled and inlined row, for both non-native and native methods.
		return hasTier1Info ? 11 : 7;
	}

	@Override
	public String getRowColorTag(int row) {
		// Index i in this array must describe the same row as index i in getRowName,
		// getRowToolTip, getRowType and getEntry for the same layout.
		if(hasTier1Info) {
			return new String[] { 
				"performance.graph.compiled-non-native",
				"performance.graph.compiled-non-native-tier-1", 
				"performance.graph.inlined-non-native",
				"performance.graph.inlined-non-native-tier-1",
				"performance.graph.interpreted-non-native",
				"performance.graph.compiled-native",
				"performance.graph.compiled-native-tier-1",
				"performance.graph.inlined-native",
				"performance.graph.inlined-native-tier-1",
				"performance.graph.interpreted-native",
				"performance.graph.other"
			}[row];
		} else {
			return new String[] { 
				"performance.graph.compiled-non-native",
				"performance.graph.inlined-non-native",
				"performance.graph.interpreted-non-native",
				"performance.graph.compiled-native",
				"performance.graph.inlined-native",
				"performance.graph.interpreted-native",
				"performance.graph.other"
			}[row];
		}
	}

	@Override
	public String getRowName(int row) {
		if(hasTier1Info) {
			return new String[] { 
				_t(TextType.XCOL, "Compiled Non-Native"),
				_t(TextType.XCOL, "Compiled Non-Native Tier 1"),
				_t(TextType.XCOL, "Inlined Non-Native"),
				_t(TextType.XCOL, "Inlined Non-Native Tier 1"),
				_t(TextType.XCOL, "Interpreted Non-Native"),
				_t(TextType.XCOL, "Compiled Native"),
				_t(TextType.XCOL, "Compiled Native Tier 1"),
				_t(TextType.XCOL, "Inlined Native"),
				_t(TextType.XCOL, "Inlined Native Tier 1"),
				_t(TextType.XCOL, "Interpreted Native"),
				_t(TextType.XCOL, "Other")
			}[row];
		} else {
			return new String[] { 
				_t(TextType.XCOL, "Compiled Non-Native"),
				_t(TextType.XCOL, "Inlined Non-Native"),
				_t(TextType.XCOL, "Interpreted Non-Native"),
				_t(TextType.XCOL, "Compiled Native"),
				_t(TextType.XCOL, "Inlined Native"),
				_t(TextType.XCOL, "Interpreted Native"),
				_t(TextType.XCOL, "Other")
			}[row];
		}
	}

	@Override
	public String getRowToolTip(int row) {
		if(hasTier1Info) {
			return new String[] { 
				_t(TextType.XTOL, "Time spent in compiled but not inlined non-native methods"),
				_t(TextType.XTOL, "Time spent in compiled but not inlined non-native methods in tier 1"),
				_t(TextType.XTOL, "Time spent in inlined non-native methods"),
				_t(TextType.XTOL, "Time spent in inlined non-native methods in tier 1"),
				_t(TextType.XTOL, "Time spent in interpreted non-native methods"),
				_t(TextType.XTOL, "Time spent in compiled but not inlined native methods"),
				_t(TextType.XTOL, "Time spent in compiled but not inlined native methods in tier 1"),
				_t(TextType.XTOL, "Time spent in inlined native methods"),
				_t(TextType.XTOL, "Time spent in inlined native methods in tier 1"),
				_t(TextType.XTOL, "Time spent in interpreted native methods"),
				_t(TextType.XTOL, "Time spent in other methods")
			}[row];
		} else {
			return new String[] { 
				_t(TextType.XTOL, "Time spent in compiled but not inlined non-native methods"),
				_t(TextType.XTOL, "Time spent in inlined non-native methods"),
				_t(TextType.XTOL, "Time spent in interpreted non-native methods"),
				_t(TextType.XTOL, "Time spent in compiled but not inlined native methods"),
				_t(TextType.XTOL, "Time spent in inlined native methods"),
				_t(TextType.XTOL, "Time spent in interpreted native methods"),
				_t(TextType.XTOL, "Time spent in other methods")
			}[row];
		}
	}

	@Override
	public RunningType getRowType(int row) {
		if(hasTier1Info) {
			// The default case returns null after the assert, so with assertions disabled an
			// out-of-range row yields null instead of an exception.
			switch(row) {
			case 	0:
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
			switch(row) {
			case 	0:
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
		// The statistic is built with one filter in getStatisticName, and only its value at index
		// 0 is read.
		TimeAndDist time = statistic.getValue(0);
		TimeDist dist;
		if(column == 0) {
			dist = time.getTimeDistribution();
		} else {
			// Any column other than 0 takes the CPU distribution. The assert checks for 1 only
			// when assertions are enabled.
			assert(column == 1);
			dist = time.getCpuTimeDistribution();
		}
		
		long result = 0;
		
		// Each row maps to exactly one bucket, unlike the three-row view, which sums several. The
		// same index means different data per layout: row 1 is compiled tier 1 time with tier
		// information, but inlined time without it.
		if(hasTier1Info) {
			if(row == 0) {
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
				// The last row takes the other time, which is row 10 or row 6 depending on the
				// layout. With assertions off, any larger row index also lands here.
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
		
		// The entry carries both the bucket time for this row and the provider's total time.
		return new ElapsedTime(result, getTotalTime());
	}
	
}
