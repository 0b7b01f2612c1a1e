/*
 * Describes every GC event statistic element as a display attribute. Each enum constant pairs a
 * GcEventStatisticValueElement with column, short and long texts, a GcStatisticConverter that
 * turns raw values into a ProviderEntry, optional column flags and optional sub-attributes. Values
 * are read in two ways: for a single event given as a pair of GcStatistic and event index, or for
 * an aggregated GcEventStatisticValue with its total. Both paths hand the constant's stored
 * element to its converter. A static table indexed by element ordinal is filled once all constants
 * exist, so callers can get from an element back to its attribute. The two age distribution
 * constants build one sub-attribute per age slot on demand from the event being shown.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.__t;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.MAX_OLD_GEN_SIZE;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.MAX_PERM_GEN_SIZE;
import static com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement.MAX_YOUNG_GEN_SIZE;

import com.sap.jvm.util.SignatureHelper;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcSkippedReason;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBuffers;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfCleanedCards;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfFailedOverflowRefills;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfFailedStealOperations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfGarbageOnlyHeapRegions;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfHeapRegions;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfIterations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfNonCoalescableBlocks;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfSuccessfulOverflowRefills;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfSuccessfulStealOperations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfYieldingStealOperations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfYields;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;
import com.sap.jvm.util.pair.ObjectPair;

/**
 * Each constant is an Attribute over an event addressed as a (GcStatistic, Integer) pair, where
 * the integer indexes GcStatistic.getEvents(). Which package-private constructor a constant uses
 * is decided only by its argument types. Two leading strings mean there is no column name. Three
 * leading strings put the first into the column name. A following int sets explicit column flags.
 * Trailing Attribute arguments, or a SubAttributesGetter, supply the sub-attributes. Three
 * SessionAwareString arguments select the constructor that stores the texts without wrapping them.
 */
public enum GcEventAttribute implements Attribute<ObjectPair<GcStatistic, Integer>> {

	/**
	 * Two texts, an element and a converter select the constructor without a column name. As a
	 * result, getColumnName falls back to the short description, the varargs sub-attributes become
	 * an empty array, and columnFlags stays at -1, so getColumnFlags defers to the converter.
	 */
	TIME_STAMP(_t(TextType.XFLD, "Start time"), _t(TextType.XTOL, "The start time of this GC event"),
			GcEventStatisticValueElement.TIME_STAMP, GcStatisticConverter.TimestampConverter),

	/**
	 * The trailing 16392 goes to the constructor taking an int. It is stored as explicit column
	 * flags and returned by getColumnFlags in place of the converter's own flags. The anonymous
	 * converter only overrides the raw long overload, so it never sees the element or the event.
	 */
	EVENT_TYPE(_t(TextType.XFLD, "Event type"), _t(TextType.XTOL, "The type of the GC event"),
			GcEventStatisticValueElement.EVENT_TYPE, new GcStatisticConverter.ConverterBase(NormalString.class) {
		// ConverterBase hands this override just the raw long read for the element. All lookup of
		// meaning therefore happens here, and NormalString.class is passed to the base so that
		// getType reports that class.
		@Override
		public ProviderEntry getValue(long value) {
			// The raw value is used as an index into GcEventType.values(). For example, a raw
			// value of 2 selects the third constant in declaration order. A value below zero or
			// past the end of that array makes the access throw ArrayIndexOutOfBoundsException
			// instead of producing an entry.
			GcEventType type = GcEventType.values()[(int) value];
			// The entry carries both display texts of the event type, so the short text can fill
			// the cell while the long text remains available on the same NormalString.
			return new NormalString(type.getShortDescrDisplay(), type.getLongDescrDisplay());
		}
	}, 16392),

	/**
	 * Total CPU time of the event, converted by the shared CPU time converter also used by every
	 * per-phase CPU time constant further down. Only the converter and the element distinguish
	 * these constants, since none of them passes explicit flags.
	 */
	CPU_TIME(_t(TextType.XFLD, "CPU time"), _t(TextType.XTOL, "The CPU time consumed during this GC event"),
			GcEventStatisticValueElement.CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	/**
	 * The overall duration uses the Max variant of the elapsed time converter, while the per-phase
	 * and per-step durations below use ElapsedTimeConverter. The converter alone decides the entry
	 * type and default column flags, so changing it here changes both getType and getColumnFlags
	 * for this constant.
	 */
	DURATION(_t(TextType.XFLD, "Duration"), _t(TextType.XTOL, "The duration of the this GC event"),
			GcEventStatisticValueElement.DURATION, GcStatisticConverter.ElapsedTimeMaxConverter),

	/**
	 * The three page fault constants share one tooltip text but read different elements through
	 * separate converters, so each can report its own entry type. None passes an int, so each
	 * keeps the converter's flags.
	 */
	PAGE_FAULTS(_t(TextType.XFLD, "Page faults"), _t(TextType.XTOL, "The number of page faults triggered during this GC event. A large\n"
			+ "number indicates, that the heap may be too large and paging occurred."),
			GcEventStatisticValueElement.PAGE_FAULTS, GcStatisticConverter.NrOfPageFaultsConverter),

	MAJOR_PAGE_FAULTS(_t(TextType.XFLD, "Major page faults"), _t(TextType.XTOL, "The number of major page faults triggered during this GC event. A large\n"
			+ "number indicates, that the heap may be too large and paging occurred."),
			GcEventStatisticValueElement.MAJOR_PAGE_FAULTS, GcStatisticConverter.NrOfMajorPageFaultsConverter),

	MINOR_PAGE_FAULTS(_t(TextType.XFLD, "Minor page faults"), _t(TextType.XTOL, "The number of minor page faults triggered during this GC event. A large\n"
			+ "number indicates, that the heap may be too large and paging occurred."),
			GcEventStatisticValueElement.MINOR_PAGE_FAULTS, GcStatisticConverter.NrOfMinorPageFaultsConverter),

	/**
	 * Passing new Attribute[0] after the flags is equivalent to passing no sub-attributes at all.
	 * The varargs parameter receives that empty array, so hasSubAttributes reports false and
	 * getSubAttributes returns it unchanged.
	 */
	FULL_GCS_SINCE_CONC_GC(_t(TextType.XFLD, "Full GCs since last conc. GC"), _t(TextType.XTOL, "The number of full GCs since last concurrent GC"),
			GcEventStatisticValueElement.FULL_GCS_SINCE_CONC_GC, GcStatisticConverter.NrOfGcsConverter, 14336, new Attribute[0]),

	/**
	 * Same converter and flags as the previous constant. Only the element differs, so both columns
	 * format their counts identically.
	 */
	FULL_GCS_BEFORE_COMPACTION(_t(TextType.XFLD, "Full GCs before compaction"), _t(TextType.XTOL, "The number of full GCs done before compaction"),
			GcEventStatisticValueElement.FULL_GCS_BEFORE_COMPACTION, GcStatisticConverter.NrOfGcsConverter, 14336, new Attribute[0]),

	/**
	 * Boolean flags of the event are shown through BooleanTypeConverter. Without an int argument
	 * their column flags come from that converter.
	 */
	IS_USER_REQUESTED(_t(TextType.XFLD, "Is user-requested"), _t(TextType.XTOL, "Is the GC requested by the user?"),
			GcEventStatisticValueElement.IS_USER_REQUESTED, GcStatisticConverter.BooleanTypeConverter),

	IS_INCREMENTAL_COLLECTION_WILL_FAIL(_t(TextType.XFLD, "Incremental collection will fail"), _t(TextType.XTOL, "Indicates whether the incremental collection will fail"),
			GcEventStatisticValueElement.IS_INCREMENTAL_COLLECTION_WILL_FAIL, GcStatisticConverter.BooleanTypeConverter),

	IS_CLEAR_SOFTREFS(_t(TextType.XFLD, "Clear soft references"), _t(TextType.XTOL, "Indicates whether soft references are cleared"),
			GcEventStatisticValueElement.IS_CLEAR_SOFTREFS, GcStatisticConverter.BooleanTypeConverter),

	/**
	 * A byte amount shown with NrOfBytesConverter and the explicit 14336 flags that several other
	 * byte counts in this enum also pass.
	 */
	AVERAGE_PROMOTED(_t(TextType.XFLD, "Average promoted"), _t(TextType.XTOL, "The anticipated number of bytes to be promoted from the young\n"
			+ "generation into the old generation during the next GC"),
			GcEventStatisticValueElement.AVERAGE_PROMOTED, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	/**
	 * The same pattern as the event type: a ConverterBase subclass that only receives the raw long
	 * and maps it to an enum of display texts. The same explicit flags value is passed as for the
	 * event type.
	 */
	SKIPPED_REASON(_t(TextType.XFLD, "Skipped reason"), _t(TextType.XTOL, "The reason for skipping a special GC"),
			GcEventStatisticValueElement.SKIPPED_REASON, new GcStatisticConverter.ConverterBase(NormalString.class) {
		@Override
		public ProviderEntry getValue(long value) {
			// The raw value is an index into GcSkippedReason.values(), so its range is bounded by
			// that enum's constant count exactly as for the event type above.
			GcSkippedReason reason = GcSkippedReason.values()[(int) value];
			return new NormalString(reason.getShortDescription(), reason.getLongDescription());
		}
	}, 16392),

	/**
	 * The only constant whose element holds a string. It overrides both value paths of
	 * EventConverterBase: one reads a single event from the statistic, the other reads an
	 * aggregated GcEventStatisticValue. Both run the stored name through the same array-name
	 * handling before wrapping it.
	 */
	CAUSING_OBJECT_TYPE(_t(TextType.XFLD, "Causing object type"), _t(TextType.XTOL, "The object type of the (biggest) object that caused the promotion\n"
			+ "failure to occur. Due to memory restrictions the name may be truncated."),
			GcEventStatisticValueElement.CAUSING_OBJECT_TYPE, new GcStatisticConverter.EventConverterBase(NormalString.class) {
		// Class names that start with '[' are array descriptors written with dots. For example,
		// "[Ljava.lang.String;" becomes "[Ljava/lang/String;" before
		// SignatureHelper.fromFieldDescriptor turns it into a readable type. Any other name is
		// returned as is. A null name would throw at startsWith.
		private String getFixedClassName(String className) {
			if (className.startsWith("[")) {
				// fix array type
				return SignatureHelper.fromFieldDescriptor(className.replace('.', '/'));
			} else {
				// Plain class names need no conversion, because only descriptors starting with '['
				// carry the bracket and letter encoding.
				return className;
			}
		}
		// This is the per-event path used by getValue with a (GcStatistic, index) pair. The
		// element reads its string straight from the GcEventBase found at that index.
		@Override
		public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
			// The assertion only runs when assertions are enabled. It guards that this converter
			// is attached to a string-typed element, because getStringValue would not give a
			// meaningful result for other types.
			assert element.getType() == GcEventStatisticValueElement.TYPE_STRING;
			// The event index comes from the pair passed to GcEventAttribute.getValue, so it must
			// lie within the events array or the access throws.
			GcEventBase event = gcStatistic.getEvents()[eventId];
			return new NormalString(getFixedClassName(element.getStringValue(event)));
		}

		// This is the aggregated path reached through getEntry. The total argument is ignored
		// because a type name has no share of a total.
		@Override
		public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
			assert element.getType() == GcEventStatisticValueElement.TYPE_STRING;
			// The aggregated value stores the element's value as an Object. For string elements it
			// is cast back to String, so a non-string value would fail with ClassCastException
			// here, after the assertion.
			return new NormalString(getFixedClassName((String)value.getElementValue(element)));
		}
	}, 16392),

