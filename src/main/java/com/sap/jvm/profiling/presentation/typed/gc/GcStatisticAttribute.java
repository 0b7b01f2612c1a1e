/*
 * Describes each GC statistic that the profiler can show as a table column. Each enum constant
 * binds one GcStatisticValueElement to a converter, its display texts, an optional time-series
 * index, optional column flags and optional sub-attributes. A cell value comes either from a
 * single GcStatistic event or from an aggregated GcStatisticValue plus its total, and in both
 * cases the constant's converter reads it through the constant's element. A static table indexed
 * by element ordinal is built once, after all constants exist, so that getAttributeForElement and
 * getEntry can go from an element back to its constant. A constant with no column flags uses its
 * converter's flags, and one with no column name shows its short description.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.___2;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XFLD;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

/**
 * Declaration order matters. A constant can list as sub-attributes only constants declared above
 * it, because an enum constant may not name a later one by simple name. For that reason every
 * committed-bytes constant comes before the used-bytes constant that refers to it.
 */
public enum GcStatisticAttribute implements Attribute<GcStatistic> {

	/**
	 * Two texts, an element and a converter resolve to the shortest constructor. The result has no
	 * column name, so the short description is shown. Its time-series index is -1, its flags come
	 * from the converter, and its sub-attributes are the empty array that an omitted varargs list
	 * produces.
	 */
	GC_NR(_t(XFLD, "GC No."), _t(XTOL, "The GC number"),
			GcStatisticValueElement.GC_NR,
			GcStatisticConverter.NormalGcIdConverter),

	/**
	 * Same shape as GC_NR. The raw GC_TYPE value is also what the CONCURRENCY_GROUP converter
	 * compares with TYPE_CONCURRENT_GC.
	 */
	GC_TYPE(_t(XFLD, "GC Type"), _t(XTOL,
			"The type of the GC, i.e. full, partial or concurrent"),
			GcStatisticValueElement.GC_TYPE,
			GcStatisticConverter.GcTypeEntryConverter),

	/**
	 * The int right after the texts is the time-series index (45). The trailing int is an explicit
	 * column-flags value (12292), which getColumnFlags returns in place of anything the converter
	 * reports.
	 */
	MAX_PAUSE_TIME(_t(XFLD, "Max Pause Time"), _t(XTOL,
			"The maximum pause time of the current GC"), 45,
			GcStatisticValueElement.MAX_PAUSE_TIME,
			GcStatisticConverter.ElapsedTimeMaxConverter, 12292),
	/**
	 * Has a time-series index (6) but no trailing int, so columnFlags stays -1 and the flags come
	 * from ElapsedTimeMaxConverter. It shares that converter with MAX_PAUSE_TIME.
	 */
	DURATION(_t(XFLD, "Duration"), _t(XTOL, "The duration of the current GC"),
			6, GcStatisticValueElement.DURATION,
			GcStatisticConverter.ElapsedTimeMaxConverter),
	CPU_TIME(_t(XFLD, "CPU time"), _t(XTOL,
			"The CPU time consumed during the current GC"), 5,
			GcStatisticValueElement.CPU_TIME,
			GcStatisticConverter.CpuTimeConverter),
	/**
	 * Gives no time-series index, so getTimeSeriesIndex returns -1 for this column.
	 */
	GC_CAUSE(_t(XFLD, "Cause"), _t(XTOL,
			"The reason why the GC was triggered"),
			GcStatisticValueElement.GC_CAUSE,
			GcStatisticConverter.GcCauseEntryConverter),

	TIME_STAMP(_t(XFLD, "Start time"), _t(XTOL, "The start time of the GC"),
			GcStatisticValueElement.TIME_STAMP,
			GcStatisticConverter.TimestampConverter),

	/**
	 * Uses an inline converter because the cell combines two parts of an aggregated value, its
	 * concurrency group and its GC type, rather than formatting the single element. Only
	 * aggregated GC and GC-event rows get visible text. Single events get a blank cell.
	 */
	CONCURRENCY_GROUP(
			_t(XFLD, "Ongoing concurrent GC"),
			_t(XTOL, "The concurrency group that this GC is part of."),
			GcStatisticValueElement.CONCURRENCY_GROUP,
			new GcStatisticConverter() {
				// Template for a GC whose own type is not the concurrent type. Its {0} is filled
				// with the group number in getEntry.
				private final String toolTip = ___2("This GC was running in parallel to the concurrent GC of group {0}");
				// Template used instead when the row's GC_TYPE equals TYPE_CONCURRENT_GC.
				private final String toolTipConc = ___2("This GC was concurrent to the other GCs in group {0}");
				// One shared blank entry. It is returned for rows outside any group and for every
				// per-event call, so those cases allocate nothing.
				private final NormalString emptyString = new NormalString("");

				// Aggregated GC row. The element and the total are ignored, because the cell
				// depends only on this row's own group and type.
				@Override
				public ProviderEntry getValue(
						GcStatisticValueElement element, GcStatisticValue value,
						GcStatisticValue total) {
					return getValue(value);
				}

				// A single GcStatistic event always yields the blank cell, since the group is read
				// only from aggregated values.
				@Override
				public ProviderEntry getValue(
						GcStatisticValueElement element,
						GcStatistic gcStatistic) {
					return emptyString;
				}

				// A lookup of a GC event by index likewise yields the blank cell.
				@Override
				public ProviderEntry getValue(
						GcEventStatisticValueElement element,
						GcStatistic gcStatistic, int gcEventIndex) {
					return emptyString;
				}

				// A GC-event row delegates to the GcStatisticValue it carries, so the event shows
				// the same group marker as the GC it belongs to.
				@Override
				public ProviderEntry getValue(
						GcEventStatisticValueElement element,
						GcEventStatisticValue value, GcEventStatisticValue total) {
					return getValue(value.getGcStatisticData());
				}

				// Cells are plain strings, so getType and getBaseType on CONCURRENCY_GROUP report
				// NormalString.
				@Override
				public Class<? extends ProviderEntry> getType() {
					return NormalString.class;
				}

				// The constant passes no flags of its own, so this 0 is what getColumnFlags on
				// CONCURRENCY_GROUP returns.
				@Override
				public int getColumnFlags() {
					return 0;
				}

				// Reads the group number and picks the marker variant. The variant depends on
				// whether the raw GC_TYPE element equals TYPE_CONCURRENT_GC.
				private ProviderEntry getValue(GcStatisticValue value) {
					int phase = value.getConcurrencyGroup();
					boolean isLast = value
							.getElementValue(GcStatisticValueElement.GC_TYPE) == GcStatisticValue.TYPE_CONCURRENT_GC;
					return getEntry(phase, isLast);
				}

				// Builds the visible cell. For example, group 3 on a non-concurrent GC gives two
				// spaces, the marker for isLast false, three spaces and "3", with the toolTip
				// template filled with 3. The same group on a concurrent GC gets the other marker
				// and toolTipConc. Group 0 gives the shared blank entry.
				private ProviderEntry getEntry(int group, boolean isLast) {
					if (group == 0) {
						return emptyString; // no concurrency here
					}
					// The two marker characters are told apart only by isLast, so rows of one
					// group show one marker for the concurrent GC and the other marker for the GCs
					// that ran beside it.
					char marker = isLast ? '\u23a6' : '\u23a5';
					String tooltip = isLast ? I18n.formatText(toolTipConc,
							group) : I18n.formatText(toolTip, group);
					// The spaces are part of the cell text itself, and the formatted template
					// becomes the cell's tooltip.
					return new NormalString("  " + marker + "   " + group,
							tooltip);
				}

			}),

