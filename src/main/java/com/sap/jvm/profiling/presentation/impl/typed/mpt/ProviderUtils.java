/*
 * Builds the fourteen-column layout of invocation counts and CPU and elapsed times that the method
 * parameter table providers share. It also maps a column index in that layout to a value column or
 * to a single cell quantity. getInvocationsAndTimeSpec appends the columns in a fixed order:
 * indexes 0 to 11 hold the invocation distribution and 12 and 13 hold CPU and elapsed time. It
 * then disables the visibility sets of columns the profiled session cannot fill. The public
 * getColumn and getEntry overloads take either a statistic whose per-id value is an
 * InvocationsAndTime, or one that keeps the distribution as its "other" value and the times as its
 * "total" value, and each resolves indexes against that same order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.i18n.I18n;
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

/**
 * Holds only static helpers and keeps no state.
 */
public class ProviderUtils {

	/**
	 * Creates a new spec on every call, so each provider can prepend its own key columns to its
	 * own copy.
	 */
	public static TypedColumnSpec getInvocationsAndTimeSpec(final ResourceName name) {
		// The order of the appendColumn calls below fixes the indexes used by every getColumn and
		// getEntry helper in this class: total invocations 0, the six interpreted, compiled and
		// inlined counts 1 to 6, the four tier 1 counts 7 to 10, other invocations 11, CPU time 12
		// and elapsed time 13. Reordering or inserting a column means shifting all of those switch
		// cases.
		TypedColumnSpec spec = new TypedColumnSpec("Invocations|CpuTime|ElapsedTime");

		// The first VisibilitySet argument is the id that disableUnneededColumns names when it
		// disables columns, and every column here passes "InvocationsAndTime" as the second
		// argument.
		spec.appendColumn(I18n._t(TextType.XCOL, "Invocations"), I18n._t(TextType.XTOL, "The number of invocations"),
				12550, NrOfInvocations.class, "nr_method_invocations",
				new VisibilitySet("Invocations", "InvocationsAndTime", I18n._t(TextType.XCOL, "Invocations"),
						"tables/col_mpt_invocations.gif", I18n._t(TextType.XTOL,"Number of invocations") ));
		// Column 1; this column and the ones up to column 6 are disabled when the session's
		// capabilities report no interpreter information in MPT.
		spec.appendColumn(I18n
				._t(TextType.XCOL, "Interpreted Invocations"), I18n._t(TextType.XTOL,
				"The number of interpreted invocations of non-native methods"), 45062, NrOfInvocations.class,
				"nr_method_invocations", new VisibilitySet("InterpretedInvocations", "InvocationsAndTime", I18n._t(
						TextType.XCOL, "Interpreted Invocations"), "tables/col_mpt_invocations.gif", I18n
						._t(TextType.XTOL, "Number of invocations to interpreted non-native methods")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Interpreted Native Invocations"),
						I18n._t(TextType.XTOL, "The number of interpreted invocations of native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"InterpretedNativeInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Interpreted Native Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to compiled native methods")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Compiled Invocations"),
						I18n._t(TextType.XTOL,
								"The number of compiled but not inlined invocations of non-native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"CompiledInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Compiled Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to compiled non-native methods")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Compiled Native Invocations"),
						I18n._t(TextType.XTOL,
								"The number of compiled but not inlined invocations of native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"CompiledNativeInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Compiled Native Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to compiled native methods")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Inlined Invocations"),
						I18n._t(TextType.XTOL, "The number of inlined invocations of non-native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"InlinedInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Inlined Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to inlined non-native methods")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Inlined Native Invocations"),
						I18n._t(TextType.XTOL, "The number of inlined invocations of native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"InlinedNativeInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Inlined Native Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to inlined native methods")));

		// Tier 1 information
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Compiled Tier 1 Invocations"),
						I18n._t(TextType.XTOL, "The number of compiled but not inlined invocations in tier 1 of non-native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"CompiledTier1Invocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Compiled Tier 1 Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to compiled non-native methods in tier 1")));
		// Column 8; the tier 1 columns 7 to 10 depend on mptSupportsTierInformation rather than on
		// the interpreter capability, so they are checked separately from columns 1 to 6.
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Compiled Native Tier 1 Invocations"),
						I18n._t(TextType.XTOL,
								"The number of compiled but not inlined invocations in tier 1 of native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"CompiledNativeTier1Invocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Compiled Native Tier 1 Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to compiled native methods in tier 1")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Inlined Invocations Tier 1"),
						I18n._t(TextType.XTOL, "The number of inlined invocations in tier 1 of non-native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"InlinedTier1Invocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Inlined Tier 1 Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to inlined non-native methods in tier 1")));
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Inlined Native Tier 1 Invocations"),
						I18n._t(TextType.XTOL, "The number of inlined invocations in tier 1 of native methods"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"InlinedNativeTier1Invocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Inlined Native Tier 1 Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of invocations to inlined native methods in tier 1")));

		// Column 11; like column 0 and the two time columns, disableUnneededColumns never disables
		// it.
		spec
				.appendColumn(
						I18n._t(TextType.XCOL, "Other Invocations"),
						I18n._t(TextType.XTOL, "The number of other (unknown) invocations"),
						45062,
						NrOfInvocations.class,
						"nr_method_invocations",
						new VisibilitySet(
								"OtherInvocations",
								"InvocationsAndTime",
								I18n._t(TextType.XCOL, "Other Invocations"),
								"tables/col_mpt_invocations.gif",
								I18n._t(TextType.XTOL, "Number of other invocations")));

		// Column 12 is read from the time part of a value rather than from the invocation
		// distribution, and the index helpers subtract 12 before choosing between CPU and elapsed
		// time.
		spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time"), I18n._t(TextType.XTOL, "The CPU times used"), 45094,
				CpuTime.class, "cpu_time_nanoseconds", new VisibilitySet("CpuTime", "InvocationsAndTime", I18n._t(
						TextType.XCOL, "CPU Time"), "tables/col_cpu_time.gif", I18n._t(TextType.XTOL, "CPU time spent in methods") ));
		spec.appendColumn(I18n._t(TextType.XCOL, "Elapsed Time"), I18n._t(TextType.XTOL, "The elapsed time"),
				45126, ElapsedTime.class, "elapsed_time_nanoseconds", new VisibilitySet("ElapsedTime",
						"InvocationsAndTime", I18n._t(TextType.XCOL, "Elapsed Time"), "tables/col_elapsed_time.gif", I18n
								._t(TextType.XTOL, "Time spent in methods") ));
		// Applies the session's capabilities to the finished spec, which comes back as the same
		// object.
		return disableUnneededColumns(name, spec);
	}

	/**
	 * Maps an index within the time part (0 for CPU, 1 for elapsed) to the matching value column;
	 * callers pass the table index minus 12. Any other index fails the assertion when assertions
	 * are enabled and otherwise returns null.
	 */
	private static LongValueColumn getColumn(final CpuAndElapsedTimeColumn column, final int columnIndex) {
		switch (columnIndex) {
		case 0:
			return column.getCpuTimeColumn();
		case 1:
			return column.getElapsedTimeColumn();
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Wraps the raw CPU or elapsed value of the CpuAndElapsedTime through the matching prototype,
	 * indexed like the column method above.
	 */
	private static Quantity getEntry(final CpuAndElapsedTime value, final int column, final CpuAndElapsedTime total) {
		switch (column) {
		case 0:
			return CpuTime.PROTOTYPE.create(value.getCpuTime());
		case 1:
			return ElapsedTime.PROTOTYPE.create(value.getElapsedTime());
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Indexes 0 to 11 here equal the table indexes, so no offset is applied, and the case order
	 * must match the appendColumn order in getInvocationsAndTimeSpec.
	 */
	private static LongValueColumn getColumn(final InvocationDistColumn column, final int columnIndex) {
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
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Wraps each count of the distribution as a NrOfInvocations quantity, indexed exactly as in
	 * the InvocationDistColumn mapping above. An index out of range fails the assertion or yields
	 * null.
	 */
	private static Quantity getEntry(final InvocationDist value, final int column) {
		switch (column) {
		case 0:
			return NrOfInvocations.PROTOTYPE.create(value.getTotalInvocations());
		case 1:
			return NrOfInvocations.PROTOTYPE.create(value.getInterpreterInvocations());
		case 2:
			return NrOfInvocations.PROTOTYPE.create(value.getNativeInterpreterInvocations());
		case 3:
			return NrOfInvocations.PROTOTYPE.create(value.getCompiledInvocations());
		case 4:
			return NrOfInvocations.PROTOTYPE.create(value.getNativeCompiledInvocations());
		case 5:
			return NrOfInvocations.PROTOTYPE.create(value.getInlinedInvocations());
		case 6:
			return NrOfInvocations.PROTOTYPE.create(value.getNativeInlinedInvocations());
		case 7:
			return NrOfInvocations.PROTOTYPE.create(value.getCompiledTier1Invocations());
		case 8:
			return NrOfInvocations.PROTOTYPE.create(value.getNativeCompiledTier1Invocations());
		case 9:
			return NrOfInvocations.PROTOTYPE.create(value.getInlinedTier1Invocations());
		case 10:
			return NrOfInvocations.PROTOTYPE.create(value.getNativeInlinedTier1Invocations());
		case 11:
			return NrOfInvocations.PROTOTYPE.create(value.getOtherInvocations());
		default:
			assert false;
			return null;
		}
	}

	/**
	 * Indexes below 12 read the per-id "other" value, and the rest read the per-id "total" value
	 * with 12 subtracted. For example, column 13 becomes index 1 of statistic.getTotal(id) and
	 * gives its elapsed time, while column 4 gives the native compiled count of
	 * statistic.getOther(id).
	 */
	public static Quantity getEntry(
			final int id,
			final int column,
			final SelfTotalAndOtherValueStatistic<?, CpuAndElapsedTime, InvocationDist> statistic) {
		if (column < 12) {
			return getEntry(statistic.getOther(id), column);
		}
		else {
			return getEntry(statistic.getTotal(id), column - 12, statistic.getTotal());
		}
	}

	/**
	 * Casts the statistic's other column to InvocationDistColumn and its total column to
	 * CpuAndElapsedTimeColumn, so the statistic must store those column types or a
	 * ClassCastException follows.
	 */
	public static LongValueColumn getColumn(
			final int columnIndex,
			final SelfTotalAndOtherValueStatistic<?, CpuAndElapsedTime, InvocationDist> statistic) {
		if (columnIndex < 12) {
			return getColumn((InvocationDistColumn)statistic.getOtherColumn(), columnIndex);
		}
		else {
			return getColumn((CpuAndElapsedTimeColumn)statistic.getTotalColumn(), columnIndex - 12);
		}
	}

	/**
	 * For a combined column, indexes 0 to 11 go unshifted to its nested distribution column, and
	 * 12 and 13 go to its own CPU and elapsed time columns.
	 */
	private static LongValueColumn getColumn(final InvocationsAndTimeColumn column, final int columnIndex) {
		if (columnIndex < 12) {
			return getColumn(column.getInvocationDistColumn(), columnIndex);
		}
		else if (columnIndex == 12) {
			return column.getCpuTimeColumn();
		}
		else if (columnIndex == 13) {
			return column.getElapsedTimeColumn();
		}
		else {
			assert false;
			return null;
		}
	}

	/**
	 * Uses the same split as the method above, but for one InvocationsAndTime value, and hands the
	 * first twelve indexes to the InvocationDist overload.
	 */
	private static Quantity getEntry(
			final InvocationsAndTime value,
			final int column,
			final InvocationsAndTime total) {
		if (column < 12) {
			return getEntry(value.getInvocations(), column);
		}
		else if (column == 12) {
			return CpuTime.PROTOTYPE.create(value.getCpuTime());
		}
		else if (column == 13) {
			return ElapsedTime.PROTOTYPE.create(value.getElapsedTime());
		}
		else {
			assert false;
			return null;
		}
	}

	public static Quantity getEntry(
			final int id,
			final int column,
			final ValueStatistic<?, InvocationsAndTime> statistic) {
		// Passes the statistic's overall value along with the per-id value.
		return getEntry(statistic.getValue(id), column, statistic.getValue());
	}

	/**
	 * The statistic's value column must be an InvocationsAndTimeColumn, or the cast fails.
	 */
	public static LongValueColumn getColumn(final int column, final ValueStatistic<?, InvocationsAndTime> statistic) {
		return getColumn((InvocationsAndTimeColumn)statistic.getValueColumn(), column);
	}

	/**
	 * Uses the node's total value, so a tree cell shows totals rather than self values, and passes
	 * null as the overall total.
	 */
	public static Quantity getEntry(final SelfAndTotalValueTreeNode<?, InvocationsAndTime> node, final int column) {
		return getEntry(node.getTotal(), column, null);
	}

	private static TypedColumnSpec disableUnneededColumns(final ResourceName name, final TypedColumnSpec unmodified) {
		// Reads both flags from the session of the resource name; a null name or session throws a
		// NullPointerException here.
		final ProfilingCapabilities capabilities = name.getSession().getCapabilities();
		final boolean hasDistribution = capabilities.hasInterpreterInformationInMPT();
		final boolean hasTier1Info = name.getSession().getSystemInfo().mptSupportsTierInformation();
		if (!hasDistribution) {
			// The ids in this pipe-separated list match the first VisibilitySet argument of
			// columns 1 to 6.
			unmodified
					.disableVisibilitySets("InterpretedInvocations|InterpretedNativeInvocations|CompiledInvocations|CompiledNativeInvocations|InlinedInvocations|InlinedNativeInvocations");
		}
		if (!hasTier1Info) {
			// Lists the ids of the four tier 1 columns, 7 to 10. This check does not depend on the
			// one above, so either group, both or neither may be disabled.
			unmodified
					.disableVisibilitySets("CompiledTier1Invocations|CompiledNativeTier1Invocations|InlinedTier1Invocations|InlinedNativeTier1Invocations");
		}
		return unmodified;
	}
}