	/**
	 * A size in bytes next to the causing type, formatted by the shared byte converter with
	 * explicit flags.
	 */
	CAUSING_OBJECT_SIZE(_t(TextType.XFLD, "Causing object size"), _t(TextType.XTOL, "The object size of the (biggest) object that caused the promotion failure to occur."),
			GcEventStatisticValueElement.CAUSING_OBJECT_SIZE, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	LARGEST_CONTIGUOUS_BLOCK_IN_OLD(_t(TextType.XFLD, "Largest contiguous block in old"), _t(TextType.XTOL, "In case the old generation does not use compaction, the free\n"
			+ "memory might get fragmented. This value indicates the largest\n"
			+ "possible (single) allocation in the old generation."),
			GcEventStatisticValueElement.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	/**
	 * A count for the current GC only, with no explicit flags, so the object count converter
	 * supplies them.
	 */
	FAILED_PROMOTIONS_COUNT(_t(TextType.XFLD, "Failed promotions (this GC)"), _t(TextType.XTOL, "The number of objects that could not be promoted to the old generation during this GC."),
			GcEventStatisticValueElement.FAILED_PROMOTIONS_COUNT, GcStatisticConverter.NrOfObjectsConverter),

	/**
	 * A running total across events, so it has its own converter and a separate explicit flags
	 * value of 10240.
	 */
	PROMOTION_FAILURE_NR(_t(TextType.XFLD, "Promotion failures until now"), _t(TextType.XTOL, "The number of promotion failures that occurred until now (including this event)."),
			GcEventStatisticValueElement.PROMOTION_FAILURE_NR, GcStatisticConverter.NrOfPromotionFailuresConverter, 10240, new Attribute[0]),

	/**
	 * Reuses TimestampConverter like the start time, so both timestamps are formatted the same
	 * way.
	 */
	FIRST_PROMOTION_FAILURE_TIMESTAMP(_t(TextType.XFLD, "First promotion failure"), _t(TextType.XTOL, "The time when the first promotion failure of this event happened."),
			GcEventStatisticValueElement.FIRST_PROMOTION_FAILURE_TIMESTAMP, GcStatisticConverter.TimestampConverter),

	/**
	 * The first constant with three leading texts. The XCOL text becomes the column name, while
	 * the XFLD and XTOL texts become the short and long descriptions. getColumnName therefore
	 * returns the abbreviated header instead of falling back to the short description.
	 */
	SOFT_REFERENCE_MAX_LAST_USED_TIME(
			_t(TextType.XCOL, "Max. last used time of soft refs"),
			_t(TextType.XFLD, "Max. last used time of soft references"),
			_t(TextType.XTOL, "The maximum time between the last call to the get() method of a\n"
					+ "SoftReference and this event. When clearing of soft references\n"
					+ "is forced, this will be 0."),
			GcEventStatisticValueElement.SOFT_REFERENCE_MAX_LAST_USED_TIME, GcStatisticConverter.ElapsedTimeMaxConverter),

	/**
	 * Counts of SoftReference objects all use NrOfSoftRefsConverter and pass explicit flags, so
	 * their column behaviour does not depend on that converter's defaults.
	 */
	SOFT_REFERENCES_FOUND(
			_t(TextType.XCOL, "Found soft refs"),
			_t(TextType.XFLD, "Found soft references"),
			_t(TextType.XTOL, "The the number of SoftReference objects that were encountered during this GC event"),
			GcEventStatisticValueElement.SOFT_REFERENCES_FOUND, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	SOFT_REFERENCES_RESURRECTED_BY_POLICY(
			_t(TextType.XCOL, "Soft refs kept alive by policy"),
			_t(TextType.XFLD, "Soft references kept alive by policy"),
			_t(TextType.XTOL, "The number of SoftReference objects whose referents were kept alive by\n"
					+ "the soft reference policy during the marking phase of the garbage collection."),
			GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_BY_POLICY, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	/**
	 * The cleared and enqueued counts pass 47108, whereas the found, live and not-cleared counts
	 * pass 47104. Whichever is given is returned unchanged by getColumnFlags.
	 */
	SOFT_REFERENCES_CLEARED(
			_t(TextType.XCOL, "Cleared soft refs"),
			_t(TextType.XFLD, "Cleared soft references"),
			_t(TextType.XTOL, "The number of SoftReference objects that were cleared during this GC event."),
			GcEventStatisticValueElement.SOFT_REFERENCES_CLEARED, GcStatisticConverter.NrOfSoftRefsConverter, 47108, new Attribute[0]),

	SOFT_REFERENCES_NOT_CLEARED(
			_t(TextType.XCOL, "Soft refs not cleared"),
			_t(TextType.XFLD, "Soft references not cleared"),
			_t(TextType.XTOL, "The number of SoftReference objects that were not cleared during this GC event."),
			GcEventStatisticValueElement.SOFT_REFERENCES_NOT_CLEARED, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	SOFT_REFERENCES_LIVE(
			_t(TextType.XCOL, "Live soft refs"),
			_t(TextType.XFLD, "Live soft references"),
			_t(TextType.XTOL, "The number of live SoftReference objects."),
			GcEventStatisticValueElement.SOFT_REFERENCES_LIVE, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	SOFT_REFERENCES_ENQUEUED(
			_t(TextType.XCOL, "Soft refs newly enqueued"),
			_t(TextType.XFLD, "Soft references newly enqueued"),
			_t(TextType.XTOL, "The number of SoftReference objects that were newly enqueued during this GC event."),
			GcEventStatisticValueElement.SOFT_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfSoftRefsConverter, 47108, new Attribute[0]),

	/**
	 * The tooltip is built from two separately translated texts joined with a newline character.
	 * This is how the shared explanation about Reference objects found during processing is reused
	 * verbatim by all twelve "found in ... handling" constants.
	 */
	SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Soft refs found in SoftRef handling"),
			_t(TextType.XFLD, "New soft references found during SoftRef handling"),
			_t(TextType.XTOL, "The number of alive SoftReference objects that were encountered during\n"
					+ "handling of SoftReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	/**
	 * Same structure as the previous constant but counted with NrOfWeakRefsConverter, since the
	 * element counts WeakReference objects.
	 */
	WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Weak refs found in SoftRef handling"),
			_t(TextType.XFLD, "New weak references found during SoftRef handling"),
			_t(TextType.XTOL, "The number of alive WeakReference objects that were encountered during\n"
					+ "handling of SoftReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfWeakRefsConverter, 47104, new Attribute[0]),

	FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Final refs found in SoftRef handling"),
			_t(TextType.XFLD, "New final references found during SoftRef handling"),
			_t(TextType.XTOL, "The number of alive FinalReference objects that were encountered during\n"
					+ "handling of SoftReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfFinalRefsConverter, 47104, new Attribute[0]),

	PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Phantom refs found in SoftRef handling"),
			_t(TextType.XFLD, "New phantom references found during SoftRef handling"),
			_t(TextType.XTOL, "The number of alive PhantomReference objects that were encountered during\n"
					+ "handling of SoftReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfPhantomRefsConverter, 47104, new Attribute[0]),

	/**
	 * Weak reference counts follow the soft reference layout: the found and live counts pass
	 * 47104, and the cleared and enqueued counts pass 47108.
	 */
	WEAK_REFERENCES_FOUND(
			_t(TextType.XCOL, "Found weak refs"),
			_t(TextType.XFLD, "Found weak references"),
			_t(TextType.XTOL, "The the number of WeakReference objects that were encountered during this GC event"),
			GcEventStatisticValueElement.WEAK_REFERENCES_FOUND, GcStatisticConverter.NrOfWeakRefsConverter, 47104, new Attribute[0]),

	WEAK_REFERENCES_CLEARED(
			_t(TextType.XCOL, "Cleared weak refs"),
			_t(TextType.XFLD, "Cleared weak references"),
			_t(TextType.XTOL, "The number of WeakReference objects that were cleared during this GC event."),
			GcEventStatisticValueElement.WEAK_REFERENCES_CLEARED, GcStatisticConverter.NrOfWeakRefsConverter, 47108, new Attribute[0]),

	WEAK_REFERENCES_LIVE(
			_t(TextType.XCOL, "Live weak refs"),
			_t(TextType.XFLD, "Live weak references"),
			_t(TextType.XTOL, "The number of live WeakReference objects."),
			GcEventStatisticValueElement.WEAK_REFERENCES_LIVE, GcStatisticConverter.NrOfWeakRefsConverter, 47104, new Attribute[0]),

	WEAK_REFERENCES_ENQUEUED(
			_t(TextType.XCOL, "Weak refs newly enqueued"),
			_t(TextType.XFLD, "Weak references newly enqueued"),
			_t(TextType.XTOL, "The number of WeakReference objects that were newly enqueued during this GC event."),
			GcEventStatisticValueElement.WEAK_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfWeakRefsConverter, 47108, new Attribute[0]),

	/**
	 * FinalReference counts have no cleared variant here. Only found, live and newly enqueued are
	 * defined, each with the final reference converter.
	 */
	FINAL_REFERENCES_FOUND(
			_t(TextType.XCOL, "Found final refs"),
			_t(TextType.XFLD, "Found final references"),
			_t(TextType.XTOL, "The the number of FinalReference objects (that are used to implement\n"
					+ "finalization) that were encountered during this GC event"),
			GcEventStatisticValueElement.FINAL_REFERENCES_FOUND, GcStatisticConverter.NrOfFinalRefsConverter, 47104, new Attribute[0]),

	FINAL_REFERENCES_LIVE(
			_t(TextType.XCOL, "Live final refs"),
			_t(TextType.XFLD, "Live final references"),
			_t(TextType.XTOL, "The number of live FinalReference objects."),
			GcEventStatisticValueElement.FINAL_REFERENCES_LIVE, GcStatisticConverter.NrOfFinalRefsConverter, 47104, new Attribute[0]),

	FINAL_REFERENCES_ENQUEUED(
			_t(TextType.XCOL, "Final refs newly enqueued"),
			_t(TextType.XFLD, "Final references newly enqueued"),
			_t(TextType.XTOL, "The number of FinalReference objects that were newly enqueued during this GC event."),
			GcEventStatisticValueElement.FINAL_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfFinalRefsConverter, 47108, new Attribute[0]),

	/**
	 * Counts of each reference kind found while FinalReference objects are handled. The converter
	 * matches the counted kind, not the kind being handled.
	 */
	SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Soft refs found in FinalRef handling"),
			_t(TextType.XFLD, "New soft references found during FinalRef handling"),
			_t(TextType.XTOL, "The number of alive SoftReference objects that were encountered during\n"
					+ "handling of FinalReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Weak refs found in FinalRef handling"),
			_t(TextType.XFLD, "New weak references found during FinalRef handling"),
			_t(TextType.XTOL, "The number of alive WeakReference objects that were encountered during\n"
					+ "handling of FinalReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfWeakRefsConverter, 47104, new Attribute[0]),

	FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Final refs found in FinalRef handling"),
			_t(TextType.XFLD, "New final references found during FinalRef handling"),
			_t(TextType.XTOL, "The number of alive FinalReference objects that were encountered during\n"
					+ "handling of FinalReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfFinalRefsConverter, 47104, new Attribute[0]),

	PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Phantom refs found in FinalRef handling"),
			_t(TextType.XFLD, "New phantom references found during FinalRef handling"),
			_t(TextType.XTOL, "The number of alive PhantomReference objects that were encountered during\n"
					+ "handling of FinalReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfPhantomRefsConverter, 47104, new Attribute[0]),

	/**
	 * Phantom reference counts reuse the tooltip wording of the final reference counts. Only the
	 * converter and element tell them apart.
	 */
	PHANTOM_REFERENCES_FOUND(
			_t(TextType.XCOL, "Found phantom refs"),
			_t(TextType.XFLD, "Found phantom references"),
			_t(TextType.XTOL, "The the number of PhantomReference objects (that are used to implement\n"
					+ "finalization) that were encountered during this GC event"),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND, GcStatisticConverter.NrOfPhantomRefsConverter, 47104, new Attribute[0]),

	PHANTOM_REFERENCES_LIVE(
			_t(TextType.XCOL, "Live phantom refs"),
			_t(TextType.XFLD, "Live phantom references"),
			_t(TextType.XTOL, "The number of live PhantomReference objects."),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_LIVE, GcStatisticConverter.NrOfPhantomRefsConverter, 47104, new Attribute[0]),

	PHANTOM_REFERENCES_ENQUEUED(
			_t(TextType.XCOL, "Phantom refs newly enqueued"),
			_t(TextType.XFLD, "Phantom references newly enqueued"),
			_t(TextType.XTOL, "The number of PhantomReference objects that were newly enqueued during this GC event."),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfPhantomRefsConverter, 47108, new Attribute[0]),

	/**
	 * The last group of cross-counts, covering references met while PhantomReference objects are
	 * handled. It uses the same concatenated tooltip pattern and 47104 flags.
	 */
	SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Soft refs found in PhantomRef handling"),
			_t(TextType.XFLD, "New soft references found during PhantomRef handling"),
			_t(TextType.XTOL, "The number of alive SoftReference objects that were encountered during\n"
					+ "handling of PhantomReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Weak refs found in PhantomRef handling"),
			_t(TextType.XFLD, "New weak references found during PhantomRef handling"),
			_t(TextType.XTOL, "The number of alive WeakReference objects that were encountered during\n"
					+ "handling of PhantomReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfWeakRefsConverter, 47104, new Attribute[0]),

	FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Final refs found in PhantomRef handling"),
			_t(TextType.XFLD, "New final references found during PhantomRef handling"),
			_t(TextType.XTOL, "The number of alive FinalReference objects that were encountered during\n"
					+ "handling of PhantomReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfFinalRefsConverter, 47104, new Attribute[0]),

	PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(
			_t(TextType.XCOL, "Phantom refs found in PhantomRef handling"),
			_t(TextType.XFLD, "New phantom references found during PhantomRef handling"),
			_t(TextType.XTOL, "The number of alive PhantomReference objects that were encountered during\n"
					+ "handling of PhantomReference objects."
				) + '\n' + _t(TextType.XTOL, "Reference objects that are found during reference processing are not\n"
						+ "handled specially, but treated like ordinary objects, i.e. strong references.\n"
						+ "Therefore, the referents of these Reference objects may survive longer than expected."
					),
			GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfPhantomRefsConverter, 47104, new Attribute[0]),

	/**
	 * The preprocessing counts for soft references all use the soft reference converter with 47104
	 * flags.
	 */
	SOFT_REFERENCES_FOUND_IN_PREPROCESSING(
			_t(TextType.XCOL, "Soft refs found in preprocessing"),
			_t(TextType.XFLD, "Soft references found in preprocessing"),
			_t(TextType.XTOL, "The the number of SoftReference objects were encountered during the SoftReference preprocessing"),
			GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING(
			_t(TextType.XCOL, "Dead soft refs found in preprocessing"),
			_t(TextType.XFLD, "Dead soft references found in preprocessing"),
			_t(TextType.XTOL, "The the number of dead SoftReference objects were encountered during the SoftReference preprocessing"),
			GcEventStatisticValueElement.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING(
			_t(TextType.XCOL, "Soft refs resurrected in preprocessing"),
			_t(TextType.XFLD, "Soft references resurrected in preprocessing"),
			_t(TextType.XTOL, "The the number of SoftReference objects were resurrected during the SoftReference preprocessing"),
			GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, GcStatisticConverter.NrOfSoftRefsConverter, 47104, new Attribute[0]),

	/**
	 * Each reference kind has a duration and a CPU time pair. Durations use ElapsedTimeConverter,
	 * CPU times use CpuTimeConverter, and no explicit flags are passed, so both come from the
	 * converter.
	 */
	SOFT_REFERENCE_HANDLING_DURATION(
			_t(TextType.XCOL, "Soft ref handling duration"),
			_t(TextType.XFLD, "Soft references handling duration"),
			_t(TextType.XTOL, "The duration of the SoftReference handling"),
			GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	SOFT_REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XCOL, "Soft ref handling CPU time"),
			_t(TextType.XFLD, "Soft references handling CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling SoftReference objects"),
			GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	WEAK_REFERENCE_HANDLING_DURATION(
			_t(TextType.XCOL, "Weak ref handling duration"),
			_t(TextType.XFLD, "Weak references handling duration"),
			_t(TextType.XTOL, "The duration of the WeakReference handling"),
			GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	WEAK_REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XFLD, "Weak ref handling CPU time"),
			_t(TextType.XFLD, "Weak references handling CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling WeakReference objects"),
			GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	FINAL_REFERENCE_HANDLING_DURATION(
			_t(TextType.XCOL, "Final ref handling duration"),
			_t(TextType.XFLD, "Final references handling duration"),
			_t(TextType.XTOL, "The duration of the FinalReference handling"),
			GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	FINAL_REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XCOL, "Final ref handling CPU time"),
			_t(TextType.XFLD, "Final references handling CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling FinalReference objects"),
			GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	PHANTOM_REFERENCE_HANDLING_DURATION(
			_t(TextType.XCOL, "Phantom ref handling duration"),
			_t(TextType.XFLD, "Phantom references handling duration"),
			_t(TextType.XTOL, "The duration of the PhantomReference handling"),
			GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PHANTOM_REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XCOL, "Phantom ref handling CPU time"),
			_t(TextType.XFLD, "Phantom references handling CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling PhantomReference objects"),
			GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	/**
	 * JNI weak reference handling has the same duration and CPU time pair as the Java reference
	 * kinds above.
	 */
	JNIWEAK_REFERENCE_HANDLING_DURATION(
			_t(TextType.XCOL, "JNI weak ref handling duration"),
			_t(TextType.XFLD, "JNI weak references handling duration"),
			_t(TextType.XTOL, "The duration of the JNI weak reference handling"),
			GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	JNIWEAK_REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XCOL, "JNI weak ref handling CPU time"),
			_t(TextType.XFLD, "JNI weak references handling CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling JNI weak references"),
			GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	/**
	 * Two texts only, so there is no separate column header and the short description is used as
	 * the column name.
	 */
	TRANSITION_TO_SINGLE_THREADING_DURATION(
			_t(TextType.XFLD, "Transition to serial duration"),
			_t(TextType.XTOL, "The duration of the transition from multi-threading to serial execution"),
			GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	TRANSITION_TO_SINGLE_THREADING_CPU_TIME(
			_t(TextType.XFLD, "Transition to serial CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by switching from multi-threading to serial execution"),
			GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	/**
	 * The live and dead JNI weak reference counts share a converter but carry different explicit
	 * flags: 47104 for live and 47108 for dead.
	 */
	JNIWEAK_REFS_ALIVE(
			_t(TextType.XCOL, "Live JNI weak refs"),
			_t(TextType.XFLD, "Live JNI weak references"),
			_t(TextType.XTOL, "The number of references found to be alive during handling of JNI weak references"),
			GcEventStatisticValueElement.JNIWEAK_REFS_ALIVE, GcStatisticConverter.NrOfJniWeakRefsConverter, 47104, new Attribute[0]),

	JNIWEAK_REFS_DEADS(
			_t(TextType.XCOL, "Dead JNI weak refs"),
			_t(TextType.XFLD, "Dead JNI weak references"),
			_t(TextType.XTOL, "The number of references found to be dead during handling of JNI weak references"),
			GcEventStatisticValueElement.JNIWEAK_REFS_DEADS, GcStatisticConverter.NrOfJniWeakRefsConverter, 47108, new Attribute[0]),

	/**
	 * MemoryUsageConverter receives the young generation maximum together with the committed eden
	 * size before the GC. Eden, from-space and to-space all take MAX_YOUNG_GEN_SIZE as their
	 * maximum, while the committed element matches the space and the before or after moment.
	 */
	BYTES_IN_EDEN_BEFORE(
			_t(TextType.XCOL, "Eden before"),
			_t(TextType.XFLD, "Used bytes in eden-space before"),
			_t(TextType.XTOL, "The number of bytes that were used in the eden-space before this GC event"),
			GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_EDEN_BEFORE_GC),
			12288, new Attribute[0]),

	/**
	 * It mirrors the previous constant but reads the after value, paired with the committed eden
	 * size after the GC.
	 */
	BYTES_IN_EDEN_AFTER(
			_t(TextType.XCOL, "Eden after"),
			_t(TextType.XFLD, "Used bytes in eden-space after"),
			_t(TextType.XTOL, "The number of bytes that are used in the eden-space after this GC event"),
			GcEventStatisticValueElement.BYTES_IN_EDEN_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_EDEN_AFTER_GC),
			12288, new Attribute[0]),

	/**
	 * MemoryBeforeAndAfterConverter receives the same before and after elements that the two
	 * constants above read, plus the young maximum. The third leading string makes this a
	 * column-named constant without an int, so its flags stay at -1 and come from the converter.
	 * The __t call takes an extra leading string that is shared by every region label.
	 */
	BYTES_IN_EDEN_BEFORE_AND_AFTER(
			__t(TextType.XCOL, "GC memory region name", "Eden"),
			_t(TextType.XFLD, "Used bytes in eden-space"),
			_t(TextType.XTOL, "The number of bytes used in the eden-space before and after this GC."),
			GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE, GcEventStatisticValueElement.BYTES_IN_EDEN_AFTER, MAX_YOUNG_GEN_SIZE)
		),

	/**
	 * Freed bytes are given only the maximum, with no committed element, because the converter is
	 * constructed with the one-argument form.
	 */
	FREED_IN_EDEN(
			_t(TextType.XCOL, "Freed in Eden"),
			_t(TextType.XFLD, "Freed in eden-space"),
			_t(TextType.XTOL, "The number of bytes that were freed in the eden-space during this GC event"),
			GcEventStatisticValueElement.FREED_IN_EDEN, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE),
			12292, new Attribute[0]),

	/**
	 * The from-space before and after values follow the eden layout with their own committed
	 * elements. Their explicit flags, however, differ from eden's.
	 */
	BYTES_IN_FROM_BEFORE(
			_t(TextType.XCOL, "From-space before"),
			_t(TextType.XFLD, "Used bytes in from-space before"),
			_t(TextType.XTOL, "The number of bytes that were used in the from-space before this GC event"),
			GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_FROM_BEFORE_GC),
			12288, new Attribute[0]),

	BYTES_IN_FROM_AFTER(
			_t(TextType.XCOL, "From-space after"),
			_t(TextType.XFLD, "Used bytes in from-space after"),
			_t(TextType.XTOL, "The number of bytes that are used in the from-space after this GC event"),
			GcEventStatisticValueElement.BYTES_IN_FROM_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_FROM_AFTER_GC),
			12288, new Attribute[0]),

	/**
	 * This is the combined before and after column for from-space, built exactly like the eden
	 * column from the two from-space elements.
	 */
	BYTES_IN_FROM_BEFORE_AND_AFTER(
			__t(TextType.XCOL, "GC memory region name", "From"),
			_t(TextType.XFLD, "Used bytes in from-space"),
			_t(TextType.XTOL, "The number of bytes used in the from-space before and after this GC."),
			GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE, GcEventStatisticValueElement.BYTES_IN_FROM_AFTER, MAX_YOUNG_GEN_SIZE)
		),

	FREED_IN_FROM(
			_t(TextType.XCOL, "Freed in From"),
			_t(TextType.XFLD, "Freed in from-space"),
			_t(TextType.XTOL, "The number of bytes that were freed in the from-space during this GC event"),
			GcEventStatisticValueElement.FREED_IN_FROM, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE),
			45056, new Attribute[0]),

	/**
	 * The to-space constants mirror the from-space ones, using to-space elements and committed
	 * sizes.
	 */
	BYTES_IN_TO_BEFORE(
			_t(TextType.XCOL, "To-space before"),
			_t(TextType.XFLD, "Used bytes in to-space before"),
			_t(TextType.XTOL, "The number of bytes that were used in the to-space before this GC event"),
			GcEventStatisticValueElement.BYTES_IN_TO_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_TO_BEFORE_GC),
			45056, new Attribute[0]),

	BYTES_IN_TO_AFTER(
			_t(TextType.XCOL, "To-space after"),
			_t(TextType.XFLD, "Used bytes in to-space after"),
			_t(TextType.XTOL, "The number of bytes that are used in the to-space after this GC event"),
			GcEventStatisticValueElement.BYTES_IN_TO_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_TO_AFTER_GC),
			45056, new Attribute[0]),

	BYTES_IN_TO_BEFORE_AND_AFTER(
			__t(TextType.XCOL, "GC memory region name", "To"),
			_t(TextType.XFLD, "Used bytes in to-space"),
			_t(TextType.XTOL, "The number of bytes used in the to-space before and after this GC."),
			GcEventStatisticValueElement.BYTES_IN_TO_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_TO_BEFORE, GcEventStatisticValueElement.BYTES_IN_TO_AFTER, MAX_YOUNG_GEN_SIZE)
		),

	FREED_IN_TO(
			_t(TextType.XCOL, "Freed in To"),
			_t(TextType.XFLD, "Freed in to-space"),
			_t(TextType.XTOL, "The number of bytes that were freed in the to-space during this GC event"),
			GcEventStatisticValueElement.FREED_IN_TO, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE),
			45056, new Attribute[0]),

	/**
	 * Young generation totals use the same maximum as its spaces but the committed young
	 * generation sizes.
	 */
	BYTES_IN_YOUNG_BEFORE(
			_t(TextType.XCOL, "Young before"),
			_t(TextType.XFLD, "Used bytes in young generation before"),
			_t(TextType.XTOL, "The number of bytes that were used in the young generation before this GC event"),
			GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_YOUNG_BEFORE_GC),
			45056, new Attribute[0]),

	BYTES_IN_YOUNG_AFTER(
			_t(TextType.XCOL, "Young after"),
			_t(TextType.XFLD, "Used bytes in young generation after"),
			_t(TextType.XTOL, "The number of bytes that are used in the young generation after this GC event"),
			GcEventStatisticValueElement.BYTES_IN_YOUNG_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE, COMMITTED_BYTES_IN_YOUNG_AFTER_GC),
			45056, new Attribute[0]),

	/**
	 * The combined young generation column is built from the young before and after elements.
	 */
	BYTES_IN_YOUNG_BEFORE_AND_AFTER(
			__t(TextType.XCOL, "GC memory region name", "Young"),
			_t(TextType.XFLD, "Used bytes in young generation"),
			_t(TextType.XTOL, "The number of bytes used in the young generation before and after this GC."),
			GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE, GcEventStatisticValueElement.BYTES_IN_YOUNG_AFTER, MAX_YOUNG_GEN_SIZE)
		),

	FREED_IN_YOUNG(
			_t(TextType.XCOL, "Freed in Young"),
			_t(TextType.XFLD, "Freed in young generation"),
			_t(TextType.XTOL, "The number of bytes that were freed in the young generation during this GC event"),
			GcEventStatisticValueElement.FREED_IN_YOUNG, new GcStatisticConverter.MemoryUsageConverter(MAX_YOUNG_GEN_SIZE),
			45060, new Attribute[0]),

	/**
	 * Old generation values are bounded by MAX_OLD_GEN_SIZE instead of the young maximum and are
	 * paired with the committed old generation sizes.
	 */
	BYTES_IN_OLD_BEFORE(
			_t(TextType.XCOL, "Old before"),
			_t(TextType.XFLD, "Used bytes in old generation before"),
			_t(TextType.XTOL, "The number of bytes that were used in the old generation before this GC event"),
			GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_OLD_GEN_SIZE, COMMITTED_BYTES_IN_OLD_BEFORE_GC),
			12288, new Attribute[0]),

	/**
	 * This column's header reads "Old", the same as the combined before and after column below.
	 * The two constants read different elements, however, and this one is built with only the
	 * maximum.
	 */
	BYTES_IN_OLD(
			__t(TextType.XCOL, "GC memory region name", "Old"),
			_t(TextType.XFLD, "Used bytes in old generation"),
			_t(TextType.XTOL, "The number of bytes that were used in the old generation"),
			GcEventStatisticValueElement.BYTES_IN_OLD, new GcStatisticConverter.MemoryUsageConverter(MAX_OLD_GEN_SIZE),
			12288, new Attribute[0]),

	BYTES_IN_OLD_AFTER(
			_t(TextType.XCOL, "Old after"),
			_t(TextType.XFLD, "Used bytes in old generation after"),
			_t(TextType.XTOL, "The number of bytes that are used in the old generation after this GC event"),
			GcEventStatisticValueElement.BYTES_IN_OLD_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_OLD_GEN_SIZE, COMMITTED_BYTES_IN_OLD_AFTER_GC),
			12288, new Attribute[0]),

	/**
	 * The combined old generation column is built from the old before and after elements, with
	 * MAX_OLD_GEN_SIZE as the maximum.
	 */
	BYTES_IN_OLD_BEFORE_AND_AFTER(
			__t(TextType.XCOL, "GC memory region name", "Old"),
			_t(TextType.XFLD, "Used bytes in old generation"),
			_t(TextType.XTOL, "The number of bytes used in the old generation before and after this GC."),
			GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE, GcEventStatisticValueElement.BYTES_IN_OLD_AFTER, MAX_OLD_GEN_SIZE)
		),

	/**
	 * Freed old generation bytes use the one-argument MemoryUsageConverter together with 45060
	 * flags, the value the freed young generation constant also passes.
	 */
	BYTES_FREED_IN_OLD(
			_t(TextType.XCOL, "Freed in Old"),
			_t(TextType.XFLD, "Freed in old generation"),
			_t(TextType.XTOL, "The number of bytes that were freed in the old generation during this GC event"),
			GcEventStatisticValueElement.BYTES_FREED_IN_OLD, new GcStatisticConverter.MemoryUsageConverter(MAX_OLD_GEN_SIZE),
			45060, new Attribute[0]),

	/**
	 * Each MetaSpaceAwareString holds a perm generation wording and a meta space wording. Three
	 * session-aware texts followed by an int select the constructor that stores them unwrapped.
	 * With no trailing Attribute argument, the sub-attributes become an empty array.
	 */
	BYTES_IN_PERM_BEFORE(
			new MetaSpaceAwareString(
					_t(TextType.XCOL, "Perm before"),
					_t(TextType.XCOL, "Meta before")
			),
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Used bytes in perm generation before"),
					_t(TextType.XFLD, "Used bytes in meta space before")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes that were used in the permanent generation before this GC event"),
					_t(TextType.XTOL, "The number of bytes that were used in the meta space before this GC event")
			),
			GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_PERM_GEN_SIZE, COMMITTED_BYTES_IN_PERM_BEFORE_GC),
			12288
	),

	/**
	 * Current perm or meta usage, bounded by MAX_PERM_GEN_SIZE and built with only the maximum.
	 */
	PERM_USED(
			new MetaSpaceAwareString(
					__t(TextType.XCOL, "GC memory region name", "Perm"),
					__t(TextType.XCOL, "GC memory region name", "Meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Used bytes in perm generation"),
					_t(TextType.XFLD, "Used bytes in meta space")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes that were used in the permanent generation"),
					_t(TextType.XTOL, "The number of bytes that were used in the meta space")
			),
			GcEventStatisticValueElement.PERM_USED, new GcStatisticConverter.MemoryUsageConverter(MAX_PERM_GEN_SIZE),
			12288
		),

	/**
	 * The after value pairs the perm maximum with the committed perm size after the GC, mirroring
	 * the before constant.
	 */
	BYTES_IN_PERM_AFTER(
			new MetaSpaceAwareString(
					_t(TextType.XCOL, "Perm after"),
					_t(TextType.XCOL, "Meta after")
			),
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Used bytes in perm generation after"),
					_t(TextType.XFLD, "Used bytes in meta space after")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes that were used in the permanent generation after this GC event"),
					_t(TextType.XTOL, "The number of bytes that were used in the meta space after this GC event")
			),
			GcEventStatisticValueElement.BYTES_IN_PERM_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_PERM_GEN_SIZE, COMMITTED_BYTES_IN_PERM_AFTER_GC),
			12288
	),

	/**
	 * The explicit -1 is the same sentinel the other constructors set. getColumnFlags therefore
	 * treats it as unset and returns the MemoryBeforeAndAfterConverter's flags.
	 */
	BYTES_IN_PERM_BEFORE_AND_AFTER(
			new MetaSpaceAwareString(
					__t(TextType.XCOL, "GC memory region name", "Perm"),
					__t(TextType.XCOL, "GC memory region name", "Meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Used bytes in perm generation"),
					_t(TextType.XFLD, "Used bytes in meta space")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes used in the permanent generation before and after this GC"),
					_t(TextType.XTOL, "The number of bytes used in the meta space before and after this GC")
			),
			GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE_AND_AFTER, new GcStatisticConverter.MemoryBeforeAndAfterConverter(
					GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE, GcEventStatisticValueElement.BYTES_IN_PERM_AFTER, MAX_PERM_GEN_SIZE), -1
	),

	/**
	 * Freed perm or meta bytes with 45060 flags, matching the freed old generation and freed young
	 * generation constants.
	 */
	BYTES_FREED_IN_PERM(
			new MetaSpaceAwareString(
					_t(TextType.XCOL, "Freed in Perm"),
					_t(TextType.XCOL, "Freed in Meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Freed in perm generation"),
					_t(TextType.XFLD, "Freed in meta space")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes that were freed in the perm generation during this GC event"),
					_t(TextType.XTOL, "The number of bytes that were freed in the meta space during this GC event")
			),
			GcEventStatisticValueElement.BYTES_FREED_IN_PERM,
			new GcStatisticConverter.MemoryUsageConverter(MAX_PERM_GEN_SIZE),
			45060
	),

	/**
	 * The load averages all use LoadConverter with no explicit flags, so their entry type and
	 * flags come from that converter.
	 */
	SYSTEM_LOAD_1MIN_AVERAGE(
			_t(TextType.XFLD, "System load 1min average"),
			_t(TextType.XTOL, "The system load average before the event measured over the last minute"),
			GcEventStatisticValueElement.SYSTEM_LOAD_1MIN_AVERAGE, GcStatisticConverter.LoadConverter
	),

	SYSTEM_LOAD_5MIN_AVERAGE(
			_t(TextType.XFLD, "System load 5min average"),
			_t(TextType.XTOL, "The system load average before the event measured over the last 5 minutes"),
			GcEventStatisticValueElement.SYSTEM_LOAD_5MIN_AVERAGE, GcStatisticConverter.LoadConverter
	),

	SYSTEM_LOAD_15MIN_AVERAGE(
			_t(TextType.XFLD, "System load 15min average"),
			_t(TextType.XTOL, "The system load average before the event measured over the last 15 minutes"),
			GcEventStatisticValueElement.SYSTEM_LOAD_15MIN_AVERAGE, GcStatisticConverter.LoadConverter
	),

	/**
	 * The three earlier load constants become fixed sub-attributes. An enum constant may only
	 * refer to constants declared above it, so these must stay before this one. hasSubAttributes
	 * is true, and getSubAttributes returns this stored array of three for every event.
	 */
	SYSTEM_LOAD_AVERAGE(
			_t(TextType.XFLD, "System load average"),
			_t(TextType.XTOL, "The system load average before the event (usually measured over the last 1/5/15 minutes)"),
			GcEventStatisticValueElement.SYSTEM_LOAD_AVERAGE, GcStatisticConverter.LoadConverter,
			SYSTEM_LOAD_1MIN_AVERAGE, SYSTEM_LOAD_5MIN_AVERAGE, SYSTEM_LOAD_15MIN_AVERAGE
	),
	
	/**
	 * Formatted with LoadConverter like the load averages but with no sub-attributes.
	 */
	VIRTUAL_CPU_UTILIZATION(
			_t(TextType.XFLD, "Host CPU utilization (virtualized)"),
			_t(TextType.XTOL, "The host CPU utilization before the event (usually measured over the last 1/5/15 minutes)"),
			GcEventStatisticValueElement.VIRTUAL_CPU_UTILIZATION, GcStatisticConverter.LoadConverter
	),

	/**
	 * A separate element from IS_CLEAR_SOFTREFS with the same tooltip. Unlike that one, it passes
	 * explicit 16384 flags.
	 */
	CLEAR_SOFTREFS(_t(TextType.XFLD, "Forced clearing of soft references"), _t(TextType.XTOL, "Indicates whether soft references are cleared"),
			GcEventStatisticValueElement.CLEAR_SOFTREFS, GcStatisticConverter.BooleanTypeConverter, 16384, new Attribute[0]),

	/**
	 * The count of unloaded classes uses NrOfUnloadedClassesConverter with 47108. The later
	 * non-array count reuses the same converter without explicit flags.
	 */
	NR_OF_UNLOADED_CLASSES(
			_t(TextType.XFLD, "Unloaded classes"),
			_t(TextType.XTOL, "The number of classes that were unloaded by this GC event"),
			GcEventStatisticValueElement.NR_OF_UNLOADED_CLASSES, GcStatisticConverter.NrOfUnloadedClassesConverter, 47108, new Attribute[0]),

	/**
	 * Dead space allowed and used in the heap generations are byte amounts with 14336 flags, like
	 * the other plain byte counts.
	 */
	ALLOWED_NON_PERM_DEAD_SPACE(
			_t(TextType.XFLD, "Allowed dead space in heap gens"),
			_t(TextType.XTOL, "The dead space that is allowed during this GC event in the Java heap space"),
			GcEventStatisticValueElement.ALLOWED_NON_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	USED_NON_PERM_DEAD_SPACE(
			_t(TextType.XFLD, "Used dead space in heap gens"),
			_t(TextType.XTOL, "The dead space that is used during this GC event in the Java heap space"),
			GcEventStatisticValueElement.USED_NON_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	/**
	 * The null column name together with two MetaSpaceAwareStrings can only match the
	 * session-aware constructor, since the second argument is not a String. getColumnName then
	 * falls back to the short description.
	 */
	ALLOWED_PERM_DEAD_SPACE(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Allowed dead space in perm gen"),
					_t(TextType.XFLD, "Allowed dead space in meta space")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The dead space that is allowed during this GC event in the permanent generation"),
					_t(TextType.XTOL, "The dead space that is allowed during this GC event in the meta space")
			),
			GcEventStatisticValueElement.ALLOWED_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter, 14336
	),

	USED_PERM_DEAD_SPACE(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Used dead space in perm gen"),
					_t(TextType.XFLD, "Used dead space in meta space")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The dead space that is used during this GC event in the permanent generation"),
					_t(TextType.XTOL, "The dead space that is used during this GC event in the meta space")
			),
			GcEventStatisticValueElement.USED_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter, 14336
	),

	/**
	 * Each mark-and-compact phase has a duration and a CPU time. Durations go through
	 * ElapsedTimeConverter and CPU times through CpuTimeConverter, with flags left to those
	 * converters.
	 */
	PHASE_1_DURATION(_t(TextType.XFLD, "Phase 1 (marking) duration"),
			_t(TextType.XTOL, "The duration of the first phase of the mark-and-compact\n"
						+ "algorithm: marking all live objects"),
			GcEventStatisticValueElement.PHASE_1_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PHASE_1_CPU_TIME(_t(TextType.XFLD, "Phase 1 (marking) CPU time"),
			_t(TextType.XTOL, "The duration of the first phase of the mark-and-compact\n"
						+ "algorithm: marking all live objects"),
			GcEventStatisticValueElement.PHASE_1_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	PHASE_2_DURATION(_t(TextType.XFLD, "Phase 2 (address calculation) duration"),
			_t(TextType.XTOL, "The duration of the second phase of the mark-and-compact\n"
						+ "algorithm: calculating new addresses"),
			GcEventStatisticValueElement.PHASE_2_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PHASE_2_CPU_TIME(_t(TextType.XFLD, "Phase 2 (address calculation) CPU time"),
			_t(TextType.XTOL, "The duration of the second phase of the mark-and-compact\n"
						+ "algorithm: calculating new addresses"),
			GcEventStatisticValueElement.PHASE_2_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	PHASE_3_DURATION(_t(TextType.XFLD, "Phase 3 (updating pointers) duration"),
			_t(TextType.XTOL, "The duration of the third phase of the mark-and-compact\n"
						+ "algorithm: updating pointers"),
			GcEventStatisticValueElement.PHASE_3_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PHASE_3_CPU_TIME(_t(TextType.XFLD, "Phase 3 (updating pointers) CPU time"),
			_t(TextType.XTOL, "The duration of the third phase of the mark-and-compact\n"
						+ "algorithm: updating pointers"),
			GcEventStatisticValueElement.PHASE_3_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	PHASE_4_DURATION(_t(TextType.XFLD, "Phase 4 (moving objects) duration"),
			_t(TextType.XTOL, "The duration of the fourth phase of the mark-and-compact\n"
						+ "algorithm: moving objects"),
			GcEventStatisticValueElement.PHASE_4_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PHASE_4_CPU_TIME(_t(TextType.XFLD, "Phase 4 (moving objects) CPU time"),
			_t(TextType.XTOL, "The duration of the fourth phase of the mark-and-compact\n"
						+ "algorithm: moving objects"),
			GcEventStatisticValueElement.PHASE_4_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

	/**
	 * Thread counts use NrOfThreadsConverter. This constant has no explicit flags, whereas the
	 * parallel GC thread counts further down pass 2048.
	 */
	NR_OF_PARALLEL_COMPACT_THREADS(
			_t(TextType.XFLD, "Parallel compact threads"),
			_t(TextType.XTOL, "The number of threads that were used for the parallel compact step of this GC event"),
			GcEventStatisticValueElement.NR_OF_PARALLEL_COMPACT_THREADS, GcStatisticConverter.NrOfThreadsConverter),

	/**
	 * PrototypeConverter is given the entry prototype and its flags directly, so this attribute
	 * keeps -1 and getColumnFlags obtains the flags from that converter. The tooltip joins two
	 * translated texts with a blank line.
	 */
	SUCCESSFUL_STEALS(
			_t(TextType.XFLD, "Successful steal operations"),
			_t(TextType.XTOL, "The number of successful steal operations performed by any of the parallel garbage\n"
					+ "collection threads.") + "\n\n"
					+ _t(TextType.XTOL, "The work items of a parallel garbage collection are stored in work queues per thread.\n"
					+ "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
					+ "the queue of another thread. This may succeed or fail depending on the filling level\n"
					+ "of the other queue."),
			GcEventStatisticValueElement.SUCCESSFUL_STEALS, new GcStatisticConverter.PrototypeConverter(NrOfSuccessfulStealOperations.PROTOTYPE, 47108)),

	FAILED_STEALS(
			_t(TextType.XFLD, "Failed steal operations"),
			_t(TextType.XTOL, "The number of failed steal operations performed by any of the parallel garbage\n"
					+ "collection threads.") + "\n\n"
					+ _t(TextType.XTOL, "The work items of a parallel garbage collection are stored in work queues per thread.\n"
					+ "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
					+ "the queue of another thread. This may succeed or fail depending on the filling level\n"
					+ "of the other queue."),
			GcEventStatisticValueElement.FAILED_STEALS, new GcStatisticConverter.PrototypeConverter(NrOfFailedStealOperations.PROTOTYPE, 47108)),

	/**
	 * Unlike its two neighbours, the whole tooltip here is a single translated text, but the same
	 * prototype-based converter form is used.
	 */
	FAILED_STEALS_WITH_YIELD(
			_t(TextType.XFLD, "Failed steals and yields"),
			_t(TextType.XTOL, "The number of failed steal operations performed by any of the parallel garbage\n"
					+ "collection threads that led to a yield.\n\n"
					+ "The work items of a parallel garbage collection are stored in work queues per thread.\n"
					+ "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
					+ "the queue of another thread. This may succeed or fail depending on the filling level\n"
					+ "of the other queue. If a steal operation failed it may cause the thread to yield."),
			GcEventStatisticValueElement.FAILED_STEALS_WITH_YIELD, new GcStatisticConverter.PrototypeConverter(NrOfYieldingStealOperations.PROTOTYPE, 47108)),

	/**
	 * A boolean with explicit 16384 flags, the same value used for the forced soft reference
	 * clearing flag.
	 */
	IS_PROMOTION_FAILED(
			_t(TextType.XFLD, "Promotion failed"),
			_t(TextType.XTOL, "Did the promotion fail?"),
			GcEventStatisticValueElement.IS_PROMOTION_FAILED, GcStatisticConverter.BooleanTypeConverter, 16384, new Attribute[0]),

	/**
	 * Shares its short description with YOUNG_PLABSIZE but reads a different element. Both use the
	 * byte converter with 14336 flags.
	 */
	PLABSIZE(
			_t(TextType.XFLD, "Size of to-space PLAB (per thread)"),
			_t(TextType.XTOL, "The size of the per thread promotion local allocation buffer (PLAB) in bytes.\n"
					+ "To achieve fast allocation even with several parallel threads, thread local\n"
					+ "allocation buffers are used. Each thread can then allocate in its own region\n"
					+ "without any additional locking."),
			GcEventStatisticValueElement.PLABSIZE, GcStatisticConverter.NrOfBytesConverter, 14336, new Attribute[0]),

	/**
	 * The value is a long array holding one amount per age. The anonymous SubAttributesGetter
	 * makes the sub-attributes depend on the event, because the array length can differ between
	 * events. This three-text form with a getter selects the constructor that leaves the flags at
	 * -1.
	 */
	AGE_SIZES(
			_t(TextType.XCOL, "Sizes by age"),
			_t(TextType.XFLD, "Object sizes by age"),
			_t(TextType.XTOL, "The overall sizes of (alive) objects with the given age before the GC"),
			GcEventStatisticValueElement.AGE_SIZES, new GcStatisticConverter.EventConverterBase(NrOfBytesByAge.class) {
				// This is the per-event path. It locates the event by index and lets the element
				// extract the long array from it.
				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic,
						int eventId) {
					// The assertion, active only with assertions enabled, requires a long-array
					// element because getArrayValue is used below.
					assert element.getType() == GcEventStatisticValueElement.TYPE_LONG_ARRAY;
					GcEventBase event = gcStatistic.getEvents()[eventId];
					// The array is handed to NrOfBytesByAge as returned by the element, with no
					// length check. An empty array gives an entry without ages.
					return new NrOfBytesByAge(element.getArrayValue(event));
		}

				// This is the aggregated path. The total is ignored because each age slot is
				// wrapped as it stands.
				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value,
						GcEventStatisticValue total) {
					assert element.getType() == GcEventStatisticValueElement.TYPE_LONG_ARRAY;
					// The aggregated value stores the array as an Object and it is cast back to
					// long[], mirroring the string case of CAUSING_OBJECT_TYPE.
					return new NrOfBytesByAge((long[])value.getElementValue(element));
				}
			}, new SubAttributesGetter() {
				// This is called for a concrete event each time sub-attributes are needed. It
				// reads the distribution through this constant's own getValue, which runs only
				// after class initialization, so referring to AGE_SIZES here is allowed.
				@Override
				public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(
						ObjectPair<GcStatistic, Integer> event) {
					// The cast relies on NrOfBytesByAge being an AmountByAge, since the per-event
					// converter above is what produces this entry.
					AmountByAge bytesByAge = (AmountByAge)AGE_SIZES.getValue(event);
					// One sub-attribute is made per slot of the distribution. For an event with an
					// empty array this gives zero, so an empty array is returned even though
					// hasSubAttributes still reports true because a getter exists.
					int distributionSize = bytesByAge.getDistribution().length;

					@SuppressWarnings("unchecked")
					Attribute<ObjectPair<GcStatistic, Integer>>[] ret = new Attribute[distributionSize];
					for (int i = 0; i < distributionSize; i++) {
						// Slot i is labelled as age i+1. For example, slot 0 shows "Size of
						// objects of age 1". Passing false makes the sub-attribute report byte
						// amounts.
						ret[i] = createAgeDistrSubAttr(AGE_SIZES, false, i, _t(TextType.XFLD, "Size of objects of age {0}", Integer.valueOf(i+1)));
					}

					return ret;
				}

			}),

	/**
	 * This counts objects per age instead of summing their sizes. Otherwise it mirrors AGE_SIZES,
	 * with NrOfObjectsByAge as the entry type.
	 */
	AGE_COUNTS(
			_t(TextType.XCOL, "Objects by age"),
			_t(TextType.XFLD, "Number of objects by age"),
			_t(TextType.XTOL, "The number of (alive) objects with the given age before the GC"),
			GcEventStatisticValueElement.AGE_COUNTS, new GcStatisticConverter.EventConverterBase(NrOfObjectsByAge.class) {
				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
					assert element.getType() == GcEventStatisticValueElement.TYPE_LONG_ARRAY;
					GcEventBase event = gcStatistic.getEvents()[eventId];
					// This builds the object-count entry from the event's long array, exactly as
					// the size variant does for bytes.
					return new NrOfObjectsByAge(element.getArrayValue(event));
				}

				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value,
						GcEventStatisticValue total) {
					assert element.getType() == GcEventStatisticValueElement.TYPE_LONG_ARRAY;
					// As with the sizes, the aggregated value must hold a long[] for this element
					// or the cast fails.
					return new NrOfObjectsByAge((long[])value.getElementValue(element));
				}
			}, new SubAttributesGetter() {
			@Override
			public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(
					ObjectPair<GcStatistic, Integer> event) {
				// This reads this constant's own value for the event to learn how many age slots
				// exist. The AGE_SIZES getter does the same.
				AmountByAge numberByAge = (AmountByAge)AGE_COUNTS.getValue(event);
				int distributionSize = numberByAge.getDistribution().length;
				
				@SuppressWarnings("unchecked")
				Attribute<ObjectPair<GcStatistic, Integer>>[] ret = new Attribute[distributionSize];
				for (int i = 0; i < distributionSize; i++) {
					// Passing true makes each sub-attribute produce NrOfObjects entries, and the
					// label again shifts the slot index by one.
					ret[i] = createAgeDistrSubAttr(AGE_COUNTS, true, i, _t(TextType.XFLD, "Number of objects of age {0}", Integer.valueOf(i+1)));
				}
				
				return ret;
			}
		}),

	/**
	 * This thread count passes 2048 as explicit flags, which NR_OF_GC_THREADS below also uses.
	 */
	NR_OF_PARALLEL_GC_THREADS(
			_t(TextType.XFLD, "Parallel threads"),
			_t(TextType.XTOL, "The number of threads that were used for the parallel new GC"),
			GcEventStatisticValueElement.NR_OF_PARALLEL_GC_THREADS, GcStatisticConverter.NrOfThreadsConverter, 2048, new Attribute[0]),

	/**
	 * Overflow refill counts use PrototypeConverter with their own prototypes and 47108 flags. The
	 * attribute itself keeps -1.
	 */
	SUCCESSFUL_OVERFLOW_REFILLS(
			_t(TextType.XFLD, "Successful overflow refills"),
			_t(TextType.XTOL, "The number of successful steal operations targeting the global overflow list\n"
					+ "performed by any of the parallel garbage collection threads.") + "\n\n"
					+ _t(TextType.XTOL, "The work items of a parallel garbage collection are stored in work queues per\n"
					+ "thread. If the work queue of a thread becomes full, all remaining work will\n"
					+ "be pushed onto a global overflow queue. Worker threads may refill their work\n"
					+ "queues from the global overflow queue. This will fail when the overflow queue\n"
					+ "is empty."),
			GcEventStatisticValueElement.SUCCESSFUL_OVERFLOW_REFILLS, new GcStatisticConverter.PrototypeConverter(NrOfSuccessfulOverflowRefills.PROTOTYPE, 47108)),
			
	/**
	 * The number of refilled objects is a plain object count. With no int argument, the flags come
	 * from NrOfObjectsConverter.
	 */
	SUCCESSFUL_OVERFLOW_REFILL_OBJECTS(
			_t(TextType.XFLD, "Number of objects from overflow refills"),
			_t(TextType.XTOL, "The number of objects successfully refilled from the global overflow list\n"
					+ "performed by any of the parallel garbage collection threads.\n\n"
					+ "The work items of a parallel garbage collection are stored in work queues per\n"
					+ "thread. If the work queue of a thread becomes full, all remaining work will\n"
					+ "be pushed onto a global overflow queue. Worker threads may refill their work\n"
					+ "queues from the global overflow queue. To reduce the contention of the\n"
					+ "overflow queue, several objects may be \"stolen\" at once from the overflow queue."),
			GcEventStatisticValueElement.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, GcStatisticConverter.NrOfObjectsConverter),

	FAILED_OVERFLOW_REFILLS(
			_t(TextType.XFLD, "Failed overflow refills"),
			_t(TextType.XTOL, "The number of failed steal operations targeting the global overflow list\n"
					+ "performed by any of the parallel garbage collection threads.") + "\n\n"
					+ _t(TextType.XTOL, "The work items of a parallel garbage collection are stored in work queues per\n"
					+ "thread. If the work queue of a thread becomes full, all remaining work will\n"
					+ "be pushed onto a global overflow queue. Worker threads may refill their work\n"
					+ "queues from the global overflow queue. This will fail when the overflow queue\n"
					+ "is empty."),
			GcEventStatisticValueElement.FAILED_OVERFLOW_REFILLS, new GcStatisticConverter.PrototypeConverter(NrOfFailedOverflowRefills.PROTOTYPE, 47108)),

	/**
	 * The cleaned card count is another prototype-based count with 47108 flags.
	 */
	NR_OF_CARDS_CLEANED(
			_t(TextType.XFLD, "Cleaned cards"),
			_t(TextType.XTOL, "The number of cleaned cards"),
			GcEventStatisticValueElement.NR_OF_CARDS_CLEANED, new GcStatisticConverter.PrototypeConverter(NrOfCleanedCards.PROTOTYPE, 47108)),

	IS_REMARKING_PARALLEL(
			_t(TextType.XFLD, "Remarking was parallel"),
			_t(TextType.XTOL, "Indicates whether the remarking used more than one thread."),
			GcEventStatisticValueElement.IS_REMARKING_PARALLEL, GcStatisticConverter.BooleanTypeConverter),
			
	/**
	 * Several thread count constants share the short description "Parallel threads". Only
	 * NR_OF_PARALLEL_GC_THREADS and NR_OF_GC_THREADS give explicit flags.
	 */
	NR_OF_THREADS(
			_t(TextType.XFLD, "Parallel threads"),
			_t(TextType.XTOL, "The number of parallel threads that were used"),
			GcEventStatisticValueElement.NR_OF_THREADS, GcStatisticConverter.NrOfThreadsConverter),
			
	IS_REFERENCE_PROCESSING_PARALLEL(
			_t(TextType.XFLD, "Reference processing was parallel"),
			_t(TextType.XTOL, "Indicates whether the processing of Reference objects (e.g. SoftReference objects) used more than one thread"),
			GcEventStatisticValueElement.IS_REFERENCE_PROCESSING_PARALLEL, GcStatisticConverter.BooleanTypeConverter),

	/**
	 * The unloaded non-array class count reuses NrOfUnloadedClassesConverter without the explicit
	 * 47108 that NR_OF_UNLOADED_CLASSES passes.
	 */
	NR_OF_NON_ARRAY_CLASSES_UNLOADED(
			_t(TextType.XFLD, "Non-array classes unloaded"),
			_t(TextType.XTOL, "The number of unloaded non-array classes"),
			GcEventStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_UNLOADED, GcStatisticConverter.NrOfUnloadedClassesConverter),
			
	/**
	 * Array classes use a dedicated converter, so their entry type can differ from the non-array
	 * count.
	 */
	NR_OF_ARRAY_CLASSES_UNLOADED(
			_t(TextType.XFLD, "Array classes unloaded"),
			_t(TextType.XTOL, "The number of unloaded array classes"),
			GcEventStatisticValueElement.NR_OF_ARRAY_CLASSES_UNLOADED, GcStatisticConverter.NrOfUnloadedArrayClassesConverter),
			
	/**
	 * Remarking, class and symbol unloading, and reference handling and enqueueing each come as a
	 * duration and CPU time pair with converter-supplied flags.
	 */
	REMARKING_DURATION(
			_t(TextType.XFLD, "Remarking duration"),
			_t(TextType.XTOL, "The duration of the remarking phase"),
			GcEventStatisticValueElement.REMARKING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
			
	REMARKING_CPU_TIME(
			_t(TextType.XFLD, "Remarking CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by the remarking phase"),
			GcEventStatisticValueElement.REMARKING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
			
	CLASS_UNLOADING_DURATION(
			_t(TextType.XFLD, "Class unloading duration"),
			_t(TextType.XTOL, "The duration of the class unloading"),
			GcEventStatisticValueElement.CLASS_UNLOADING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
			
	CLASS_UNLOADING_CPU_TIME(
			_t(TextType.XFLD, "Class unloading CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by the class unloading"),
			GcEventStatisticValueElement.CLASS_UNLOADING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
			
	SYMBOL_UNLOADING_DURATION(
			_t(TextType.XFLD, "Symbol unloading duration"),
			_t(TextType.XTOL, "The duration of the symbol unloading"),
			GcEventStatisticValueElement.SYMBOL_UNLOADING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
			
	SYMBOL_UNLOADING_CPU_TIME(
			_t(TextType.XFLD, "Symbol unloading CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by the symbol unloading"),
			GcEventStatisticValueElement.SYMBOL_UNLOADING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
			
	REFERENCE_HANDLING_DURATION(
			_t(TextType.XFLD, "Reference processing duration"),
			_t(TextType.XTOL, "The duration of handling Reference objects"),
			GcEventStatisticValueElement.REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
			
	REFERENCE_HANDLING_CPU_TIME(
			_t(TextType.XFLD, "Reference processing CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by handling Reference objects"),
			GcEventStatisticValueElement.REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
			
	REFERENCE_ENQUEUEING_DURATION(
			_t(TextType.XFLD, "Reference enqueueing duration"),
			_t(TextType.XTOL, "The duration of enqueueing Reference objects"),
			GcEventStatisticValueElement.REFERENCE_ENQUEUEING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
			
	REFERENCE_ENQUEUEING_CPU_TIME(
			_t(TextType.XFLD, "Reference enqueueing CPU time"),
			_t(TextType.XTOL, "The CPU time consumed by enqueueing Reference objects"),
			GcEventStatisticValueElement.REFERENCE_ENQUEUEING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
			
	/**
	 * The committed old generation size uses the one-argument MemoryUsageConverter bounded by the
	 * old maximum.
	 */
	COMMITTED_BYTES_IN_OLD(
			_t(TextType.XFLD, "Committed in 'old generation'"),
			_t(TextType.XTOL, "The number of bytes that were committed in the old generation"),
			GcEventStatisticValueElement.COMMITTED_BYTES_IN_OLD, new GcStatisticConverter.MemoryUsageConverter(MAX_OLD_GEN_SIZE),
			12288, new Attribute[0]),
			

	/**
	 * The committed perm or meta size takes a null column name with session-aware texts, so it
	 * uses the unwrapped constructor and falls back to the short description as header.
	 */
	PERM_COMMITTED(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Committed in 'perm generation'"),
					_t(TextType.XFLD, "Committed in 'meta space'")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The the number of committed bytes in the permanent generation."),
					_t(TextType.XTOL, "The the number of committed bytes in the meta space.")
			),
			GcEventStatisticValueElement.PERM_COMMITTED, new GcStatisticConverter.MemoryUsageConverter(MAX_PERM_GEN_SIZE),
			12288
		),
			
	/**
	 * Class counts for non-array and array classes share NrOfClassesConverter and 12288 flags.
	 */
	NR_OF_NON_ARRAY_CLASSES(
			_t(TextType.XFLD, "Non-array classes"),
			_t(TextType.XTOL, "The number of non-array classes during this GC event"),
			GcEventStatisticValueElement.NR_OF_NON_ARRAY_CLASSES, GcStatisticConverter.NrOfClassesConverter,
			12288, new Attribute[0]),
			
	NR_OF_ARRAY_CLASSES(
			_t(TextType.XFLD, "Array classes"),
			_t(TextType.XTOL, "The number of array classes during this GC event"),
			GcEventStatisticValueElement.NR_OF_ARRAY_CLASSES, GcStatisticConverter.NrOfClassesConverter,
			12288, new Attribute[0]),
			
	/**
	 * Booleans about concurrency and parallelism leave their flags to BooleanTypeConverter.
	 */
	IS_MARKING_CONCURRENT(
			_t(TextType.XFLD, "Marking was concurrent"),
			_t(TextType.XTOL, "Indicates whether the marking phase was concurrent"),
			GcEventStatisticValueElement.IS_MARKING_CONCURRENT, GcStatisticConverter.BooleanTypeConverter),
			
	IS_PARALLEL(
			_t(TextType.XFLD, "Is parallel"),
			_t(TextType.XTOL, "Indicates whether the event used more than one thread."),
			GcEventStatisticValueElement.IS_PARALLEL, GcStatisticConverter.BooleanTypeConverter),
			
	NR_OF_GC_THREADS(
			_t(TextType.XFLD, "Parallel threads"),
			_t(TextType.XTOL, "The number of parallel threads that were used for the event"),
			GcEventStatisticValueElement.NR_OF_GC_THREADS, GcStatisticConverter.NrOfThreadsConverter, 2048, new Attribute[0]),
			
	IS_SWEEPING_CONCURRENT(
			_t(TextType.XFLD, "Sweeping was concurrent"),
			_t(TextType.XTOL, "Indicates whether the sweeping phase was concurrent"),
			GcEventStatisticValueElement.IS_SWEEPING_CONCURRENT, GcStatisticConverter.BooleanTypeConverter),
			
	/**
	 * No explicit flags here, while the following allocated-in-old count passes 14336 even though
	 * both use the byte converter.
	 */
	BYTES_PROMOTED_TO_OLD(
			_t(TextType.XFLD, "Concurrently promoted to old gen"),
			_t(TextType.XTOL, "The number of bytes concurrently promoted to old generation"),
			GcEventStatisticValueElement.BYTES_PROMOTED_TO_OLD, GcStatisticConverter.NrOfBytesConverter),
	BYTES_ALLOCATED_IN_OLD(
			_t(TextType.XFLD, "Concurrently allocated in old gen"),
			_t(TextType.XTOL, "The number of bytes concurrently allocated in old generation"),
			GcEventStatisticValueElement.BYTES_ALLOCATED_IN_OLD, GcStatisticConverter.NrOfBytesConverter,
			14336, new Attribute[0]),

	/**
	 * The perm or meta counterpart of the allocated-in-old count. It is built through the
	 * session-aware constructor with the same 14336 flags.
	 */
	BYTES_ALLOCATED_IN_PERM(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Concurrently allocated in perm gen"),
					_t(TextType.XFLD, "Concurrently allocated in meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes concurrently allocated in perm generation"),
					_t(TextType.XTOL, "The number of bytes concurrently allocated in meta space")
			),
			GcEventStatisticValueElement.BYTES_ALLOCATED_IN_PERM,
			GcStatisticConverter.NrOfBytesConverter,
			14336
	),
	/**
	 * Block counts use PrototypeConverter with 47104. The byte size below uses the byte converter
	 * without explicit flags.
	 */
	NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD(
			_t(TextType.XFLD, "Non-coalescable blocks in old gen"),
			_t(TextType.XTOL, "The number of free blocks in the old generation that cannot be coalesced.") + "\n\n"
					+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
							+ "intermediate garbage collection results. These blocks may become reusable\n"
							+ "at a later point in time but currently prevent coalescing of free blocks."),
			GcEventStatisticValueElement.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, new GcStatisticConverter.PrototypeConverter(NrOfNonCoalescableBlocks.PROTOTYPE, 47104)),

	SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD(
			_t(TextType.XFLD, "Non-coalescable bytes in old gen"),
			_t(TextType.XTOL, "The number of bytes occupied by free blocks in the old generation that cannot be coalesced.") + "\n\n"
					+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
							+ "intermediate garbage collection results. These blocks may become reusable\n"
							+ "at a later point in time but currently prevent coalescing of free blocks."),
			GcEventStatisticValueElement.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD, GcStatisticConverter.NrOfBytesConverter),

	/**
	 * Each MetaSpaceAwareString here carries a two-part tooltip for each wording. The trailing -1
	 * leaves the flags to the PrototypeConverter, which was itself given 47104.
	 */
	NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Non-coalescable blocks in perm gen"),
					_t(TextType.XFLD, "Non-coalescable blocks in meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of free blocks in the perm generation that cannot be coalesced.") + "\n\n"
							+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
									+ "intermediate garbage collection results. These blocks may become reusable\n"
									+ "at a later point in time but currently prevent coalescing of free blocks."),
					_t(TextType.XTOL, "The number of free blocks in the meta space that cannot be coalesced.") + "\n\n"
									+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
											+ "intermediate garbage collection results. These blocks may become reusable\n"
											+ "at a later point in time but currently prevent coalescing of free blocks."
					)
			),

			GcEventStatisticValueElement.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, new GcStatisticConverter.PrototypeConverter(NrOfNonCoalescableBlocks.PROTOTYPE, 47104), -1
		),

	/**
	 * The perm or meta byte size of non-coalescable blocks passes 47104 explicitly to the
	 * attribute, whereas the old generation byte size leaves it to the converter.
	 */
	SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM(
			null,
			new MetaSpaceAwareString(
					_t(TextType.XFLD, "Non-coalescable bytes in perm gen"),
					_t(TextType.XFLD, "Non-coalescable bytes in meta")
			),
			new MetaSpaceAwareString(
					_t(TextType.XTOL, "The number of bytes occupied by free blocks in the perm generation that cannot be coalesced.") + "\n\n"
							+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
									+ "intermediate garbage collection results. These blocks may become reusable\n"
									+ "at a later point in time but currently prevent coalescing of free blocks."),
					_t(TextType.XTOL, "The number of bytes occupied by free blocks in the meta space that cannot be coalesced.") + "\n\n"
							+ _t(TextType.XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
									+ "intermediate garbage collection results. These blocks may become reusable\n"
									+ "at a later point in time but currently prevent coalescing of free blocks."
					)
			),
			GcEventStatisticValueElement.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM,
			GcStatisticConverter.NrOfBytesConverter,
			47104
	),

	/**
	 * A byte count with converter-supplied flags.
	 */
	CLEARED_BITMAP_BYTES(
			_t(TextType.XFLD, "Bytes cleared in marking bitmap"),
			_t(TextType.XTOL, "The number of bytes cleared in the marking bitmap."),
			GcEventStatisticValueElement.CLEARED_BITMAP_BYTES, GcStatisticConverter.NrOfBytesConverter),

	/**
	 * The yield count of bitmap clearing uses a prototype converter with 47108.
	 */
	YIELD_COUNT(
			_t(TextType.XFLD, "Number of yields"),
			_t(TextType.XTOL, "The number of times the concurrent bitmap clearing yielded to allow mutator activity."),
			GcEventStatisticValueElement.YIELD_COUNT, new GcStatisticConverter.PrototypeConverter(NrOfYields.PROTOTYPE, 47108)),

	/**
	 * Java heap usage values take MAX_NON_PERM_GEN_SIZE as their maximum. Only
	 * BYTES_IN_NON_PERM_AFTER is also given a committed element.
	 */
	BYTES_IN_NON_PERM_BEFORE(
			_t(TextType.XFLD, "Used in Java heap before event"),
			_t(TextType.XTOL, "The number of bytes that were used in the Java heap before the event."),
			GcEventStatisticValueElement.BYTES_IN_NON_PERM_BEFORE, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE),
			12288, new Attribute[0]),

	LIVE_BYTES_IN_NON_PERM(
			_t(TextType.XFLD, "Live in Java heap before event"),
			_t(TextType.XTOL, "The number of bytes that were alive in the Java heap."),
			GcEventStatisticValueElement.LIVE_BYTES_IN_NON_PERM, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE),
			12288, new Attribute[0]),

	GARBAGE_IN_NON_PERM(
			_t(TextType.XFLD, "Garbage in Java heap before event"),
			_t(TextType.XTOL, "The number of used bytes in the Java heap that were not alive."),
			GcEventStatisticValueElement.GARBAGE_IN_NON_PERM, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE),
			12288, new Attribute[0]),

	/**
	 * The count of regions holding only garbage uses a prototype converter. The byte size that
	 * follows passes the same 47108 flags to the attribute instead.
	 */
	GARBAGE_REGION_COUNT(
			_t(TextType.XFLD, "Garbage only heap regions"),
			_t(TextType.XTOL, "The number of heap regions that were found to contain only garbage."),
			GcEventStatisticValueElement.GARBAGE_REGION_COUNT, new GcStatisticConverter.PrototypeConverter(NrOfGarbageOnlyHeapRegions.PROTOTYPE, 47108)),

	BYTES_IN_GARBAGE_REGIONS(
			_t(TextType.XFLD, "Bytes in garbage only heap regions"),
			_t(TextType.XTOL, "The number of bytes in heap regions that were found to contain only garbage."),
			GcEventStatisticValueElement.BYTES_IN_GARBAGE_REGIONS, GcStatisticConverter.NrOfBytesConverter, 47108, new Attribute[0]),

	/**
	 * NrOfHeapRegions.PROTOTYPE is shared with the scanned root region count at the end of the
	 * enum, though with different flags.
	 */
	REGIONS_TO_BE_CLEANED_COUNT(
			_t(TextType.XFLD, "Heap regions to be cleaned"),
			_t(TextType.XTOL, "The the number of heap regions to be cleaned up."),
			GcEventStatisticValueElement.REGIONS_TO_BE_CLEANED_COUNT, new GcStatisticConverter.PrototypeConverter(NrOfHeapRegions.PROTOTYPE, 47108)),

	/**
	 * Freed Java heap bytes are bounded by the non-perm maximum and use 45060 flags, like the
	 * other freed amounts.
	 */
	BYTES_FREED_IN_NON_PERM(
			_t(TextType.XFLD, "Freed in Java heap by this GC"),
			_t(TextType.XTOL, "The number of bytes freed in the Java heap during concurrent cleanup."),
			GcEventStatisticValueElement.BYTES_FREED_IN_NON_PERM, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE),
			45060, new Attribute[0]),

	/**
	 * Iteration and buffer counts are the only prototype-based constants given 14340.
	 */
	NR_OF_ITERATIONS(
			_t(TextType.XFLD, "Heap iterations"),
			_t(TextType.XTOL, "The the number of iterations done in the counting phase."),
			GcEventStatisticValueElement.NR_OF_ITERATIONS, new GcStatisticConverter.PrototypeConverter(NrOfIterations.PROTOTYPE, 14340)),

	HAS_MARKING_STACK_OVERFLOW_OCCURRED(
			_t(TextType.XFLD, "Marking stack overflow occurred"),
			_t(TextType.XTOL, "Indicates whether a marking stack overflow has occurred."),
			GcEventStatisticValueElement.HAS_MARKING_STACK_OVERFLOW_OCCURRED, GcStatisticConverter.BooleanTypeConverter),

	NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING(
			_t(TextType.XFLD, "Bytes Scanned"),
			_t(TextType.XTOL, "The number of bytes scanned during the final marking phase."),
			GcEventStatisticValueElement.NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING, GcStatisticConverter.NrOfBytesConverter),

	NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING(
			_t(TextType.XFLD, "Object References Reached"),
			_t(TextType.XTOL, "The number of object references encountered during the final marking phase."),
			GcEventStatisticValueElement.NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING, GcStatisticConverter.NrOfObjectsConverter),

	IS_PART_OF_PARTIAL_GC(
			_t(TextType.XFLD, "Part of partial GC"),
			_t(TextType.XTOL, "Indicates whether the initial marking was done as part of a partial garbage collection or stand-alone."),
			GcEventStatisticValueElement.IS_PART_OF_PARTIAL_GC, GcStatisticConverter.BooleanTypeConverter),

	/**
	 * This pairs the non-perm maximum with the committed heap size after the event, so its
	 * converter gets both bounds.
	 */
	BYTES_IN_NON_PERM_AFTER(
			_t(TextType.XFLD, "Used in Java heap after event"),
			_t(TextType.XTOL, "The number of bytes that were used in the Java heap after the event."),
			GcEventStatisticValueElement.BYTES_IN_NON_PERM_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE, COMMITTED_BYTES_IN_NON_PERM_AFTER_GC),
			12288, new Attribute[0]),

	/**
	 * The committed size itself is shown with only the maximum passed to its converter.
	 */
	COMMITTED_BYTES_IN_NON_PERM_AFTER(
			_t(TextType.XFLD, "Committed in Java heap after event"),
			_t(TextType.XTOL, "The number of committed bytes in the Java heap after the event."),
			GcEventStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER, new GcStatisticConverter.MemoryUsageConverter(MAX_NON_PERM_GEN_SIZE),
			12288, new Attribute[0]),

	HAS_INITIAL_MARKING(
			_t(TextType.XFLD, "Includes initial marking"),
			_t(TextType.XTOL, "Indicates whether an initial marking was done as part of this incremental garbage collection."),
			GcEventStatisticValueElement.HAS_INITIAL_MARKING, GcStatisticConverter.BooleanTypeConverter),

	/**
	 * The young and old PLAB sizes are separate elements from PLABSIZE. All three are formatted by
	 * the byte converter with 14336 flags.
	 */
	YOUNG_PLABSIZE(
			_t(TextType.XFLD, "Size of to-space PLAB (per thread)"),
			_t(TextType.XTOL, "The size in bytes of the per thread promotion local allocation buffer (PLAB)\n"
					+ "for young objects.\n"
					+ "To achieve fast allocation even with several parallel threads, thread local\n"
					+ "allocation buffers are used. Each thread can then allocate in its own region\n"
					+ "without any additional locking."),
			GcEventStatisticValueElement.YOUNG_PLABSIZE, GcStatisticConverter.NrOfBytesConverter,
			14336, new Attribute[0]),

	OLD_PLABSIZE(
			_t(TextType.XFLD, "Size of 'old' space PLAB (per thread)"),
			_t(TextType.XTOL, "The size in bytes of the per thread promotion local allocation buffer (PLAB)\n"
					+ "for old objects.\n"
					+ "To achieve fast allocation even with several parallel threads, thread local\n"
					+ "allocation buffers are used. Each thread can then allocate in its own region\n"
					+ "without any additional locking."),
			GcEventStatisticValueElement.OLD_PLABSIZE, GcStatisticConverter.NrOfBytesConverter,
			14336, new Attribute[0]),

	/**
	 * The G1-style phase durations below all use ElapsedTimeConverter and converter-supplied
	 * flags.
	 */
	CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION(
			_t(TextType.XFLD, "Root Scan Wait duration"),
			_t(TextType.XTOL, "The duration spent waiting for the root scanning phase of the concurrent\nmarking to finish."),
			GcEventStatisticValueElement.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, GcStatisticConverter.ElapsedTimeConverter),

	PARALLEL_ROOT_SCANNING_DURATION(
			_t(TextType.XFLD, "Root Scanning"),
			_t(TextType.XTOL, "The duration of the parallel root scanning."),
			GcEventStatisticValueElement.PARALLEL_ROOT_SCANNING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION(
			_t(TextType.XFLD, "SATB Filtering"),
			_t(TextType.XTOL, "The duration of the parallel snapshot-at-the-beginning filtering."),
			GcEventStatisticValueElement.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	PARALLEL_REMEMBERED_SET_UPDATING_DURATION(
			_t(TextType.XFLD, "Remembered Set Updating"),
			_t(TextType.XTOL, "The duration of the parallel updating of the remembered set."),
			GcEventStatisticValueElement.PARALLEL_REMEMBERED_SET_UPDATING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	/**
	 * The buffer count is the one count among these phase values and uses a prototype converter
	 * with 14340.
	 */
	BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING(
			_t(TextType.XFLD, "Remembered Set Update Buffers"),
			_t(TextType.XTOL, "The number of buffers processed parallelly during the remembered set update."),
			GcEventStatisticValueElement.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING, new GcStatisticConverter.PrototypeConverter(NrOfBuffers.PROTOTYPE, 14340)),
	PARALLEL_REMEMBERED_SET_SCANNING_DURATION(
			_t(TextType.XFLD, "Remembered Set Scanning"),
			_t(TextType.XTOL, "The duration of the parallel scanning of the remembered set."),
			GcEventStatisticValueElement.PARALLEL_REMEMBERED_SET_SCANNING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	PARALLEL_OBJECT_COPYING_DURATION(
			_t(TextType.XFLD, "Object Copying"),
			_t(TextType.XTOL, "The duration of the parallel copying of objects."),
			GcEventStatisticValueElement.PARALLEL_OBJECT_COPYING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	CARD_TABLE_CLEARING_DURATION(
			_t(TextType.XFLD, "Card Table Clearing"),
			_t(TextType.XTOL, "The duration of clearing the card table."),
			GcEventStatisticValueElement.CARD_TABLE_CLEARING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	COLLECTION_SET_CHOOSING_DURATION(
			_t(TextType.XFLD, "Collection Set Choosing"),
			_t(TextType.XTOL, "The duration of choosing the collection set."),
			GcEventStatisticValueElement.COLLECTION_SET_CHOOSING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	COLLECTION_SET_FREEING_DURATION(
			_t(TextType.XFLD, "Collection Set Freeing"),
			_t(TextType.XTOL, "The duration of freeing the collection set."),
			GcEventStatisticValueElement.COLLECTION_SET_FREEING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
	/**
	 * YoungMixedConverter interprets this element's value as the kind of regions collected,
	 * instead of showing a plain boolean.
	 */
	HAS_ONLY_YOUNG_REGIONS(
			_t(TextType.XFLD, "Collected Regions"),
			_t(TextType.XTOL, "Indicates the type of heap regions that were collected as part of this incremental garbage collection."),
			GcEventStatisticValueElement.HAS_ONLY_YOUNG_REGIONS, GcStatisticConverter.YoungMixedConverter),
	/**
	 * The region count uses the same prototype as REGIONS_TO_BE_CLEANED_COUNT, but with 14336 as
	 * its flags.
	 */
	SCANNED_ROOT_REGION_COUNT(
			_t(TextType.XFLD, "Scanned root regions"),
			_t(TextType.XTOL, "The number of root regions that were scanned during this phase."),
			GcEventStatisticValueElement.SCANNED_ROOT_REGION_COUNT, new GcStatisticConverter.PrototypeConverter(NrOfHeapRegions.PROTOTYPE, 14336)),
	
	/**
	 * This lone semicolon ends the constant list, so every constant above may end with a comma and
	 * new constants can be appended before it.
	 */
	;

	/**
	 * This holds one slot per GcEventStatisticValueElement, indexed by ordinal. It is filled in
	 * the static block because enum constructors may not refer to non-constant static fields.
	 */
	private static final GcEventAttribute[] attribute4Element;
	
	/**
	 * The entry type comes entirely from the converter, so two constants sharing a converter
	 * report the same type.
	 */
	public Class<? extends ProviderEntry> getType() {
		return converter.getType();
	}
	
	/**
	 * getBaseAxis maps the converter's entry type to its base axis class. The unchecked cast
	 * assumes that class is again a ProviderEntry type.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends ProviderEntry> getBaseType() {
		return (Class<? extends ProviderEntry>) TypedTimeSeriesProvider.getBaseAxis(converter.getType());
	}
	
	/**
	 * -1 marks "no explicit flags". For example, FULL_GCS_SINCE_CONC_GC returns its stored 14336,
	 * while SUCCESSFUL_STEALS, built without an int, returns whatever its PrototypeConverter
	 * reports.
	 */
	public int getColumnFlags() {
		if (columnFlags == -1) {
			return converter.getColumnFlags();
		} else {
			return columnFlags;
		}
	}
	
	/**
	 * The pair's first part is the whole statistic and its second part is the event index. The
	 * Integer is unboxed for the converter, so a null index throws NullPointerException.
	 */
	public ProviderEntry getValue(ObjectPair<GcStatistic, Integer> event) {
		return converter.getValue(element, event.getFirst(), event.getSecond());
	}
	
	/**
	 * This is the aggregated path used by getEntry. The converter receives both the value and the
	 * total, letting it relate one to the other where its entry type needs that.
	 */
	public ProviderEntry getValue(GcEventStatisticValue value, GcEventStatisticValue total) {
		return converter.getValue(element, value, total);
	}

	/**
	 * A null column name, which every two-text constant has, falls back to the short description.
	 * The session is forwarded so session-aware texts can pick their wording.
	 */
	public String getColumnName(ProfilingSession session) {
		return columnName == null ? getShortDescription(session) : columnName.getValue(session);
	}

	public String getShortDescription(ProfilingSession session) {
		return shortDescription.getValue(session);
	}

	public String getLongDescription(ProfilingSession session) {
		return longDescription.getValue(session);
	}

	public GcEventStatisticValueElement getValueElement() {
		return element;
	}
	
	/**
	 * GC event attributes are not backed by a time series, so this always throws. Callers must not
	 * treat these constants as time series attributes.
	 */
	public int getTimeSeriesIndex() {
		throw new UnsupportedOperationException("Time series index is not mapped in GC Event attributes");
	}

	/**
	 * A getter always counts as having sub-attributes, even if it later returns an empty array for
	 * a given event. A stored array counts only when it is non-empty.
	 */
	public boolean hasSubAttributes() {
		return subAttrGetter != null
				|| (subAttributes != null && subAttributes.length > 0);
	}

	/**
	 * The getter takes precedence, producing per-event sub-attributes. Otherwise the array stored
	 * at construction is returned itself, not a copy.
	 */
	public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(ObjectPair<GcStatistic, Integer> event) {
		if (subAttrGetter != null) {
			return subAttrGetter.getSubAttributes(event);
		} else {
			// The varargs constructors store an empty array when no sub-attributes are given. null
			// only occurs in the getter constructors, which take the first branch, unless an
			// explicit null array is passed.
			if(subAttributes == null) {
				return new GcEventAttribute[0];
			} else {
				return subAttributes;
			}
		}
	}

	/**
	 * This resolves the attribute for an element through the ordinal table and converts the
	 * aggregated value with it. An element that no constant uses has a null slot, so the call
	 * throws NullPointerException.
	 */
	public static ProviderEntry getEntry(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
		return attribute4Element[element.ordinal()].getValue(value, total);
	}

	/**
	 * This returns null for elements that no constant maps. Callers must check for that before
	 * using the result.
	 */
	public static GcEventAttribute getAttributeForElement(GcEventStatisticValueElement element) {
		return attribute4Element[element.ordinal()];
	}

	static {
		// The table is sized by the element enum, not by this one, so every element ordinal is a
		// valid index even if some elements have no attribute.
		attribute4Element = new GcEventAttribute[GcEventStatisticValueElement.values().length];
		// This runs after all constants are constructed. Were two constants to share an element,
		// the one declared later would overwrite the earlier in the table.
		for (GcEventAttribute attribute : values()) {
			attribute4Element[attribute.element.ordinal()] = attribute;
		}
	}

	/**
	 * The element of this GcEventAttribute.
	 */
	private GcEventStatisticValueElement element;
	/**
	 * The converter for this {@link GcEventAttribute}.
	 */
	private GcStatisticConverter converter;
	/**
	 * The short description of this {@link GcEventAttribute}.
	 */
	private SessionAwareString shortDescription;
	/**
	 * The long description of this {@link GcEventAttribute}.
	 */
	private SessionAwareString longDescription;
	/**
	 * The column name of this {@link GcEventAttribute}.
	 */
	private SessionAwareString columnName;
	/**
	 * The sub-attributes of this {@link GcEventAttribute}.
	 */
	private Attribute<ObjectPair<GcStatistic, Integer>>[] subAttributes;
	/**
	 * Provider for sub-attributes.
	 */
	private SubAttributesGetter subAttrGetter;
	/**
	 * The column flags.
	 */
	private int columnFlags;
	
	/**
	 * Creates a new {@link GcEventAttribute}.
	 * 
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param subAttributes
	 *                The sub-attributes of this {@link GcEventAttribute}.
	 */
	@SuppressWarnings("unchecked")
	GcEventAttribute(String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, Attribute<?>... subAttributes) {
		// This delegates with a null column name, so getColumnName later falls back to the short
		// description.
		this(null, shortDescription, longDescription, element, converter, subAttributes);
	}
	
	/**
	 * Creates a new {@link GcEventAttribute}.
	 * 
	 * @param columnName
	 * 				The column name.
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param subAttributes
	 *                The sub-attributes of this {@link GcEventAttribute}.
	 */
	@SuppressWarnings("unchecked")
	GcEventAttribute(String columnName, String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, Attribute<?>... subAttributes) {
		// The same field assignments appear in every constructor. Keeping them in step matters
		// because no constructor delegates to a common one that sets all fields.
		this.element = element;
		this.converter = converter;
		// Plain strings are wrapped by getString, which returns null for null. This keeps a
		// missing column name null so the fallback in getColumnName still works.
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		// The varargs array is stored as passed, cast to a raw array type. For a constant written
		// without trailing attributes, the compiler supplies an empty array.
		this.subAttributes = (Attribute[]) subAttributes;
		this.subAttrGetter = null;
		// -1 is the sentinel that makes getColumnFlags ask the converter.
		this.columnFlags = -1;
	}
	
	/**
	 * Creates a new {@link GcEventAttribute} with a dynamic number of subattributes.
	 * 
	 * @param columnName
	 * 				The column name.
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param subAttrGetter
	 *                The {@link SubAttributesGetter}, which is able to provide the sub-attributes 
	 */
	GcEventAttribute(String columnName, String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, SubAttributesGetter subAttrGetter) {
		// This constructor is used by the age distribution constants. It has no fixed
		// sub-attributes, because they are computed per event by the getter.
		this.element = element;
		this.converter = converter;
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		// The stored array is set to null so that only the getter supplies sub-attributes. The
		// getter branch in getSubAttributes runs first anyway.
		this.subAttributes = null;
		this.subAttrGetter = subAttrGetter;
		this.columnFlags = -1;
	}

	/**
	 * Creates a new {@link GcEventAttribute}.
	 * 
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param columnFlags
	 * 				The flags for the column.
	 * @param subAttributes
	 *                The sub-attributes of this {@link GcEventAttribute}.
	 */
	@SuppressWarnings("unchecked")
	GcEventAttribute(String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, int columnFlags, Attribute<?>... subAttributes) {
		// This delegates with a null column name but keeps the explicit flags, which is the form
		// used by the two-text constants that pass an int.
		this(null, shortDescription, longDescription, element, converter, columnFlags, subAttributes);
	}

	/**
	 * Creates a new {@link GcEventAttribute}.
	 * 
	 * @param columnName
	 * 				The column name.
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param columnFlags
	 * 				The flags for the column.
	 * @param subAttributes
	 *                The subattributes of this {@link GcEventAttribute}.
	 */
	@SuppressWarnings("unchecked")
	GcEventAttribute(String columnName, String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, int columnFlags, Attribute<?>... subAttributes) {
		// This matches the other String-based constructor except that the given columnFlags is
		// stored, so -1 passed here still means "ask the converter".
		this.element = element;
		this.converter = converter;
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		this.subAttributes = (Attribute[]) subAttributes;
		this.subAttrGetter = null;
		this.columnFlags = columnFlags;
	}
	
	/**
	 * This takes texts that are already session-aware, such as MetaSpaceAwareString or null, and
	 * stores them without getString. It is the only constructor the perm and meta constants can
	 * match.
	 */
	@SuppressWarnings("unchecked")
	GcEventAttribute(SessionAwareString columnName, SessionAwareString shortDescription, SessionAwareString longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, int columnFlags, Attribute<?>... subAttributes) {
		this.element = element;
		this.converter = converter;
		this.longDescription = longDescription;
		this.shortDescription = shortDescription;
		this.columnName = columnName;
		this.subAttributes = (Attribute[]) subAttributes;
		this.subAttrGetter = null;
		this.columnFlags = columnFlags;
	}

	/**
	 * Creates a new {@link GcEventAttribute}.
	 * 
	 * @param columnName
	 * 				The column name.
	 * @param shortDescription
	 *                The short description of this {@link GcEventAttribute}.
	 * @param longDescription
	 *                The long description of this {@link GcEventAttribute}.
	 * @param element
	 *                The element, that contains the raw values.
	 * @param converter
	 *                The converter for converting those raw values into {@link ProviderEntry ProviderEntry-types}.
	 * @param subAttrGetter
	 *                The {@link SubAttributesGetter}, which is able to provide the subattributes 
	 * @param columnFlags
	 * 				The flags for the column.
	 */
	GcEventAttribute(String columnName, String shortDescription, String longDescription, GcEventStatisticValueElement element, GcStatisticConverter converter, SubAttributesGetter subAttrGetter, int columnFlags) {
		// This is the getter form with explicit flags instead of the -1 sentinel. Sub-attributes
		// again come only from the getter.
		this.element = element;
		this.converter = converter;
		this.longDescription = getString(longDescription);
		this.shortDescription = getString(shortDescription);
		this.columnName = getString(columnName);
		this.subAttributes = null;
		this.subAttrGetter = subAttrGetter;
		this.columnFlags = columnFlags;
	}
	
	/**
	 * Provider for sub attributes.
	 */
	private interface SubAttributesGetter {
		/**
		 * Returns the sub-attributes for this specific event object.
		 * 
		 * @param event
		 * 				The event object.
		 * @return
		 * 				The sub-attributes for this event.
		 */
		Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(ObjectPair<GcStatistic, Integer> event);
	}
	
	/**
	 * Creates a new instance of the sub-attribute for a distribution that is returned by the given
	 * <code>distributionAttribute</code>.
	 * 
	 * @param distributionAttr
	 *                           The attribute that gives the distribution.
	 * @param number
	 *                           Is this a number distribution or a size distribution?
	 * @param pos
	 *                           The position within the distribution
	 * @return The sub-attribute for the given position.
	 */
	private static Attribute<ObjectPair<GcStatistic, Integer>> createAgeDistrSubAttr(final GcEventAttribute distributionAttr, 
			final boolean number, final int pos, final String text) {
		// Each sub-attribute is an anonymous Attribute over the same event pair. It shares the
		// parent's element but shows a single slot of its distribution, using the same text as
		// column name, short and long description.
		return new Attribute<ObjectPair<GcStatistic, Integer>>() {
			
			
			// The parent's full distribution is recomputed for every call, and then only one
			// position is taken from it.
			@Override
			public ProviderEntry getValue(ObjectPair<GcStatistic, Integer> event) {
				// The parent's entry must be an AmountByAge. That holds for the two age constants
				// whose converters build NrOfBytesByAge and NrOfObjectsByAge.
				AmountByAge distributionEntry = (AmountByAge) distributionAttr.getValue(event);
				long[] ageData = distributionEntry.getDistribution();
				// The entry takes the slot value and the distribution's maximum. For example, with
				// ages [100, 40, 5], the sub-attribute for position 1 creates an entry from 40 and
				// getMax(). If a later event has fewer slots than pos, the array access throws.
				return (number)?
						NrOfObjects.PROTOTYPE.create(ageData[pos], distributionEntry.getMax()) :
						NrOfBytes.PROTOTYPE.create(ageData[pos], distributionEntry.getMax());
			}
			
			@Override
			public int getTimeSeriesIndex() {
				// This returns -1 instead of throwing as the enum constants do. It is the value
				// these sub-attributes report to anything asking for a time series index.
				return -1;
			}
			
			@Override
			public String getShortDescription(ProfilingSession session) {
				return text;
			}
			
			@Override
			public StatisticValueElement getValueElement() {
				// This reports the parent's element, so code that groups by element treats every
				// age slot as part of the same statistic.
				return distributionAttr.getValueElement();
			}
			
			// These are leaves: no further sub-attributes are offered, and getSubAttributes
			// returns null to match.
			@Override
			public boolean hasSubAttributes() {
				return false;
			}
			
			@Override
			public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(ObjectPair<GcStatistic, Integer> event) {
				return null;
			}
			
			@Override
			public String getLongDescription(ProfilingSession context) {
				return text;
			}
			
			// The type is chosen by the same flag as the value, so the class reported here always
			// matches the entry that getValue creates.
			@Override
			public Class<? extends ProviderEntry> getType() {
				return (number) ? NrOfObjects.class : NrOfBytes.class;
			}
			
			// The base type is the same class as the type, unlike the enum constants, which derive
			// it through getBaseAxis.
			@Override
			public Class<? extends ProviderEntry> getBaseType() {
				return (number) ? NrOfObjects.class : NrOfBytes.class;
			}

			// Sub-attributes carry no column flags, independent of the parent's flags.
			@Override
			public int getColumnFlags() {
				return 0;
			}

			@Override
			public String getColumnName(ProfilingSession session) {
				return text;
			}
		};
	}
	
	/**
	 * This turns a plain string into a SessionAwareString that ignores the session. null stays
	 * null so callers can detect a missing text.
	 */
	private static SessionAwareString getString(final String value) {
		if (value == null) {
			return null;
		}
		// The captured string is returned for every session, so texts built here never switch
		// wording by session the way the MetaSpaceAwareString texts can.
		return new SessionAwareString() {
			public String getValue(ProfilingSession session) {
				return value;
			}
		};
	}
}