	/**
	 * Index 627 with no trailing flags, so PositiveElapsedTimeConverter supplies both the cell
	 * type and the column flags.
	 */
	TIME_SINCE_LAST_CONC_GC(_t(XFLD, "Time since last conc GC"),
			_t(XTOL, "The time since the end of the last concurrent GC"), 627,
			GcStatisticValueElement.TIME_SINCE_LAST_CONC_GC,
			GcStatisticConverter.PositiveElapsedTimeConverter),

	/**
	 * Inline ConverterBase that produces NormalString cells. It overrides only the step that turns
	 * a raw long into an entry.
	 */
	GC_ALGORITHM(
			_t(XFLD, "GC Algorithm"),
			_t(XTOL, "The configured GC algorithm"),
			GcStatisticValueElement.GC_ALGORITHM,
			new GcStatisticConverter.ConverterBase(NormalString.class) {

				@Override
				public ProviderEntry getValue(long value) {
					// The raw value is used as an index into GcType.values(), so value 2 picks the
					// third GcType constant. A value outside 0 to values().length - 1 throws
					// ArrayIndexOutOfBoundsException. The int cast keeps only the low 32 bits.
					// Reordering the GcType constants changes the algorithm that every stored
					// value maps to.
					GcType type = GcType.values()[(int) value];
					// The display name becomes the cell text and the parameters text its tooltip.
					// This is the same two-argument NormalString form that the concurrency
					// converter uses.
					return new NormalString(type.getDisplayName(), type
							.getParametersText());
				}
			}),

	PROMOTION_FAILURES(
			_t(XFLD, "Promotion Failures"),
			_t(XTOL,
					"The number of objects that could not be promoted to the old generation during this GC"),
			GcStatisticValueElement.PROMOTION_FAILURES,
			GcStatisticConverter.NrOfPromotionFailuresConverter),

	/**
	 * BooleanTypeConverter is shared with IS_CONCURRENT and IS_COMPACTING_OLD. Only this constant
	 * of the three has no neighbours with indexes, and it too gets -1.
	 */
	FORCED_SOFT_REF_CLEAR(
			_t(XFLD, "Forced clearing of SoftRefs"),
			_t(XTOL,
					"Was the flag to clear all soft references during the GC set?"),
			GcStatisticValueElement.FORCED_SOFT_REF_CLEAR,
			GcStatisticConverter.BooleanTypeConverter),

	NR_OF_UNLOADED_CLASSES(_t(XFLD, "Unloaded classes"), _t(XTOL,
			"The number of classes that were unloaded by this GC"),
			GcStatisticValueElement.NR_OF_UNLOADED_CLASSES,
			GcStatisticConverter.NrOfUnloadedClassesConverter),

	/**
	 * The four class-count constants share NrOfClassesConverter and flags 14336 and take
	 * time-series indexes 0 to 3. In that numbering, each after-GC count comes before its
	 * before-GC count.
	 */
	NR_OF_ARRAY_CLASSES_AFTER_GC(
			_t(XFLD, "Array classes after GC"),
			_t(XTOL,
					"The number of array classes that existed after the GC"),
			0, GcStatisticValueElement.NR_OF_ARRAY_CLASSES_AFTER_GC,
			GcStatisticConverter.NrOfClassesConverter, 14336),
	NR_OF_ARRAY_CLASSES_BEFORE_GC(
			_t(XFLD, "Array classes before GC"),
			_t(XTOL,
					"The number of array classes that existed before the GC"),
			1, GcStatisticValueElement.NR_OF_ARRAY_CLASSES_BEFORE_GC,
			GcStatisticConverter.NrOfClassesConverter, 14336),
	NR_OF_NON_ARRAY_CLASSES_AFTER_GC(
			_t(XFLD, "Non-array classes after GC"),
			_t(XTOL,
					"The number of non-array classes that existed after the GC"),
			2, GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
			GcStatisticConverter.NrOfClassesConverter, 14336),
	NR_OF_NON_ARRAY_CLASSES_BEFORE_GC(_t(XFLD, "Non-array classes before GC"),
			_t(XTOL,
					"The number of non-array classes that existed before the GC"),
			3, GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC,
			GcStatisticConverter.NrOfClassesConverter, 14336),

	/**
	 * Index 4, formatted as a byte count by the same NrOfBytesConverter used for most byte columns
	 * below.
	 */
	ALLOCATION_GOAL(_t(XFLD, "Allocation goal"), _t(XTOL,
			"The number of bytes the failed allocation tried to get"), 4,
			GcStatisticValueElement.ALLOCATION_GOAL,
			GcStatisticConverter.NrOfBytesConverter),

	/**
	 * The per-GC page-fault constants take indexes 8, 9 and 10. The cumulative variants further
	 * down reuse the same three converters but with fixed flags 14336 and no index.
	 */
	PAGE_FAULTS(_t(XFLD, "Page faults"), _t(XTOL,
			"The number of page faults triggered during the current GC"), 8,
			GcStatisticValueElement.PAGE_FAULTS,
			GcStatisticConverter.NrOfPageFaultsConverter),
	MAJOR_PAGE_FAULTS(_t(XFLD, "Major page faults"), _t(XTOL,
			"The number of major page faults triggered during the current GC"),
			9, GcStatisticValueElement.MAJOR_PAGE_FAULTS,
			GcStatisticConverter.NrOfMajorPageFaultsConverter),
	MINOR_PAGE_FAULTS(_t(XFLD, "Minor page faults"), _t(XTOL,
			"The number of minor page faults triggered during the current GC"),
			10, GcStatisticValueElement.MINOR_PAGE_FAULTS,
			GcStatisticConverter.NrOfMinorPageFaultsConverter),

