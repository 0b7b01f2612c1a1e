/*
 * Defines the fourteen value columns shared by the method parameter table providers and maps a
 * column index to a column object or a display entry for one row. The append order in
 * getInvocationsAndTimeSpec fixes the indices used everywhere else: 0 to 11 are invocation counts
 * by kind, 12 is CPU time and 13 is elapsed time. Two statistic layouts are served: one
 * InvocationsAndTime value per row, or an InvocationDist as the other value plus a
 * CpuAndElapsedTime as the total. Both resolve the same index to the same quantity. Callers pass
 * indices already reduced by their own key column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTimeColumn;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTimeColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

public class ProviderUtils {

	/**
	 * A new spec is built on each call and then pruned by the session's capabilities. Reordering
	 * or inserting an append here would shift every index in the getColumn and getEntry switches
	 * below.
	 */
	public static TypedColumnSpec getInvocationsAndTimeSpec(ResourceName name) {
		TypedColumnSpec invocationsAndTime = new TypedColumnSpec("Invocations|CpuTime|ElapsedTime");

		// Index 0 holds the total invocations, read from the distribution's total count.
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Invocations"),
				_t(TextType.XTOL, "The number of invocations"),
				262,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("Invocations", "InvocationsAndTime", _t(TextType.XCOL, "Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations")));

		// Indices 1 to 6 hold the interpreted, compiled and inlined counts, each split into
		// non-native and native. They are disabled when the session lacks interpreter information.
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Interpreted Invocations"),
				_t(TextType.XTOL, "The number of interpreted invocations of non-native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InterpretedInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Interpreted Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to interpreted non-native methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Interpreted Native Invocations"),
				_t(TextType.XTOL, "The number of interpreted invocations of native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InterpretedNativeInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Interpreted Native Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to compiled native methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Compiled Invocations"),
				_t(TextType.XTOL, "The number of compiled but not inlined invocations of non-native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("CompiledInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Compiled Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to compiled non-native methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Compiled Native Invocations"),
				_t(TextType.XTOL, "The number of compiled but not inlined invocations of native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("CompiledNativeInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Compiled Native Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to compiled native methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Inlined Invocations"),
				_t(TextType.XTOL, "The number of inlined invocations of non-native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InlinedInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Inlined Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to inlined non-native methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Inlined Native Invocations"),
				_t(TextType.XTOL, "The number of inlined invocations of native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InlinedNativeInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Inlined Native Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to inlined native methods")));

		// Indices 7 to 10 hold the tier 1 variants of the compiled and inlined counts. They are
		// disabled unless the system info reports tier support.
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Compiled Tier 1 Invocations"),
				_t(TextType.XTOL, "The number of compiled but not inlined invocations in tier 1 of non-native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("CompiledTier1Invocations", "InvocationsAndTime", _t(TextType.XCOL, "Compiled Tier 1 Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to compiled non-native methods in tier 1")));
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Compiled Native Tier 1 Invocations"),
				_t(TextType.XTOL, "The number of compiled but not inlined invocations in tier 1 of native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("CompiledNativeTier1Invocations", "InvocationsAndTime", _t(TextType.XCOL, "Compiled Native Tier 1 Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to compiled native methods in tier 1")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Inlined Invocations Tier 1"),
				_t(TextType.XTOL, "The number of inlined invocations in tier 1 of non-native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InlinedTier1Invocations", "InvocationsAndTime", _t(TextType.XCOL, "Inlined Tier 1 Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to inlined non-native methods in tier 1")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Inlined Native Tier 1 Invocations"),
				_t(TextType.XTOL, "The number of inlined invocations in tier 1 of native methods"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("InlinedNativeTier1Invocations", "InvocationsAndTime", _t(TextType.XCOL, "Inlined Native Tier 1 Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of invocations to inlined native methods in tier 1")));

		// Index 11 holds the other invocations. It is not named in either disable list, so like
		// index 0 and the two time columns it is never switched off by disableUnneededColumns.
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Other Invocations"),
				_t(TextType.XTOL, "The number of other (unknown) invocations"),
				2,
				NrOfInvocations.class,
				"nr_method_invocations",
				new VisibilitySet("OtherInvocations", "InvocationsAndTime", _t(TextType.XCOL, "Other Invocations"), "tables/col_mpt_invocations.gif", _t(TextType.XTOL, "Number of other invocations")));

		// Index 12 holds CPU time and index 13 holds elapsed time. Both come from the row value or
		// total, never from the invocation distribution.
		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "CPU Time"),
				_t(TextType.XTOL, "The CPU times used"),
				38,
				CpuTime.class,
				"cpu_time_nanoseconds",
				new VisibilitySet("CpuTime", "InvocationsAndTime", _t(TextType.XCOL, "CPU Time"), "tables/col_cpu_time.gif", _t(TextType.XTOL, "CPU time spent in methods")));

		invocationsAndTime.appendColumn(
				_t(TextType.XCOL, "Elapsed Time"),
				_t(TextType.XTOL, "The elapsed time"),
				70,
				ElapsedTime.class,
				"elapsed_time_nanoseconds",
				new VisibilitySet("ElapsedTime", "InvocationsAndTime", _t(TextType.XCOL, "Elapsed Time"), "tables/col_elapsed_time.gif", _t(TextType.XTOL, "Time spent in methods")));

		// Pruning runs only after all fourteen columns are appended and works by visibility-set
		// name.
		return disableUnneededColumns(name, invocationsAndTime);
	}

	/**
	 * Takes a time index already reduced by 12: 0 gives the CPU time column and 1 the elapsed time
	 * column.
	 */
	private static LongValueColumn getColumn(CpuAndElapsedTimeColumn column, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return column.getCpuTimeColumn();

			case 1:
				return column.getElapsedTimeColumn();
		}

		// Any other index fails here when assertions are enabled and otherwise yields null; the
		// same holds for the switches below.
		assert(false);
		return null;
	}

	/**
	 * Takes a time index already reduced by 12 and wraps the row value's CPU time for 0 or its
	 * elapsed time for 1.
	 */
	private static Quantity getEntry(CpuAndElapsedTime value, int column, CpuAndElapsedTime total) {
		switch (column) {
			case 0:
				return new CpuTime(value.getCpuTime());

			case 1:
				return new ElapsedTime(value.getElapsedTime());
		}

		assert(false);
		return null;
	}

	/**
	 * Maps an invocation index from 0 to 11 to its count column; the case order mirrors the append
	 * order in getInvocationsAndTimeSpec.
	 */
	private static LongValueColumn getColumn(InvocationDistColumn column, int columnIndex) {
		switch (columnIndex) {
			case 0:
				return column.getTotalInvocationsColumn();

			case 1:
				return column.getInterpreterInvocationsColumn();

			case 2:
				return column.getNativeInterpreterInvocationsColumn();

			case 3:
				return column.getCompiledInvocationsColumn();

			case 4:
				return column.getNativeCompiledInvocationsColumn();

			case 5:
				return column.getInlinedInvocationsColumn();

			case 6:
				return column.getNativeInlinedInvocationsColumn();

			case 7:
				return column.getCompiledTier1InvocationsColumn();

			case 8:
				return column.getNativeCompiledTier1InvocationsColumn();

			case 9:
				return column.getInlinedTier1InvocationsColumn();

			case 10:
				return column.getNativeInlinedTier1InvocationsColumn();

			case 11:
				return column.getOtherInvocationsColumn();

		}

		// Indices of 12 or more are routed to the time columns before this method is reached, so
		// only a negative index ends here.
		assert(false);
		return null;
	}

	/**
	 * Wraps one distribution count as NrOfInvocations, using the same index order as the column
	 * mapping, e.g. 5 gives the inlined non-native count.
	 */
	private static Quantity getEntry(InvocationDist value, int column) {
		switch (column) {
			case 0:
				return new NrOfInvocations(value.getTotalInvocations());

			case 1:
				return new NrOfInvocations(value.getInterpreterInvocations());

			case 2:
				return new NrOfInvocations(value.getNativeInterpreterInvocations());

			case 3:
				return new NrOfInvocations(value.getCompiledInvocations());

			case 4:
				return new NrOfInvocations(value.getNativeCompiledInvocations());

			case 5:
				return new NrOfInvocations(value.getInlinedInvocations());

			case 6:
				return new NrOfInvocations(value.getNativeInlinedInvocations());

			case 7:
				return new NrOfInvocations(value.getCompiledTier1Invocations());

			case 8:
				return new NrOfInvocations(value.getNativeCompiledTier1Invocations());

			case 9:
				return new NrOfInvocations(value.getInlinedTier1Invocations());

			case 10:
				return new NrOfInvocations(value.getNativeInlinedTier1Invocations());

			case 11:
				return new NrOfInvocations(value.getOtherInvocations());
		}

		assert(false);
		return null;
	}

	/**
	 * For the other-and-total layout, indices below 12 read the row's distribution from
	 * getOther(id). The rest read getTotal(id) after subtracting 12, e.g. 13 becomes 1, the
	 * elapsed time.
	 */
	public static Quantity getEntry(int id, int column, SelfTotalAndOtherValueStatistic<?, CpuAndElapsedTime, InvocationDist> statistic) {
		if (column < 12) {
			return getEntry(statistic.getOther(id), column);
		} else {
			return getEntry(statistic.getTotal(id), column-12, statistic.getTotal());
		}
	}

	/**
	 * Column counterpart of the entry method above. The casts require the statistic's other and
	 * total columns to be an InvocationDistColumn and a CpuAndElapsedTimeColumn, and throw
	 * ClassCastException otherwise.
	 */
	public static LongValueColumn getColumn(int columnIndex, SelfTotalAndOtherValueStatistic<?, CpuAndElapsedTime, InvocationDist> statistic) {
		if (columnIndex < 12) {
			return getColumn((InvocationDistColumn)statistic.getOtherColumn(), columnIndex);
		} else {
			return getColumn((CpuAndElapsedTimeColumn)statistic.getTotalColumn(), columnIndex-12);
		}
	}

	/**
	 * In the single-value layout, one column object carries both the distribution and the times,
	 * so indices 12 and 13 are taken directly without subtracting.
	 */
	private static LongValueColumn getColumn(InvocationsAndTimeColumn column, int columnIndex) {
		if (columnIndex < 12) {
			return getColumn(column.getInvocationDistColumn(), columnIndex);
		} else if (columnIndex == 12) {
			return column.getCpuTimeColumn();
		} else if (columnIndex == 13) {
			return column.getElapsedTimeColumn();
		} else {
			assert(false);
			return null;
		}
	}

	/**
	 * Indices below 12 go to the value's InvocationDist; 12 and 13 wrap its CPU and elapsed time.
	 */
	private static Quantity getEntry(InvocationsAndTime value, int column, InvocationsAndTime total) {
		if (column < 12) {
			return getEntry(value.getInvocations(), column);
		} else if (column == 12) {
			return new CpuTime(value.getCpuTime());
		} else if (column == 13) {
			return new ElapsedTime(value.getElapsedTime());
		} else {
			assert(false);
			return null;
		}
	}

	/**
	 * Used by the thread annotation table, which keeps one InvocationsAndTime per row; the row
	 * value and the statistic's overall value are passed through.
	 */
	public static Quantity getEntry(int id, int column, ValueStatistic<?, InvocationsAndTime> statistic) {
		return getEntry(statistic.getValue(id), column, statistic.getValue());
	}

	/**
	 * The cast requires the statistic's value column to be an InvocationsAndTimeColumn.
	 */
	public static LongValueColumn getColumn(int column, ValueStatistic<?, InvocationsAndTime> statistic) {
		return getColumn((InvocationsAndTimeColumn)statistic.getValueColumn(), column);
	}

	/**
	 * Reads a tree node's total value with the same fourteen-column indices; null is passed as the
	 * total argument.
	 */
	public static Quantity getEntry(SelfAndTotalValueTreeNode<?, InvocationsAndTime> node, int column) {
		return getEntry(node.getTotal(), column, null);
	}

	/**
	 * Disables column groups the session cannot fill. The interpreter distribution depends on a
	 * session capability, and the tier 1 counts depend on the session's system info. The spec is
	 * changed in place and returned.
	 */
	private static TypedColumnSpec disableUnneededColumns(ResourceName name, TypedColumnSpec spec) {
		ProfilingCapabilities capabilities = name.getSession().getCapabilities();
		boolean hasDistribution = capabilities.hasInterpreterInformationInMPT();
		boolean hasTier1Info   = name.getSession().getSystemInfo().mptSupportsTierInformation();

		// Without distribution data, indices 1 to 6 are disabled; the tier 1 columns depend only
		// on the next check.
		if (!hasDistribution) {
			spec.disableVisibilitySets("InterpretedInvocations|InterpretedNativeInvocations|CompiledInvocations|CompiledNativeInvocations|InlinedInvocations|InlinedNativeInvocations");
		}

		// The two checks are independent, so a session may show tier 1 counts while the non-tier
		// distribution columns are disabled.
		if (!hasTier1Info) {
			spec.disableVisibilitySets("CompiledTier1Invocations|CompiledNativeTier1Invocations|InlinedTier1Invocations|InlinedNativeTier1Invocations");
		}

		return spec;
	}
}