	/**
	 * Three leading strings select a constructor with a separate column name. The XCOL text
	 * becomes the header from getColumnName, while the XFLD text is only the short description.
	 */
	COMMITTED_BYTES_IN_YOUNG_BEFORE_GC(
			_t(XCOL, "Committed in young before GC"),
			_t(XFLD, "Committed bytes in young before GC"),
			_t(XTOL,
					"The number of bytes that were committed in the young generation before this GC."),
			35, GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_YOUNG_AFTER_GC(
			_t(XCOL, "Committed in young after GC"),
			_t(XFLD, "Committed bytes in young after GC"),
			_t(XTOL,
					"The number of bytes that were committed in the young generation after this GC."),
			34, GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_TO_BEFORE_GC(
			_t(XCOL, "Committed in to before GC"),
			_t(XFLD, "Committed bytes in to-space before GC"),
			_t(XTOL,
					"The number of bytes that were committed in to-space before this GC."),
			33, GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_TO_AFTER_GC(
			_t(XCOL, "Committed in to after GC"),
			_t(XFLD, "Committed bytes in to-space after GC"),
			_t(XTOL,
					"The number of bytes that were committed in to-space after this GC."),
			32, GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_FROM_BEFORE_GC(
			_t(XCOL, "Committed in from before GC"),
			_t(XFLD, "Committed bytes in from-space before GC"),
			_t(XTOL,
					"The number of bytes that were committed in from-space before this GC."),
			29, GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_FROM_AFTER_GC(
			_t(XCOL, "Committed in from after GC"),
			_t(XFLD, "Committed bytes in from-space after GC"),
			_t(XTOL,
					"The number of bytes that were committed in from-space after this GC."),
			28, GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_EDEN_BEFORE_GC(
			_t(XCOL, "Committed in eden before GC"),
			_t(XFLD, "Committed bytes in eden-space before GC"),
			_t(XTOL,
					"The number of bytes that were committed in eden-space before this GC."),
			27, GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	COMMITTED_BYTES_IN_EDEN_AFTER_GC(
			_t(XCOL, "Committed in eden after GC"),
			_t(XFLD, "Committed bytes in eden-space after GC"),
			_t(XTOL,
					"The number of bytes that were committed in eden-space after this GC."),
			26, GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 47104),
	/**
	 * The old, heap and perm committed constants use flags 14336, where the young, to, from and
	 * eden ones above use 47104.
	 */
	COMMITTED_BYTES_IN_OLD_BEFORE_GC(
			_t(XCOL, "Committed in old before GC"),
			_t(XFLD, "Committed bytes in old before GC"),
			_t(XTOL,
					"The number of bytes that were committed in the old generation before this GC."),
			31, GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	COMMITTED_BYTES_IN_OLD_AFTER_GC(
			_t(XCOL, "Committed in old after GC"),
			_t(XFLD, "Committed bytes in old after GC"),
			_t(XTOL,
					"The number of bytes that were committed in the old generation after this GC."),
			30, GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC(
			_t(XCOL, "Committed in heap before GC"),
			_t(XFLD, "Committed bytes in Java heap before GC"),
			_t(XTOL,
					"The number of bytes that were committed in the Java heap before this GC."),
			37, GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	COMMITTED_BYTES_IN_NON_PERM_AFTER_GC(
			_t(XCOL, "Committed in heap after GC"),
			_t(XFLD, "Committed bytes in Java heap after GC"),
			_t(XTOL,
					"The number of bytes that were committed in the Java heap after this GC."),
			36, GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	/**
	 * MetaSpaceAwareString arguments select the constructor that stores the texts as given instead
	 * of wrapping plain strings. Each holds a perm text and a meta text, and its getValue(session)
	 * decides which one is shown.
	 */
	COMMITTED_BYTES_IN_PERM_BEFORE_GC(
			new MetaSpaceAwareString(_t(XCOL, "Committed in perm before GC"),
					_t(XCOL, "Committed in meta before GC")),
			new MetaSpaceAwareString(_t(XFLD, "Committed bytes in perm before GC"), _t(XFLD, "Committed bytes in meta before GC")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes that were committed in the permanent generation before this GC."),
					_t(XTOL, "The number of bytes that were committed in the meta space before this GC.")),
			39, GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	COMMITTED_BYTES_IN_PERM_AFTER_GC(
			new MetaSpaceAwareString(_t(XCOL, "Committed in perm after GC"),
					_t(XCOL, "Committed in meta after GC")),
			new MetaSpaceAwareString(_t(XFLD, "Committed bytes in perm after GC"), _t(XFLD, "Committed bytes in meta after GC")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes that were committed in the permanent generation after this GC."),
					_t(XTOL, "The number of bytes that were committed in the meta space after this GC.")),
			38, GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC,
			GcStatisticConverter.NrOfBytesConverter, 14336),

	/**
	 * MemoryUsageConverter receives the maximum young size and the committed-before element, so
	 * the cell can relate used bytes to both. The trailing constant becomes the only
	 * sub-attribute, which makes hasSubAttributes return true.
	 */
	BYTES_IN_YOUNG_BEFORE_GC(
			_t(XCOL, "Young before GC"),
			_t(XFLD, "Used bytes in young before GC"),
			_t(XTOL,
					"The number of bytes that were used in the young generation before this GC."),
			25, GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC),
			45056, COMMITTED_BYTES_IN_YOUNG_BEFORE_GC),
	BYTES_IN_YOUNG_AFTER_GC(
			_t(XCOL, "Young after GC"),
			_t(XFLD, "Used bytes in young after GC"),
			_t(XTOL,
					"The number of bytes that were used in the young generation after this GC."),
			24, GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC),
			45056, COMMITTED_BYTES_IN_YOUNG_AFTER_GC),
	/**
	 * Combined column: MemoryBeforeAndAfterConverter reads the before and after elements together
	 * with the maximum size. With no index and no flags, getTimeSeriesIndex gives -1 and the flags
	 * come from the converter.
	 */
	BYTES_IN_YOUNG_BEFORE_AND_AFTER(
			_t(XCOL, "Young"),
			_t(XFLD, "Used bytes in young"),
			_t(XTOL,
					"The number of bytes used in the young generation before and after this GC."),
			GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC,
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
	/**
	 * The diff constants take indexes 620 to 626 in the order young, to, from, eden, old, heap,
	 * perm. Their MemoryDiffConverter receives the before and after elements. All of them except
	 * BYTES_IN_PERM_DIFFERENCE leave the flags to the converter.
	 */
	BYTES_IN_YOUNG_DIFFERENCE(
			_t(XCOL, "Diff in Young"),
			_t(XFLD, "Used bytes in young (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in the young generation before and after this GC."),
			620, GcStatisticValueElement.BYTES_IN_YOUNG_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC)),

	/**
	 * Usage in the to-, from- and eden-spaces is related to MAX_YOUNG_GEN_SIZE, the same maximum
	 * used for the whole young generation. Each of these constants has its own committed element.
	 */
	BYTES_IN_TO_BEFORE_GC(
			_t(XCOL, "To-space before GC"),
			_t(XFLD, "Used bytes in to-space before GC"),
			_t(XTOL,
					"The number of bytes that were used in to-space before this GC."),
			19, GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC),
			45056, COMMITTED_BYTES_IN_TO_BEFORE_GC),
	BYTES_IN_TO_AFTER_GC(
			_t(XCOL, "To-space after GC"),
			_t(XFLD, "Used bytes in to-space after GC"),
			_t(XTOL,
					"The number of bytes that were used in to-space after this GC."),
			18, GcStatisticValueElement.BYTES_IN_TO_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC),
			45056, COMMITTED_BYTES_IN_TO_AFTER_GC),
	BYTES_IN_TO_BEFORE_AND_AFTER(
			_t(XCOL, "To-space"),
			_t(XFLD, "Used bytes in to-space"),
			_t(XTOL,
					"The number of bytes used in to-space before and after this GC."),
			GcStatisticValueElement.BYTES_IN_TO_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_TO_AFTER_GC,
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
	BYTES_IN_TO_DIFFERENCE(
			_t(XCOL, "Diff in To-space"),
			_t(XFLD, "Used bytes in to-space (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in to-space before and after this GC."),
			621, GcStatisticValueElement.BYTES_IN_TO_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_TO_AFTER_GC)),

	BYTES_IN_FROM_BEFORE_GC(
			_t(XCOL, "From-space before GC"),
			_t(XFLD, "Used bytes in from-space before GC"),
			_t(XTOL,
					"The number of bytes that were used in from-space before this GC."),
			15, GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC),
			45056, COMMITTED_BYTES_IN_FROM_BEFORE_GC),
	BYTES_IN_FROM_AFTER_GC(
			_t(XCOL, "From-space after GC"),
			_t(XFLD, "Used bytes in from-space after GC"),
			_t(XTOL,
					"The number of bytes that were used in from-space after this GC."),
			14, GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC),
			45056, COMMITTED_BYTES_IN_FROM_AFTER_GC),
	BYTES_IN_FROM_BEFORE_AND_AFTER(
			_t(XCOL, "From-space"),
			_t(XFLD, "Used bytes in from-space"),
			_t(XTOL,
					"The number of bytes used in from-space before and after this GC."),
			GcStatisticValueElement.BYTES_IN_FROM_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC,
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
	BYTES_IN_FROM_DIFFERENCE(
			_t(XCOL, "Diff in From-space"),
			_t(XFLD, "Used bytes in from-space (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in from-space before and after this GC."),
			622, GcStatisticValueElement.BYTES_IN_FROM_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC)),

	/**
	 * Passes the same explicit column flags as the other used-bytes constants.
	 */
	BYTES_IN_EDEN_BEFORE_GC(
			_t(XCOL, "Eden-space before GC"),
			_t(XFLD, "Used bytes in eden-space before GC"),
			_t(XTOL,
					"The number of bytes that were used in eden-space before this GC."),
			12, GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC),
			45056, COMMITTED_BYTES_IN_EDEN_BEFORE_GC),
	/**
	 * Like the before-GC eden constant, this one passes explicit column flags.
	 */
	BYTES_IN_EDEN_AFTER_GC(
			_t(XCOL, "Eden-space after GC"),
			_t(XFLD, "Used bytes in eden-space after GC"),
			_t(XTOL,
					"The number of bytes that were used in eden-space after this GC."),
			11, GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC),
			45056, COMMITTED_BYTES_IN_EDEN_AFTER_GC),
	BYTES_IN_EDEN_BEFORE_AND_AFTER(
			_t(XCOL, "Eden-space"),
			_t(XFLD, "Used bytes in eden-space"),
			_t(XTOL,
					"The number of bytes used in eden-space before and after this GC."),
			GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC,
					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
	BYTES_IN_EDEN_DIFFERENCE(
			_t(XCOL, "Diff in Eden-space"),
			_t(XFLD, "Used bytes in eden-space (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in eden-space before and after this GC."),
			623, GcStatisticValueElement.BYTES_IN_EDEN_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC)),

	/**
	 * Uses the one-element MemoryUsageConverter with BYTES_IN_EDEN_BEFORE_GC as its reference
	 * instead of a maximum and committed pair. The explicit empty array gives no sub-attributes,
	 * exactly as leaving the varargs out would.
	 */
	BYTES_WASTED_BY_TLABS_BEFORE_GC(_t(XCOL, "Wasted by TLABs before GC"),
			_t(XFLD, "Bytes wasted by TLABs before GC"), _t(XTOL,
					"The number of bytes wasted by TLABs in eden-space before this GC."),
			13, GcStatisticValueElement.BYTES_WASTED_BY_TLABS_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC),
			45060, new GcStatisticAttribute[0]),

	/**
	 * The old, heap and perm usage constants use flags 12288, unlike the 45056 of the young-side
	 * spaces. Each relates usage to its own maximum element and lists its committed counterpart as
	 * a sub-attribute.
	 */
	BYTES_IN_OLD_BEFORE_GC(
			_t(XCOL, "Old before GC"),
			_t(XFLD, "Used bytes in old before GC"),
			_t(XTOL,
					"The number of bytes that were used in the old generation before this GC."),
			17, GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_OLD_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC),
			12288, COMMITTED_BYTES_IN_OLD_BEFORE_GC),
	BYTES_IN_OLD_AFTER_GC(
			_t(XCOL, "Old after GC"),
			_t(XFLD, "Used bytes in old after GC"),
			_t(XTOL,
					"The number of bytes that were used in the old generation after this GC."),
			16, GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_OLD_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC),
			12288, COMMITTED_BYTES_IN_OLD_AFTER_GC),
	BYTES_IN_OLD_BEFORE_AND_AFTER(
			_t(XCOL, "Old"),
			_t(XFLD, "Used bytes in old"),
			_t(XTOL,
					"The number of bytes used in the old generation before and after this GC."),
			GcStatisticValueElement.BYTES_IN_OLD_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC,
					GcStatisticValueElement.MAX_OLD_GEN_SIZE)),
	BYTES_IN_OLD_DIFFERENCE(
			_t(XCOL, "Diff in Old"),
			_t(XFLD, "Used bytes in old (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in the old generation before and after this GC."),
			624, GcStatisticValueElement.BYTES_IN_OLD_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC)),

	/**
	 * Index 614 with NrOfBytesConverter. SURVIVING_YOUNG below uses index 615 and the
	 * PositiveNrOfBytesConverter variant instead.
	 */
	PROMOTIONS_TO_OLD(
			_t(XCOL, "Promoted to old"),
			_t(XFLD, "Bytes promoted to old"),
			_t(XTOL,
					"The number of bytes that were promoted to old generation during this GC."),
			614, GcStatisticValueElement.PROMOTIONS_TO_OLD,
			GcStatisticConverter.NrOfBytesConverter),
	SURVIVING_YOUNG(
			_t(XCOL, "Surviving young GC"),
			_t(XFLD, "Bytes surviving young GCs"),
			_t(XTOL,
					"The number of bytes that survived young GCs."),
			615, GcStatisticValueElement.SURVIVING_YOUNG,
			GcStatisticConverter.PositiveNrOfBytesConverter),

	/**
	 * Heap usage is related to MAX_NON_PERM_GEN_SIZE and to the committed heap element of the same
	 * side of the GC.
	 */
	BYTES_IN_NON_PERM_BEFORE_GC(
			_t(XCOL, "Java Heap before GC"),
			_t(XFLD, "Used bytes in Java heap before GC"),
			_t(XTOL,
					"The number of bytes that were used in the Java heap before this GC."),
			21, GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC),
			12288, COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC),
	BYTES_IN_NON_PERM_AFTER_GC(
			_t(XCOL, "Java Heap after GC"),
			_t(XFLD, "Used bytes in Java heap after GC"),
			_t(XTOL,
					"The number of bytes that were used in the Java heap after this GC."),
			20, GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC),
			12288, COMMITTED_BYTES_IN_NON_PERM_AFTER_GC),
	BYTES_IN_NON_PERM_BEFORE_AND_AFTER(
			_t(XCOL, "Java Heap"),
			_t(XFLD, "Used bytes in Java heap"),
			_t(XTOL,
					"The number of bytes used in the Java heap before and after this GC."),
			GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC,
					GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
	BYTES_IN_NON_PERM_DIFFERENCE(
			_t(XCOL, "Diff in Java Heap"),
			_t(XFLD, "Used bytes in Java heap (diff)"),
			_t(XTOL,
					"The difference of the number of bytes used in the Java heap before and after this GC."),
			625, GcStatisticValueElement.BYTES_IN_NON_PERM_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC)),

	BYTES_IN_PERM_BEFORE_GC(
			new MetaSpaceAwareString(_t(XCOL, "Perm before GC"),
					_t(XCOL, "Meta before GC")),
			new MetaSpaceAwareString(_t(XFLD, "Used bytes in perm before GC"),
					_t(XFLD, "Used bytes in meta before GC")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes that were used in the permanent generation before this GC."),
					_t(XTOL,
							"The number of bytes that were used in the meta space before this GC.")),
			23, GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_PERM_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC),
			12288, COMMITTED_BYTES_IN_PERM_BEFORE_GC),
	BYTES_IN_PERM_AFTER_GC(
			new MetaSpaceAwareString(_t(XCOL, "Perm after GC"),
					_t(XCOL, "Meta after GC")),
			new MetaSpaceAwareString(_t(XFLD, "Used bytes in perm after GC"),
					_t(XFLD, "Used bytes in meta after GC")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes that were used in the permanent generation after this GC."),
					_t(XTOL,
							"The number of bytes that were used in the meta space after this GC.")),
			22, GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC,
			new GcStatisticConverter.MemoryUsageConverter(
					GcStatisticValueElement.MAX_PERM_GEN_SIZE,
					GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC),
			12288, COMMITTED_BYTES_IN_PERM_AFTER_GC),
	/**
	 * The only constructor that accepts SessionAwareString texts has no short form. This constant
	 * therefore passes -1 for both the index and the flags. A flags value of -1 is the sentinel
	 * that makes getColumnFlags ask the converter, as for the other before-and-after columns.
	 */
	BYTES_IN_PERM_BEFORE_AND_AFTER(
			new MetaSpaceAwareString(_t(XCOL, "Perm"),
					_t(XCOL, "Meta")),
			new MetaSpaceAwareString(_t(XFLD, "Used bytes in perm"),
					_t(XFLD, "Used bytes in meta")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes used in the permanent generation before and after this GC."),
					_t(XTOL,
							"The number of bytes used in the meta space before and after this GC.")),
			-1, GcStatisticValueElement.BYTES_IN_PERM_BEFORE_AND_AFTER,
			new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC,
					GcStatisticValueElement.MAX_PERM_GEN_SIZE),
			-1),
	/**
	 * Unlike the other diff constants, this one passes flags 12288 rather than -1, so its flags do
	 * not come from MemoryDiffConverter.
	 */
	BYTES_IN_PERM_DIFFERENCE(
			new MetaSpaceAwareString(_t(XCOL, "Diff in Perm"),
					_t(XCOL, "Diff in Meta")),
			new MetaSpaceAwareString(_t(XFLD, "Used bytes in perm (diff)"),
					_t(XFLD, "Used bytes in meta (diff)")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The difference of the number of bytes used in the permanent generation before and after this GC."),
					_t(XTOL,
							"The difference of the number of bytes used in the meta space before and after this GC.")),
			626, GcStatisticValueElement.BYTES_IN_PERM_DIFFERENCE,
			new GcStatisticConverter.MemoryDiffConverter(
					GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC,
					GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC),
			12288),

	/**
	 * A column name and flags without an index select the constructor that fills timeSeriesIndex
	 * with -1.
	 */
	BYTES_DECOMMITTED_IN_JAVA_HEAP(
			_t(XCOL, "Decommitted in Java Heap"),
			_t(XFLD, "Bytes decommitted in Java heap"),
			_t(XTOL, "The number of bytes decommitted in Java heap."),
			GcStatisticValueElement.BYTES_DECOMMITTED_IN_JAVA_HEAP,
			GcStatisticConverter.NrOfBytesConverter, 47104, new GcStatisticAttribute[0]),

	/**
	 * The four maximum-size constants take indexes 40 to 43 and flags 2048. Their elements are the
	 * maxima that the usage converters above relate used bytes to.
	 */
	MAX_OLD_GEN_SIZE(_t(XFLD, "Max old size"), _t(XTOL,
			"The maximum size of the old generation."), 40,
			GcStatisticValueElement.MAX_OLD_GEN_SIZE,
			GcStatisticConverter.NrOfBytesConverter, 2048),
	/**
	 * A null column name is stored as null, so getColumnName falls back to the session-dependent
	 * short description.
	 */
	MAX_PERM_GEN_SIZE(
			null,
			new MetaSpaceAwareString(_t(XFLD, "Max perm size"), _t(XFLD, "Max meta size")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The maximum size of the permanent generation."),
					_t(XTOL, "The maximum size of the meta space.")),
			41, GcStatisticValueElement.MAX_PERM_GEN_SIZE,
			GcStatisticConverter.NrOfBytesConverter, 2048),
	MAX_NON_PERM_GEN_SIZE(
			_t(XFLD, "Max Java heap size"),
			_t(XTOL,
					"The maximum size of the Java heap."),
			42, GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
			GcStatisticConverter.NrOfBytesConverter, 2048, new GcStatisticAttribute[0]),
	MAX_YOUNG_GEN_SIZE(_t(XFLD, "Max young size"), _t(XTOL,
			"The maximum size of the young generation."), 43,
			GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
			GcStatisticConverter.NrOfBytesConverter, 2048, new GcStatisticAttribute[0]),

	/**
	 * Counters from here on mostly have no time-series index and fixed flags 14336.
	 * TENURING_THRESHOLD is an exception with index 44.
	 */
	NR_OF_FULL_GCS(_t(XFLD, "Number of full GCs"), _t(XTOL,
			"The number of full GCs that occurred until this GC."),
			GcStatisticValueElement.NR_OF_FULL_GCS,
			GcStatisticConverter.NrOfGcsConverter, 14336,
			new GcStatisticAttribute[0]),
	TENURING_THRESHOLD(
			_t(XFLD, "Tenuring threshold"),
			_t(XTOL,
					"The number of partial GCs which an objects must survive to be promoted to the old generation."),
			44, GcStatisticValueElement.TENURING_THRESHOLD,
			GcStatisticConverter.NrOfGcsConverter, 14336,
			new GcStatisticAttribute[0]),

	/**
	 * Uses DurationConverter, not the ElapsedTimeMaxConverter of the per-GC DURATION column.
	 */
	CUMULATIVE_DURATION(_t(XFLD, "Cumulative duration"), _t(XTOL,
			"The cumulative duration of all GCs"),
			GcStatisticValueElement.CUMULATIVE_DURATION,
			GcStatisticConverter.DurationConverter, 14336,
			new GcStatisticAttribute[0]),
	CUMULATIVE_CPU_TIME(_t(XFLD, "Cumulative CPU time"), _t(XTOL,
			"The cumulative CPU time of all GCs"),
			GcStatisticValueElement.CUMULATIVE_CPU_TIME,
			GcStatisticConverter.CpuTimeConverter, 14336,
			new GcStatisticAttribute[0]),
	CUMULATIVE_PAGE_FAULTS(_t(XFLD, "Cumulative page faults"), _t(XTOL,
			"The cumulative number of page faults of all GCs"),
			GcStatisticValueElement.CUMULATIVE_PAGE_FAULTS,
			GcStatisticConverter.NrOfPageFaultsConverter, 14336,
			new GcStatisticAttribute[0]),
	CUMULATIVE_MAJOR_PAGE_FAULTS(
			_t(XFLD, "Cumulative major page faults"),
			_t(XTOL,
					"The cumulative number of major page faults of all GCs"),
			GcStatisticValueElement.CUMULATIVE_MAJOR_PAGE_FAULTS,
			GcStatisticConverter.NrOfMajorPageFaultsConverter, 14336,
			new GcStatisticAttribute[0]),
	CUMULATIVE_MINOR_PAGE_FAULTS(
			_t(XFLD, "Cumulative minor page faults"),
			_t(XTOL,
					"The cumulative number of minor page faults of all GCs"),
			GcStatisticValueElement.CUMULATIVE_MINOR_PAGE_FAULTS,
			GcStatisticConverter.NrOfMinorPageFaultsConverter, 14336,
			new GcStatisticAttribute[0]),

	/**
	 * These two pass neither index nor flags. Unlike the surrounding cumulative counters, their
	 * flags therefore come from the converter.
	 */
	CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES(
			_t(XFLD, "Cumulative unloaded non-array classes"),
			_t(XTOL,
					"The cumulative number of unloaded non-array classes of all GCs"),
			GcStatisticValueElement.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES,
			GcStatisticConverter.NrOfUnloadedClassesConverter),
	CUMULATIVE_UNLOADED_ARRAY_CLASSES(
			_t(XFLD, "Cumulative unloaded array classes"),
			_t(XTOL,
					"The cumulative number of unloaded array classes of all GCs"),
			GcStatisticValueElement.CUMULATIVE_UNLOADED_ARRAY_CLASSES,
			GcStatisticConverter.NrOfUnloadedArrayClassesConverter),

	/**
	 * Null column name with index -1 and explicit flags 14336 goes through the SessionAwareString
	 * constructor. The header is the perm or meta short description.
	 */
	CUMULATIV_BYTES_ALLOCATED_IN_PERM(
			null,
			new MetaSpaceAwareString(_t(XFLD, "Bytes allocated in perm until now"),
					_t(XFLD, "Bytes allocated in meta until now")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The cumulative number of bytes allocated in the permanent generation (including this GC)."),
					_t(XTOL,
							"The cumulative number of bytes allocated in the meta space (including this GC).")),
			-1, GcStatisticValueElement.CUMULATIV_BYTES_ALLOCATED_IN_PERM,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	CUMULATIV_BYTES_FREED_IN_PERM(
			null,
			new MetaSpaceAwareString(_t(XFLD, "Bytes freed in perm until now"),
					_t(XFLD, "Bytes freed in meta until now")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The cumulative number of bytes freed in the permanent generation (including this GC)."),
					_t(XTOL,
							"The cumulative number of bytes freed in the meta space (including this GC).")),
			-1, GcStatisticValueElement.CUMULATIV_BYTES_FREED_IN_PERM,
			GcStatisticConverter.NrOfBytesConverter, 14336),
	CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM(
			_t(XFLD, "Bytes allocated in Java heap until now"),
			_t(XTOL,
					"The cumulative number of bytes allocated in the Java heap (including this GC)."),
			GcStatisticValueElement.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM,
			GcStatisticConverter.NrOfBytesConverter, 14336,
			new GcStatisticAttribute[0]),
	CUMULATIV_BYTES_FREED_IN_NON_PERM(
			_t(XFLD, "Bytes freed in Java heap until now"),
			_t(XTOL,
					"The cumulative number of bytes freed in the Java heap (including this GC)."),
			GcStatisticValueElement.CUMULATIV_BYTES_FREED_IN_NON_PERM,
			GcStatisticConverter.NrOfBytesConverter, 14336,
			new GcStatisticAttribute[0]),

	/**
	 * Each reference kind (soft, weak, final, phantom) has its own converter. The cleared and
	 * enqueued counts of one kind share that converter.
	 */
	CLEARED_SOFT_REFS_SUM(
			_t(XFLD, "Nr. of soft refs cleared until now"),
			_t(XTOL,
					"The cumulative number of cleared soft references"),
			GcStatisticValueElement.CLEARED_SOFT_REFS_SUM,
			GcStatisticConverter.NrOfSoftRefsConverter, 14336,
			new GcStatisticAttribute[0]),
	ENQUEUED_SOFT_REFS_SUM(
			_t(XFLD, "Nr. of soft refs enqueued until now"),
			_t(XTOL,
					"The cumulative number of enqueued soft references"),
			GcStatisticValueElement.ENQUEUED_SOFT_REFS_SUM,
			GcStatisticConverter.NrOfSoftRefsConverter, 14336,
			new GcStatisticAttribute[0]),
	CLEARED_WEAK_REFS_SUM(
			_t(XFLD, "Nr. of weak refs cleared until now"),
			_t(XTOL,
					"The cumulative number of cleared weak references"),
			GcStatisticValueElement.CLEARED_WEAK_REFS_SUM,
			GcStatisticConverter.NrOfWeakRefsConverter, 14336,
			new GcStatisticAttribute[0]),
	ENQUEUED_WEAK_REFS_SUM(
			_t(XFLD, "Nr. of weak refs enqueued until now"),
			_t(XTOL,
					"The cumulative number of enqueued weak references"),
			GcStatisticValueElement.ENQUEUED_WEAK_REFS_SUM,
			GcStatisticConverter.NrOfWeakRefsConverter, 14336,
			new GcStatisticAttribute[0]),
	ENQUEUED_FINAL_REFS_SUM(
			_t(XFLD, "Nr. of final refs enqueued until now"),
			_t(XTOL,
					"The cumulative number of enqueued final references"),
			GcStatisticValueElement.ENQUEUED_FINAL_REFS_SUM,
			GcStatisticConverter.NrOfFinalRefsConverter, 14336,
			new GcStatisticAttribute[0]),
	ENQUEUED_PHANTOM_REFS_SUM(
			_t(XFLD, "Nr. of phantom refs enqueued until now"),
			_t(XTOL,
					"The cumulative number of enqueued phantom references"),
			GcStatisticValueElement.ENQUEUED_PHANTOM_REFS_SUM,
			GcStatisticConverter.NrOfPhantomRefsConverter, 14336,
			new GcStatisticAttribute[0]),

	IS_CONCURRENT(_t(XFLD, "Collection was fully concurrent"), _t(XTOL,
			"The garbage collection was fully concurrent"),
			GcStatisticValueElement.IS_CONCURRENT,
			GcStatisticConverter.BooleanTypeConverter),
	IS_COMPACTING_OLD(
			_t(XFLD, "Collection has compacted old gen"),
			_t(XTOL,
					"The garbage collection has compacted the old generation"),
			GcStatisticValueElement.IS_COMPACTING_OLD,
			GcStatisticConverter.BooleanTypeConverter),
	/**
	 * The thread-count constants share NrOfThreadsConverter and flags 2048, with indexes 46, 51
	 * and 53.
	 */
	NR_OF_THREADS(
			_t(XFLD, "Parallel GC threads"),
			_t(XTOL,
					"The number of threads used for parallel remarking and parallel young GC"),
			46, GcStatisticValueElement.NR_OF_THREADS,
			GcStatisticConverter.NrOfThreadsConverter, 2048,
			new GcStatisticAttribute[0]),

	/**
	 * The concurrent-interval counters use flags 47108 and take indexes 47, 48, 49, 50 and 52.
	 * Index 51 belongs to NR_OF_SCAVENGE_THREADS.
	 */
	BYTES_FREED_CONCURRENTLY_IN_OLD(
			_t(XFLD, "Bytes concurrently freed in old"),
			_t(XTOL,
					"The number of bytes freed in the old generation concurrently in the time\ninterval since the last GC statistic was written"),
			47, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY_IN_OLD,
			GcStatisticConverter.NrOfBytesConverter, 47108,
			new GcStatisticAttribute[0]),
	BYTES_FREED_CONCURRENTLY_IN_PERM(
			null,
			new MetaSpaceAwareString(_t(XFLD, "Bytes concurrently freed in perm"),
					_t(XFLD, "Bytes concurrently freed in meta")),
			new MetaSpaceAwareString(
					_t(XTOL,
							"The number of bytes freed in the permanent generation concurrently in the time\ninterval since the last GC statistic was written"),
					_t(XTOL,
							"The number of bytes freed in the meta space concurrently in the time\ninterval since the last GC statistic was written")),
			48, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY_IN_PERM,
			GcStatisticConverter.NrOfBytesConverter, 47108),
	BYTES_FREED_CONCURRENTLY(
			_t(XFLD, "Bytes concurrently freed"),
			_t(XTOL,
					"The number of bytes freed in the Java heap concurrently in the time\ninterval since the last GC statistic was written"),
			52, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY,
			GcStatisticConverter.NrOfBytesConverter, 47108,
			new GcStatisticAttribute[0]),
	NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(
			_t(XFLD, "Non-arr. classes concurrently unloaded"),
			_t(XTOL,
					"The number of non-array classes unloaded concurrently in the time\ninterval since the last GC statistic was written."),
			49,
			GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY,
			GcStatisticConverter.NrOfUnloadedClassesConverter, 47108,
			new GcStatisticAttribute[0]),
	NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(
			_t(XFLD, "Array classes concurrently unloaded"),
			_t(XTOL,
					"The number of array classes unloaded concurrently in the time\ninterval since the last GC statistic was written."),
			50,
			GcStatisticValueElement.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY,
			GcStatisticConverter.NrOfUnloadedArrayClassesConverter, 47108,
			new GcStatisticAttribute[0]),
	NR_OF_SCAVENGE_THREADS(
			_t(XFLD, "Parallel scavenge threads"),
			_t(XTOL,
					"The number of scavenge threads during this GC"),
			51, GcStatisticValueElement.NR_OF_SCAVENGE_THREADS,
			GcStatisticConverter.NrOfThreadsConverter, 2048,
			new GcStatisticAttribute[0]),
	NR_OF_COMPACT_THREADS(
			_t(XFLD, "Parallel compact threads"),
			_t(XTOL,
					"The number of compact threads (used for the parallel full GC) during this GC"),
			53, GcStatisticValueElement.NR_OF_COMPACT_THREADS,
			GcStatisticConverter.NrOfThreadsConverter, 2048,
			new GcStatisticAttribute[0]);
	
	/**
	 * Maps an element's ordinal to the constant bound to it. It has one slot per
	 * GcStatisticValueElement, and slots for elements that no constant uses stay null.
	 */
	private final static GcStatisticAttribute[] attribute4Element;
	
	static {
		// The static block runs after every constant above has been constructed, so values() is
		// complete at this point.
		attribute4Element = new GcStatisticAttribute[GcStatisticValueElement.values().length];
		for (GcStatisticAttribute attribute : values()) {
			// If two constants named the same element, the one declared later would own the slot.
			attribute4Element[attribute.element.ordinal()] = attribute;
		}
	}

	/**
	 * Session-aware texts. Plain String arguments are wrapped by getString, while
	 * MetaSpaceAwareString arguments are stored as given.
	 */
	private SessionAwareString longDescription;
	private SessionAwareString shortDescription;
	/**
	 * Null when the constant gives no column name. getColumnName treats null as "use the short
	 * description".
	 */
	private SessionAwareString columnName;
	/**
	 * Not null from the constructors as called here, because an omitted varargs list arrives as an
	 * empty array.
	 */
	private GcStatisticAttribute[] subAttributes;
	/**
	 * -1 means the column has no time series. Every constructor overwrites this initial value.
	 */
	private int timeSeriesIndex = -1;
	/**
	 * The element whose raw value this column shows. It is also the key of this constant in
	 * attribute4Element.
	 */
	private GcStatisticValueElement element;
	/**
	 * -1 is the sentinel for "ask the converter" in getColumnFlags.
	 */
	private int columnFlags;
	private GcStatisticConverter converter;

	/**
	 * No column name, index or flags: delegates with null, which getString keeps as a null
	 * columnName.
	 */
	private GcStatisticAttribute(String shortDescription,
			String longDescription, GcStatisticValueElement element,
			GcStatisticConverter converter,
			GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, element, converter,
				subAttributes);
	}

	/**
	 * Explicit flags but no column name or index. The chain adds null for the name and then -1 for
	 * the index.
	 */
	private GcStatisticAttribute(String shortDescription,
			String longDescription, GcStatisticValueElement element,
			GcStatisticConverter converter, int columnFlags,
			GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, element, converter,
				columnFlags, subAttributes);
	}

	/**
	 * Column name but no index: supplies -1 as timeSeriesIndex and leaves the flags to the
	 * converter.
	 */
	private GcStatisticAttribute(String columnName, String shortDescription,
			String longDescription, GcStatisticValueElement element,
			GcStatisticConverter converter,
			GcStatisticAttribute... subAttributes) {
		this(columnName, shortDescription, longDescription, -1, element,
				converter, subAttributes);
	}

	/**
	 * Column name and flags without an index. This is the form BYTES_DECOMMITTED_IN_JAVA_HEAP
	 * uses.
	 */
	private GcStatisticAttribute(String columnName, String shortDescription,
			String longDescription, GcStatisticValueElement element,
			GcStatisticConverter converter, int columnFlags,
			GcStatisticAttribute... subAttributes) {
		this(columnName, shortDescription, longDescription, -1, element,
				converter, columnFlags, subAttributes);
	}

	/**
	 * Index and flags without a column name. This is the form of MAX_PAUSE_TIME and the
	 * maximum-size constants.
	 */
	private GcStatisticAttribute(String shortDescription,
			String longDescription, int timeSeriesIndex,
			GcStatisticValueElement element,
			GcStatisticConverter converter, int columnFlags,
			GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, timeSeriesIndex, element,
				converter, columnFlags, subAttributes);
	}

	/**
	 * Index without flags or column name. This is the form of DURATION and CPU_TIME.
	 */
	private GcStatisticAttribute(String shortDescription,
			String longDescription, int timeSeriesIndex,
			GcStatisticValueElement element,
			GcStatisticConverter converter,
			GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, timeSeriesIndex, element,
				converter, subAttributes);
	}

	/**
	 * Base constructor for the no-flags forms. It stores -1 as columnFlags so that the converter
	 * decides the flags later.
	 */
	private GcStatisticAttribute(String columnName, String shortDescription,
			String longDescription, int timeSeriesIndex,
			GcStatisticValueElement element,
			GcStatisticConverter converter,
			GcStatisticAttribute... subAttributes) {
		this.element = element;
		this.converter = converter;
		this.timeSeriesIndex = timeSeriesIndex;
		// getString wraps each text, and a null argument stays null.
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		this.subAttributes = subAttributes;
		this.columnFlags = -1;
	}

	/**
	 * Base constructor for the explicit-flags forms. Passing -1 here behaves the same as the
	 * no-flags form.
	 */
	private GcStatisticAttribute(String columnName, String shortDescription,
			String longDescription, int timeSeriesIndex,
			GcStatisticValueElement element,
			GcStatisticConverter converter, int columnFlags,
			GcStatisticAttribute... subAttributes) {
		this.element = element;
		this.converter = converter;
		this.timeSeriesIndex = timeSeriesIndex;
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		this.subAttributes = subAttributes;
		this.columnFlags = columnFlags;
	}

	/**
	 * Takes ready-made SessionAwareString texts, as the perm and meta constants need. Nothing is
	 * wrapped, so a null column name is stored as null and triggers the short-description
	 * fallback.
	 */
	private GcStatisticAttribute(SessionAwareString columnName,
			SessionAwareString shortDescription,
			SessionAwareString longDescription, int timeSeriesIndex,
			GcStatisticValueElement element,
			GcStatisticConverter converter, int columnFlags,
			GcStatisticAttribute... subAttributes) {
		this.element = element;
		this.converter = converter;
		this.timeSeriesIndex = timeSeriesIndex;
		this.longDescription = longDescription;
		this.shortDescription = shortDescription;
		this.columnName = columnName;
		this.subAttributes = subAttributes;
		this.columnFlags = columnFlags;
	}

	/**
	 * The cell type is whatever the converter declares, for example NormalString for
	 * CONCURRENCY_GROUP and GC_ALGORITHM.
	 */
	@Override
	public Class<? extends ProviderEntry> getType() {
		return converter.getType();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ProviderEntry> getBaseType() {
		// Maps the cell type to its base axis type through TypedTimeSeriesProvider.getBaseAxis.
		// The cast is unchecked, so the result's type is not verified here.
		return (Class<? extends ProviderEntry>) TypedTimeSeriesProvider.getBaseAxis(getType());
	}

	@Override
	public int getColumnFlags() {
		// For example, MAX_PAUSE_TIME returns 12292 directly, while DURATION, built with -1,
		// returns whatever ElapsedTimeMaxConverter reports.
		if (columnFlags != -1) {
			return columnFlags;
		}
		return converter.getColumnFlags();
	}

	@Override
	public ProviderEntry getValue(GcStatistic event) {
		// Per-event path: the converter reads this constant's element from the raw GcStatistic.
		return converter.getValue(element, event);
	}

	public ProviderEntry getValue(GcStatisticValue value,
			GcStatisticValue total) {
		// Aggregated path: the row value and the total are passed along with the element for
		// converters that use them. getEntry reaches the constants through this method.
		return converter.getValue(element, value, total);
	}

	@Override
	public String getColumnName(ProfilingSession session) {
		// For example, MAX_PERM_GEN_SIZE has no column name, so its header is the perm or meta
		// short description for the given session.
		return columnName == null ? getShortDescription(session)
				: columnName.getValue(session);
	}

	@Override
	public String getShortDescription(ProfilingSession session) {
		return shortDescription.getValue(session);
	}
	
	@Override
	public String getLongDescription(ProfilingSession session) {
		return longDescription.getValue(session);
	}

	@Override
	public boolean hasSubAttributes() {
		// False for the empty array that an omitted varargs list produces. Among the constants
		// above, only the used-bytes columns that list their committed counterpart report true.
		return subAttributes != null && subAttributes.length > 0;
	}

	@SuppressWarnings("unchecked")
	public Attribute<GcStatistic>[] getSubAttributes() {
		// The null branch matters only if null was passed explicitly. Otherwise the stored array
		// itself is returned to the caller.
		if (subAttributes == null) {
			return new GcStatisticAttribute[0];
		}
		return subAttributes;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Attribute<GcStatistic>[] getSubAttributes(GcStatistic data) {
		// The data argument is ignored, so every event gets the same fixed sub-attributes.
		return getSubAttributes();
	}

	@Override
	public int getTimeSeriesIndex() {
		// -1 when the constant was built without a time-series index.
		return timeSeriesIndex;
	}

	public String getColumnTag() {
		// The tag comes from the element, so two constants on one element would share it.
		return element.getColumnTag();
	}

	public StatisticValueElement getValueElement() {
		// Returned as the broader StatisticValueElement type.
		return element;
	}

	/**
	 * Static shortcut for aggregated cells: finds the constant for the element through the ordinal
	 * table and asks it for the value. For an element with no constant, the lookup gives null and
	 * the call throws NullPointerException.
	 */
	public static ProviderEntry getEntry(GcStatisticValueElement element, GcStatisticValue value, GcStatisticValue total) {
		return attribute4Element[element.ordinal()]
		       	.getValue(value, total);
	}

	public static GcStatisticAttribute getAttributeForElement(GcStatisticValueElement element) {
		// Returns null for any element that no constant is bound to.
		return attribute4Element[element.ordinal()];
	}
	
	/**
	 * Wraps a fixed text in a SessionAwareString whose value ignores the session. Null stays null,
	 * which is how a missing column name is recognised.
	 */
	private static SessionAwareString getString(final String value) {
		if (value == null) {
			return null;
		}
		return new SessionAwareString() {
			@Override
			public String getValue(ProfilingSession session) {
				return value;
			}
		};
	}
}
