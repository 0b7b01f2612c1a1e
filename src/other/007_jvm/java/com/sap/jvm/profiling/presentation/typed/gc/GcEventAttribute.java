/*
 * Defines the columns a table of GC events can show, one enum constant per kind of value recorded
 * for an event. Each constant ties together three things: localized texts for the column header,
 * label and tooltip; the GcEventStatisticValueElement it reads; and a GcStatisticConverter that
 * turns the raw value into a ProviderEntry for display. The getValue overloads read either a
 * single event, addressed by a pair of GcStatistic and event index, or an aggregated
 * GcEventStatisticValue together with its total. The two age-distribution columns expand into
 * per-age child columns, which are built anew for each event asked about. A static table is filled
 * once, after all constants exist, and maps each value element's ordinal back to its constant so
 * that getEntry and getAttributeForElement can find it without a search.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XFLD;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcSkippedReason;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.util.pair.ObjectPair;

/**
 * These attributes can be selected for the table presentation of GC events.
 */
public enum GcEventAttribute implements Attribute<ObjectPair<GcStatistic, Integer>> {
  /**
   * Two-text form: the first string is the short description, and because no column name is given
   * it also serves as the column header through getColumnName. Constants declared with three texts
   * put an XCOL text first as an explicit column name. The raw start time is rendered by the
   * shared TimestampConverter, which FIRST_PROMOTION_FAILURE_TIMESTAMP uses as well, so both time
   * columns display in the same format.
   */
  TIME_STAMP(I18n._t(XFLD, "Start time"), I18n._t(XTOL, "The start time of this GC event"),
          GcEventStatisticValueElement.TIME_STAMP, GcStatisticConverter.TimestampConverter),
  /**
   * The converter here is an anonymous ConverterBase subclass, so the stored number can be mapped
   * onto an enum. The raw long is narrowed to int and used as an index into GcEventType.values(),
   * so the recorded value must equal the ordinal of the event type. For example, a stored 2
   * selects the third GcEventType. A value outside the ordinal range throws
   * ArrayIndexOutOfBoundsException, and reordering the GcEventType constants would change which
   * label each recorded event gets.
   */
  EVENT_TYPE(I18n._t(XFLD, "Event type"), I18n._t(XTOL, "The type of the GC event"),
          GcEventStatisticValueElement.EVENT_TYPE, new GcStatisticConverter.ConverterBase(NormalString.class) {
            // Only the numeric single-value hook is overridden here. The NormalString.class handed
            // to ConverterBase above is the entry type this column declares through getType, so
            // this method must keep returning NormalString instances.
            @Override
            public ProviderEntry getValue(long value) {
              GcEventType type = GcEventType.values()[(int) value];
              // Both the short and the long display text of the event type are passed on. A new
              // entry is allocated on every call; nothing is cached per event type.
              return new NormalString(type.getShortDescrDisplay(), type.getLongDescrDisplay());
            }
          }),

  /**
   * The CPU time and the wall-clock duration of the whole event use different converters:
   * CpuTimeConverter here and ElapsedTimeMaxConverter for DURATION. The per-phase and
   * per-reference-kind durations further down use the plain ElapsedTimeConverter instead, so pick
   * the converter by which of these groups a new column belongs to.
   */
  CPU_TIME(I18n._t(XFLD, "CPU time"), I18n._t(XTOL, "The CPU time consumed during this GC event"),
          GcEventStatisticValueElement.CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  DURATION(I18n._t(XFLD, "Duration"), I18n._t(XTOL, "The duration of the this GC event"),
          GcEventStatisticValueElement.DURATION, GcStatisticConverter.ElapsedTimeMaxConverter),

  /**
   * Page-fault counts, like most plain counts in this enum (thread numbers, GC counts, reference
   * counts, region counts), go through NrOfObjectsConverter; the converter is used for counts of
   * any kind, not only objects. The total, major and minor fault columns each read their own
   * element, so the three are independent and nothing here relates one to the others.
   */
  PAGE_FAULTS(I18n._t(XFLD, "Page faults"),
          I18n._t(XTOL, "The number of page faults triggered during this GC event. A large\n"
                  + "number indicates, that the heap may be too large and paging occurred."),
          GcEventStatisticValueElement.PAGE_FAULTS, GcStatisticConverter.NrOfObjectsConverter),
  MAJOR_PAGE_FAULTS(I18n._t(XFLD, "Major page faults"),
          I18n._t(XTOL, "The number of major page faults triggered during this GC event. A large\n"
                  + "number indicates, that the heap may be too large and paging occurred."),
          GcEventStatisticValueElement.MAJOR_PAGE_FAULTS, GcStatisticConverter.NrOfObjectsConverter),
  MINOR_PAGE_FAULTS(I18n._t(XFLD, "Minor page faults"),
          I18n._t(XTOL, "The number of minor page faults triggered during this GC event. A large\n"
                  + "number indicates, that the heap may be too large and paging occurred."),
          GcEventStatisticValueElement.MINOR_PAGE_FAULTS, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Counts of full GCs relative to concurrent GC and compaction. Each is read straight from its
   * own element and shown as a plain count.
   */
  FULL_GCS_SINCE_CONC_GC(I18n._t(XFLD, "Full GCs since last conc. GC"),
          I18n._t(XTOL, "The number of full GCs since last concurrent GC"),
          GcEventStatisticValueElement.FULL_GCS_SINCE_CONC_GC, GcStatisticConverter.NrOfObjectsConverter),
  FULL_GCS_BEFORE_COMPACTION(I18n._t(XFLD, "Full GCs before compaction"),
          I18n._t(XTOL, "The number of full GCs done before compaction"),
          GcEventStatisticValueElement.FULL_GCS_BEFORE_COMPACTION, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Flags recorded as numbers in the event are shown through BooleanTypeConverter. The same
   * converter serves every IS_ and HAS_ column below, as well as CLEAR_SOFTREFS.
   */
  IS_USER_REQUESTED(I18n._t(XFLD, "Is user-requested"), I18n._t(XTOL, "Is the GC requested by the user?"),
          GcEventStatisticValueElement.IS_USER_REQUESTED, GcStatisticConverter.BooleanTypeConverter),
  IS_INCREMENTAL_COLLECTION_WILL_FAIL(I18n._t(XFLD, "Incremental collection will fail"),
          I18n._t(XTOL, "Indicates whether the incremental collection will fail"),
          GcEventStatisticValueElement.IS_INCREMENTAL_COLLECTION_WILL_FAIL, GcStatisticConverter.BooleanTypeConverter),
  /**
   * Shares its tooltip text with CLEAR_SOFTREFS further down but reads a different value element,
   * IS_CLEAR_SOFTREFS. The two columns can therefore hold different values, and only their short
   * labels tell them apart in the UI.
   */
  IS_CLEAR_SOFTREFS(I18n._t(XFLD, "Clear soft references"), I18n._t(XTOL, "Indicates whether soft references are cleared"),
          GcEventStatisticValueElement.IS_CLEAR_SOFTREFS, GcStatisticConverter.BooleanTypeConverter),
  /**
   * Byte amounts that have no related capacity use NrOfBytesConverter. The heap occupancy columns
   * further down use MemoryUsageConverter instead, which is also handed a generation maximum to
   * set the value against.
   */
  AVERAGE_PROMOTED(I18n._t(XFLD, "Average promoted"),
          I18n._t(XTOL, "The anticipated number of bytes to be promoted from the young\n"
                  + "generation into the old generation during the next GC"),
          GcEventStatisticValueElement.AVERAGE_PROMOTED, GcStatisticConverter.NrOfBytesConverter),
  /**
   * Uses the same ordinal lookup as EVENT_TYPE, but against GcSkippedReason and its
   * getShortDescription and getLongDescription accessors. The stored value must therefore be a
   * valid GcSkippedReason ordinal, and the order of that enum's constants decides the text shown.
   */
  SKIPPED_REASON(I18n._t(XFLD, "Skipped reason"), I18n._t(XTOL, "The reason for skipping a special GC"),
          GcEventStatisticValueElement.SKIPPED_REASON, new GcStatisticConverter.ConverterBase(NormalString.class) {
            @Override
            public ProviderEntry getValue(long value) {
              GcSkippedReason reason = GcSkippedReason.values()[(int) value];
              return new NormalString(reason.getShortDescription(), reason.getLongDescription());
            }
          }),

  /**
   * A string-valued element cannot travel through the numeric getValue(long) hook, so this
   * constant uses an EventConverterBase and overrides both lookup paths itself. One path reads the
   * raw event from the statistic; the other reads an already aggregated value. Both assume the
   * element's type code is the string type. The asserts only run when assertions are enabled;
   * without them, a type mismatch on the aggregated path shows up as a ClassCastException at the
   * String cast.
   */
  CAUSING_OBJECT_TYPE(I18n._t(XFLD, "Causing object type"),
          I18n._t(XTOL, "The object type of the (biggest) object that caused the promotion\n"
                  + "failure to occur. Due to memory restrictions the name may be truncated."),
          GcEventStatisticValueElement.CAUSING_OBJECT_TYPE, new GcStatisticConverter.EventConverterBase(NormalString.class) {
            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
              // 2 is the string value type
              assert element.getType() == 2;
              // eventId is the position of the event in the statistic's event array; it comes from
              // the second half of the attribute's ObjectPair. An index at or beyond the array
              // length throws ArrayIndexOutOfBoundsException.
              GcEventBase event = gcStatistic.getEvents()[eventId];
              // The element extracts its own string from the event. NormalString is built from
              // that single string, unlike EVENT_TYPE, which also supplies a long description.
              return new NormalString(element.getStringValue(event));
            }

            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
              assert element.getType() == 2;
              return new NormalString((String) value.getElementValue(element));
            }
          }),

  /**
   * Unlike CAUSING_OBJECT_TYPE, the size is numeric, so the shared NrOfBytesConverter is enough
   * and no overrides are needed.
   */
  CAUSING_OBJECT_SIZE(I18n._t(XFLD, "Causing object size"),
          I18n._t(XTOL, "The object size of the (biggest) object that caused the promotion failure to occur."),
          GcEventStatisticValueElement.CAUSING_OBJECT_SIZE, GcStatisticConverter.NrOfBytesConverter),

  /**
   * Shown as a plain byte amount through NrOfBytesConverter. It is not set against
   * MAX_OLD_GEN_SIZE the way the old-generation usage columns are.
   */
  LARGEST_CONTIGUOUS_BLOCK_IN_OLD(I18n._t(XFLD, "Largest contiguous block in old"),
          I18n._t(XTOL, "In case the old generation does not use compaction, the free\n"
                  + "memory might get fragmented. This value indicates the largest\n"
                  + "possible (single) allocation in the old generation."),
          GcEventStatisticValueElement.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcStatisticConverter.NrOfBytesConverter),

  /**
   * Failed-promotion counters. The per-GC count and the running total read separate elements, so
   * PROMOTION_FAILURE_NR is not computed here by summing FAILED_PROMOTIONS_COUNT over earlier
   * events.
   */
  FAILED_PROMOTIONS_COUNT(I18n._t(XFLD, "Failed promotions (this GC)"),
          I18n._t(XTOL, "The number of objects that could not be promoted to the old generation during this GC."),
          GcEventStatisticValueElement.FAILED_PROMOTIONS_COUNT, GcStatisticConverter.NrOfObjectsConverter),
  PROMOTION_FAILURE_NR(I18n._t(XFLD, "Promotion failures until now"),
          I18n._t(XTOL, "The number of promotion failures that occurred until now (including this event)."),
          GcEventStatisticValueElement.PROMOTION_FAILURE_NR, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * A second timestamp column, rendered with the same TimestampConverter as TIME_STAMP.
   */
  FIRST_PROMOTION_FAILURE_TIMESTAMP(I18n._t(XFLD, "First promotion failure"),
          I18n._t(XTOL, "The time when the first promotion failure of this event happened."),
          GcEventStatisticValueElement.FIRST_PROMOTION_FAILURE_TIMESTAMP, GcStatisticConverter.TimestampConverter),

  /**
   * Shares ElapsedTimeMaxConverter with DURATION rather than using the plain ElapsedTimeConverter
   * of the other time spans; the tooltip states that the value is 0 when clearing of soft
   * references is forced.
   */
  SOFT_REFERENCE_MAX_LAST_USED_TIME(I18n._t(XFLD, "Max. last used time of soft references"),
          I18n._t(XTOL, "The maximum time between the last call to the get() method of a\n"
                  + "SoftReference and this event. When clearing of soft references\n"
                  + "is forced, this will be 0."),
          GcEventStatisticValueElement.SOFT_REFERENCE_MAX_LAST_USED_TIME, GcStatisticConverter.ElapsedTimeMaxConverter),
  /**
   * Soft reference counters for the event. The soft group has six columns (found, kept alive by
   * policy, cleared, not cleared, live, enqueued), while the weak, final and phantom groups below
   * offer fewer.
   */
  SOFT_REFERENCES_FOUND(I18n._t(XFLD, "Found soft references"),
          I18n._t(XTOL, "The the number of SoftReference objects that were encountered during this GC event"),
          GcEventStatisticValueElement.SOFT_REFERENCES_FOUND, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_RESURRECTED_BY_POLICY(I18n._t(XFLD, "Soft references kept alive by policy"),
          I18n._t(XTOL, "The number of SoftReference objects whose referents were kept alive by\n"
                  + "the soft reference policy during the marking phase of the garbage collection."),
          GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_BY_POLICY, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_CLEARED(I18n._t(XFLD, "Cleared soft references"),
          I18n._t(XTOL, "The number of SoftReference objects that were cleared during this GC event."),
          GcEventStatisticValueElement.SOFT_REFERENCES_CLEARED, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_NOT_CLEARED(I18n._t(XFLD, "Soft references not cleared"),
          I18n._t(XTOL, "The number of SoftReference objects that were not cleared during this GC event."),
          GcEventStatisticValueElement.SOFT_REFERENCES_NOT_CLEARED, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_LIVE(I18n._t(XFLD, "Live soft references"), I18n._t(XTOL, "The number of live SoftReference objects."),
          GcEventStatisticValueElement.SOFT_REFERENCES_LIVE, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_ENQUEUED(I18n._t(XFLD, "Soft references newly enqueued"),
          I18n._t(XTOL, "The number of SoftReference objects that were newly enqueued during this GC event."),
          GcEventStatisticValueElement.SOFT_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Three-text form: the XCOL text is the column name, the XFLD text the short description and the
   * XTOL text the tooltip. The tooltip is built from two separately translated paragraphs joined
   * by an untranslated line break. The second paragraph recurs word for word in all twelve
   * ...FOUND_IN_..._REFERENCE_HANDLING constants (soft, final and phantom handling, four reference
   * kinds each), so a wording change must be repeated in each of them to keep the tooltips
   * consistent.
   */
  SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(I18n._t(XCOL, "Soft refs found in SoftRef handling"),
          I18n._t(XFLD, "New soft references found during SoftRef handling"),
          I18n._t(XTOL, "The number of alive SoftReference objects that were encountered during\n"
                  + "handling of SoftReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Same pattern as the soft entry above, for WeakReference objects met while soft references are
   * handled. Only the first tooltip paragraph and the element differ.
   */
  WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(I18n._t(XCOL, "Weak refs found in SoftRef handling"),
          I18n._t(XFLD, "New weak references found during SoftRef handling"),
          I18n._t(XTOL, "The number of alive WeakReference objects that were encountered during\n"
                  + "handling of SoftReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Same pattern, for FinalReference objects met during soft reference handling.
   */
  FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(I18n._t(XCOL, "Final refs found in SoftRef handling"),
          I18n._t(XFLD, "New final references found during SoftRef handling"),
          I18n._t(XTOL, "The number of alive FinalReference objects that were encountered during\n"
                  + "handling of SoftReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Same pattern, for PhantomReference objects met during soft reference handling; this closes the
   * soft-handling block of four.
   */
  PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(I18n._t(XCOL, "Phantom refs found in SoftRef handling"),
          I18n._t(XFLD, "New phantom references found during SoftRef handling"),
          I18n._t(XTOL, "The number of alive PhantomReference objects that were encountered during\n"
                  + "handling of SoftReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * The weak group has found, cleared, live and enqueued counts. It has no counts for references
   * kept alive by policy or left uncleared, unlike the soft group.
   */
  WEAK_REFERENCES_FOUND(I18n._t(XFLD, "Found weak references"),
          I18n._t(XTOL, "The the number of WeakReference objects that were encountered during this GC event"),
          GcEventStatisticValueElement.WEAK_REFERENCES_FOUND, GcStatisticConverter.NrOfObjectsConverter),
  WEAK_REFERENCES_CLEARED(I18n._t(XFLD, "Cleared weak references"),
          I18n._t(XTOL, "The number of WeakReference objects that were cleared during this GC event."),
          GcEventStatisticValueElement.WEAK_REFERENCES_CLEARED, GcStatisticConverter.NrOfObjectsConverter),
  WEAK_REFERENCES_LIVE(I18n._t(XFLD, "Live weak references"), I18n._t(XTOL, "The number of live WeakReference objects."),
          GcEventStatisticValueElement.WEAK_REFERENCES_LIVE, GcStatisticConverter.NrOfObjectsConverter),
  WEAK_REFERENCES_ENQUEUED(I18n._t(XFLD, "Weak references newly enqueued"),
          I18n._t(XTOL, "The number of WeakReference objects that were newly enqueued during this GC event."),
          GcEventStatisticValueElement.WEAK_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * The final group offers only found, live and enqueued counts; it has no cleared count.
   */
  FINAL_REFERENCES_FOUND(I18n._t(XFLD, "Found final references"),
          I18n._t(XTOL, "The the number of FinalReference objects (that are used to implement\n"
                  + "finalization) that were encountered during this GC event"),
          GcEventStatisticValueElement.FINAL_REFERENCES_FOUND, GcStatisticConverter.NrOfObjectsConverter),
  FINAL_REFERENCES_LIVE(I18n._t(XFLD, "Live final references"), I18n._t(XTOL, "The number of live FinalReference objects."),
          GcEventStatisticValueElement.FINAL_REFERENCES_LIVE, GcStatisticConverter.NrOfObjectsConverter),
  FINAL_REFERENCES_ENQUEUED(I18n._t(XFLD, "Final references newly enqueued"),
          I18n._t(XTOL, "The number of FinalReference objects that were newly enqueued during this GC event."),
          GcEventStatisticValueElement.FINAL_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * The block of four counts for references of each kind met while FinalReference objects are
   * handled. Its tooltips are built the same way as the soft-handling block, from two translated
   * paragraphs.
   */
  SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(I18n._t(XCOL, "Soft refs found in FinalRef handling"),
          I18n._t(XFLD, "New soft references found during FinalRef handling"),
          I18n._t(XTOL, "The number of alive SoftReference objects that were encountered during\n"
                  + "handling of FinalReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(I18n._t(XCOL, "Weak refs found in FinalRef handling"),
          I18n._t(XFLD, "New weak references found during FinalRef handling"),
          I18n._t(XTOL, "The number of alive WeakReference objects that were encountered during\n"
                  + "handling of FinalReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(I18n._t(XCOL, "Final refs found in FinalRef handling"),
          I18n._t(XFLD, "New final references found during FinalRef handling"),
          I18n._t(XTOL, "The number of alive FinalReference objects that were encountered during\n"
                  + "handling of FinalReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(I18n._t(XCOL, "Phantom refs found in FinalRef handling"),
          I18n._t(XFLD, "New phantom references found during FinalRef handling"),
          I18n._t(XTOL, "The number of alive PhantomReference objects that were encountered during\n"
                  + "handling of FinalReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * The phantom group mirrors the final group with found, live and enqueued counts. The block of
   * four counts met during PhantomReference handling follows it.
   */
  PHANTOM_REFERENCES_FOUND(I18n._t(XFLD, "Found phantom references"),
          I18n._t(XTOL, "The the number of PhantomReference objects (that are used to implement\n"
                  + "finalization) that were encountered during this GC event"),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND, GcStatisticConverter.NrOfObjectsConverter),
  PHANTOM_REFERENCES_LIVE(I18n._t(XFLD, "Live phantom references"), I18n._t(XTOL, "The number of live PhantomReference objects."),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_LIVE, GcStatisticConverter.NrOfObjectsConverter),
  PHANTOM_REFERENCES_ENQUEUED(I18n._t(XFLD, "Phantom references newly enqueued"),
          I18n._t(XTOL, "The number of PhantomReference objects that were newly enqueued during this GC event."),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_ENQUEUED, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Counts of references met while PhantomReference objects are handled, one constant per
   * reference kind, ending the twelve constants that share the second tooltip paragraph.
   */
  SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(I18n._t(XCOL, "Soft refs found in PhantomRef handling"),
          I18n._t(XFLD, "New soft references found during PhantomRef handling"),
          I18n._t(XTOL, "The number of alive SoftReference objects that were encountered during\n"
                  + "handling of PhantomReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(I18n._t(XCOL, "Weak refs found in PhantomRef handling"),
          I18n._t(XFLD, "New weak references found during PhantomRef handling"),
          I18n._t(XTOL, "The number of alive WeakReference objects that were encountered during\n"
                  + "handling of PhantomReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(I18n._t(XCOL, "Final refs found in PhantomRef handling"),
          I18n._t(XFLD, "New final references found during PhantomRef handling"),
          I18n._t(XTOL, "The number of alive FinalReference objects that were encountered during\n"
                  + "handling of PhantomReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),
  PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(I18n._t(XCOL, "Phantom refs found in PhantomRef handling"),
          I18n._t(XFLD, "New phantom references found during PhantomRef handling"),
          I18n._t(XTOL, "The number of alive PhantomReference objects that were encountered during\n"
                  + "handling of PhantomReference objects.")
                  + "\n"
                  + I18n._t(XTOL, "Reference objects that are found during reference processing are not\n"
                          + "handled specially, but treated like ordinary objects, i.e. strong references.\n"
                          + "Therefore, the referents of these Reference objects may survive longer than expected."),
          GcEventStatisticValueElement.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Three soft-reference-only counts from the preprocessing step. Each has an explicit XCOL column
   * name that is shorter than its XFLD label.
   */
  SOFT_REFERENCES_FOUND_IN_PREPROCESSING(I18n._t(XCOL, "Soft refs found in preprocessing"),
          I18n._t(XFLD, "Soft references found in preprocessing"),
          I18n._t(XTOL, "The the number of SoftReference objects were encountered during the SoftReference preprocessing"),
          GcEventStatisticValueElement.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcStatisticConverter.NrOfObjectsConverter),
  DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING(I18n._t(XCOL, "Dead soft refs found in preprocessing"),
          I18n._t(XFLD, "Dead soft references found in preprocessing"),
          I18n._t(XTOL, "The the number of dead SoftReference objects were encountered during the SoftReference preprocessing"),
          GcEventStatisticValueElement.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcStatisticConverter.NrOfObjectsConverter),
  SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING(I18n._t(XCOL, "Soft refs resurrected in preprocessing"),
          I18n._t(XFLD, "Soft references resurrected in preprocessing"),
          I18n._t(XTOL, "The the number of SoftReference objects were resurrected during the SoftReference preprocessing"),
          GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Each reference kind, JNI weak references included, gets a pair of constants: a duration shown
   * with ElapsedTimeConverter and a CPU time shown with CpuTimeConverter. New kinds should follow
   * the same pairing.
   */
  SOFT_REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "Soft references handling duration"),
          I18n._t(XTOL, "The duration of the SoftReference handling"),
          GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  SOFT_REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "Soft references handling CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling SoftReference objects"),
          GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  WEAK_REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "Weak references handling duration"),
          I18n._t(XTOL, "The duration of the WeakReference handling"),
          GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  WEAK_REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "Weak references handling CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling WeakReference objects"),
          GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  FINAL_REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "Final references handling duration"),
          I18n._t(XTOL, "The duration of the FinalReference handling"),
          GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  FINAL_REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "Final references handling CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling FinalReference objects"),
          GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  PHANTOM_REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "Phantom references handling duration"),
          I18n._t(XTOL, "The duration of the PhantomReference handling"),
          GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PHANTOM_REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "Phantom references handling CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling PhantomReference objects"),
          GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  JNIWEAK_REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "JNI weak references handling duration"),
          I18n._t(XTOL, "The duration of the JNI weak reference handling"),
          GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  JNIWEAK_REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "JNI weak references handling CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling JNI weak references"),
          GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

  /**
   * MemoryUsageConverter receives two GcStatisticValueElement keys, a type separate from the event
   * elements. The first is the limit, here the young generation maximum. The second is the
   * committed size taken at the same moment as the usage value, so "before" columns pair with the
   * committed-before element and "after" columns with the committed-after element.
   */
  BYTES_IN_EDEN_BEFORE(I18n._t(XCOL, "Eden before"), I18n._t(XFLD, "Used bytes in eden-space before"),
          I18n._t(XTOL, "The number of bytes that were used in the eden-space before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC)),
  BYTES_IN_EDEN_AFTER(I18n._t(XCOL, "Eden after"), I18n._t(XFLD, "Used bytes in eden-space after"),
          I18n._t(XTOL, "The number of bytes that are used in the eden-space after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_EDEN_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC)),
  /**
   * MemoryBeforeAndAfterConverter is handed the two event elements it combines, eden before and
   * eden after, plus the young maximum. The column's own element, BYTES_IN_EDEN_BEFORE_AND_AFTER,
   * is still the key under which attribute4Element maps back to this constant.
   */
  BYTES_IN_EDEN_BEFORE_AND_AFTER(I18n._t(XCOL, "Eden"), I18n._t(XFLD, "Used bytes in eden-space"),
          I18n._t(XTOL, "The number of bytes used in the eden-space before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_EDEN_AFTER, GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
  /**
   * Freed-bytes columns pass only the maximum to MemoryUsageConverter and no committed element,
   * since a freed amount has no committed size of its own moment.
   */
  FREED_IN_EDEN(I18n._t(XCOL, "Freed in Eden"), I18n._t(XFLD, "Freed in eden-space"),
          I18n._t(XTOL, "The number of bytes that were freed in the eden-space during this GC event"),
          GcEventStatisticValueElement.FREED_IN_EDEN,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),

  /**
   * The from-space uses the same four-column pattern as eden: before, after, combined and freed.
   * Every young subspace (eden, from, to) is set against MAX_YOUNG_GEN_SIZE, not against a
   * space-specific maximum.
   */
  BYTES_IN_FROM_BEFORE(I18n._t(XCOL, "From-space before"), I18n._t(XFLD, "Used bytes in from-space before"),
          I18n._t(XTOL, "The number of bytes that were used in the from-space before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC)),
  BYTES_IN_FROM_AFTER(I18n._t(XCOL, "From-space after"), I18n._t(XFLD, "Used bytes in from-space after"),
          I18n._t(XTOL, "The number of bytes that are used in the from-space after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_FROM_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC)),
  BYTES_IN_FROM_BEFORE_AND_AFTER(I18n._t(XCOL, "From"), I18n._t(XFLD, "Used bytes in from-space"),
          I18n._t(XTOL, "The number of bytes used in the from-space before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_FROM_AFTER, GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
  FREED_IN_FROM(I18n._t(XCOL, "Freed in From"), I18n._t(XFLD, "Freed in from-space"),
          I18n._t(XTOL, "The number of bytes that were freed in the from-space during this GC event"),
          GcEventStatisticValueElement.FREED_IN_FROM,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),

  /**
   * The to-space columns follow the same pattern, each with the matching COMMITTED_BYTES_IN_TO
   * element and the young maximum.
   */
  BYTES_IN_TO_BEFORE(I18n._t(XCOL, "To-space before"), I18n._t(XFLD, "Used bytes in to-space before"),
          I18n._t(XTOL, "The number of bytes that were used in the to-space before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_TO_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC)),
  BYTES_IN_TO_AFTER(I18n._t(XCOL, "To-space after"), I18n._t(XFLD, "Used bytes in to-space after"),
          I18n._t(XTOL, "The number of bytes that are used in the to-space after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_TO_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC)),
  BYTES_IN_TO_BEFORE_AND_AFTER(I18n._t(XCOL, "To"), I18n._t(XFLD, "Used bytes in to-space"),
          I18n._t(XTOL, "The number of bytes used in the to-space before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_TO_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_TO_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_TO_AFTER, GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
  FREED_IN_TO(I18n._t(XCOL, "Freed in To"), I18n._t(XFLD, "Freed in to-space"),
          I18n._t(XTOL, "The number of bytes that were freed in the to-space during this GC event"),
          GcEventStatisticValueElement.FREED_IN_TO,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),

  /**
   * The young generation as a whole, again with the four-column pattern and MAX_YOUNG_GEN_SIZE as
   * its limit.
   */
  BYTES_IN_YOUNG_BEFORE(I18n._t(XCOL, "Young before"), I18n._t(XFLD, "Used bytes in young generation before"),
          I18n._t(XTOL, "The number of bytes that were used in the young generation before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC)),
  BYTES_IN_YOUNG_AFTER(I18n._t(XCOL, "Young after"), I18n._t(XFLD, "Used bytes in young generation after"),
          I18n._t(XTOL, "The number of bytes that are used in the young generation after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_YOUNG_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC)),
  BYTES_IN_YOUNG_BEFORE_AND_AFTER(I18n._t(XCOL, "Young"), I18n._t(XFLD, "Used bytes in young generation"),
          I18n._t(XTOL, "The number of bytes used in the young generation before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_YOUNG_AFTER, GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),
  FREED_IN_YOUNG(I18n._t(XCOL, "Freed in Young"), I18n._t(XFLD, "Freed in young generation"),
          I18n._t(XTOL, "The number of bytes that were freed in the young generation during this GC event"),
          GcEventStatisticValueElement.FREED_IN_YOUNG,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_YOUNG_GEN_SIZE)),

  /**
   * Old-generation columns are set against MAX_OLD_GEN_SIZE. BYTES_IN_OLD below has neither a
   * before/after split nor a committed element. It shares the column name "Old" and the short
   * description with BYTES_IN_OLD_BEFORE_AND_AFTER, so labels alone do not identify a column; the
   * enum constant does.
   */
  BYTES_IN_OLD_BEFORE(I18n._t(XCOL, "Old before"), I18n._t(XFLD, "Used bytes in old generation before"),
          I18n._t(XTOL, "The number of bytes that were used in the old generation before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_OLD_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC)),
  BYTES_IN_OLD(I18n._t(XCOL, "Old"), I18n._t(XFLD, "Used bytes in old generation"),
          I18n._t(XTOL, "The number of bytes that were used in the old generation"),
          GcEventStatisticValueElement.BYTES_IN_OLD,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_OLD_GEN_SIZE)),
  BYTES_IN_OLD_AFTER(I18n._t(XCOL, "Old after"), I18n._t(XFLD, "Used bytes in old generation after"),
          I18n._t(XTOL, "The number of bytes that are used in the old generation after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_OLD_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_OLD_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC)),
  BYTES_IN_OLD_BEFORE_AND_AFTER(I18n._t(XCOL, "Old"), I18n._t(XFLD, "Used bytes in old generation"),
          I18n._t(XTOL, "The number of bytes used in the old generation before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_OLD_AFTER, GcStatisticValueElement.MAX_OLD_GEN_SIZE)),
  /**
   * The freed amount in old, again with only the old maximum, matching the pattern of the young
   * freed columns.
   */
  BYTES_FREED_IN_OLD(I18n._t(XCOL, "Freed in Old"), I18n._t(XFLD, "Freed in old generation"),
          I18n._t(XTOL, "The number of bytes that were freed in the old generation during this GC event"),
          GcEventStatisticValueElement.BYTES_FREED_IN_OLD,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_OLD_GEN_SIZE)),

  /**
   * Perm-generation columns use MAX_PERM_GEN_SIZE. PERM_USED shares the column name "Perm" with
   * BYTES_IN_PERM_BEFORE_AND_AFTER and, like BYTES_IN_OLD, has no committed element.
   */
  BYTES_IN_PERM_BEFORE(I18n._t(XCOL, "Perm before"), I18n._t(XFLD, "Used bytes in perm generation before"),
          I18n._t(XTOL, "The number of bytes that were used in the perm generation before this GC event"),
          GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_PERM_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC)),
  PERM_USED(I18n._t(XCOL, "Perm"), I18n._t(XFLD, "Used bytes in perm generation"),
          I18n._t(XTOL, "The number of bytes that were used in the perm generation"),
          GcEventStatisticValueElement.PERM_USED,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_PERM_GEN_SIZE)),
  BYTES_IN_PERM_AFTER(I18n._t(XCOL, "Perm after"), I18n._t(XFLD, "Used bytes in perm generation after"),
          I18n._t(XTOL, "The number of bytes that are used in the perm generation after this GC event"),
          GcEventStatisticValueElement.BYTES_IN_PERM_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_PERM_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC)),
  BYTES_IN_PERM_BEFORE_AND_AFTER(I18n._t(XCOL, "Perm"), I18n._t(XFLD, "Used bytes in perm generation"),
          I18n._t(XTOL, "The number of bytes used in the permanent generation before and after this GC."),
          GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE_AND_AFTER,
          new GcStatisticConverter.MemoryBeforeAndAfterConverter(GcEventStatisticValueElement.BYTES_IN_PERM_BEFORE,
                  GcEventStatisticValueElement.BYTES_IN_PERM_AFTER, GcStatisticValueElement.MAX_PERM_GEN_SIZE)),
  BYTES_FREED_IN_PERM(I18n._t(XCOL, "Freed in Perm"), I18n._t(XFLD, "Freed in perm generation"),
          I18n._t(XTOL, "The number of bytes that were freed in the perm generation during this GC event"),
          GcEventStatisticValueElement.BYTES_FREED_IN_PERM,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_PERM_GEN_SIZE)),

  /**
   * The system load average and the virtualized host CPU utilization are both rendered by
   * LoadConverter, although they read different elements.
   */
  SYSTEM_LOAD_AVERAGE(I18n._t(XFLD, "System load average"),
          I18n._t(XTOL, "The system load average before the event (usually measured over the last 1/5/15 minutes)"),
          GcEventStatisticValueElement.SYSTEM_LOAD_AVERAGE, GcStatisticConverter.LoadConverter),

  VIRTUAL_CPU_UTILIZATION(I18n._t(XFLD, "Host CPU utilization (virtualized)"),
          I18n._t(XTOL, "The host CPU utilization before the event (usually measured over the last 1/5/15 minutes)"),
          GcEventStatisticValueElement.VIRTUAL_CPU_UTILIZATION, GcStatisticConverter.LoadConverter),

  /**
   * A second soft-reference clearing flag. It has the same tooltip text as IS_CLEAR_SOFTREFS but
   * reads the CLEAR_SOFTREFS element.
   */
  CLEAR_SOFTREFS(I18n._t(XFLD, "Forced clearing of soft references"),
          I18n._t(XTOL, "Indicates whether soft references are cleared"),
          GcEventStatisticValueElement.CLEAR_SOFTREFS, GcStatisticConverter.BooleanTypeConverter),

  /**
   * Class unloading count for the event. The non-array and array unloading counts further down are
   * separate elements and are not derived from this one.
   */
  NR_OF_UNLOADED_CLASSES(I18n._t(XFLD, "Unloaded classes"), I18n._t(XTOL, "The number of classes that were unloaded by this GC event"),
          GcEventStatisticValueElement.NR_OF_UNLOADED_CLASSES, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Allowed versus used dead space, split into non-perm and perm. All four are plain byte amounts
   * with no maximum attached.
   */
  ALLOWED_NON_PERM_DEAD_SPACE(I18n._t(XFLD, "Allowed dead space in non-perm gens"),
          I18n._t(XTOL, "The dead space that is allowed during this GC event in the non-perm space"),
          GcEventStatisticValueElement.ALLOWED_NON_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter),
  USED_NON_PERM_DEAD_SPACE(I18n._t(XFLD, "Used dead space in non-perm gens"),
          I18n._t(XTOL, "The dead space that is used during this GC event in the non-perm space"),
          GcEventStatisticValueElement.USED_NON_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter),
  ALLOWED_PERM_DEAD_SPACE(I18n._t(XFLD, "Allowed dead space in perm gens"),
          I18n._t(XTOL, "The dead space that is allowed during this GC event in the perm space"),
          GcEventStatisticValueElement.ALLOWED_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter),
  USED_PERM_DEAD_SPACE(I18n._t(XFLD, "Used dead space in perm gens"),
          I18n._t(XTOL, "The dead space that is used during this GC event in the perm space"),
          GcEventStatisticValueElement.USED_PERM_DEAD_SPACE, GcStatisticConverter.NrOfBytesConverter),

  /**
   * The four mark-and-compact phases each get a duration column (ElapsedTimeConverter) and a CPU
   * time column (CpuTimeConverter), in phase order 1 to 4.
   */
  PHASE_1_DURATION(I18n._t(XFLD, "Phase 1 (marking) duration"),
          I18n._t(XTOL, "The duration of the first phase of the mark-and-compact\n" + "algorithm: marking all live objects"),
          GcEventStatisticValueElement.PHASE_1_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PHASE_1_CPU_TIME(I18n._t(XFLD, "Phase 1 (marking) CPU time"),
          I18n._t(XTOL, "The duration of the first phase of the mark-and-compact\n" + "algorithm: marking all live objects"),
          GcEventStatisticValueElement.PHASE_1_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  PHASE_2_DURATION(I18n._t(XFLD, "Phase 2 (address calculation) duration"),
          I18n._t(XTOL, "The duration of the second phase of the mark-and-compact\n" + "algorithm: calculating new addresses"),
          GcEventStatisticValueElement.PHASE_2_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PHASE_2_CPU_TIME(I18n._t(XFLD, "Phase 2 (address calculation) CPU time"),
          I18n._t(XTOL, "The duration of the second phase of the mark-and-compact\n" + "algorithm: calculating new addresses"),
          GcEventStatisticValueElement.PHASE_2_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  PHASE_3_DURATION(I18n._t(XFLD, "Phase 3 (updating pointers) duration"),
          I18n._t(XTOL, "The duration of the third phase of the mark-and-compact\n" + "algorithm: updating pointers"),
          GcEventStatisticValueElement.PHASE_3_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PHASE_3_CPU_TIME(I18n._t(XFLD, "Phase 3 (updating pointers) CPU time"),
          I18n._t(XTOL, "The duration of the third phase of the mark-and-compact\n" + "algorithm: updating pointers"),
          GcEventStatisticValueElement.PHASE_3_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  PHASE_4_DURATION(I18n._t(XFLD, "Phase 4 (moving objects) duration"),
          I18n._t(XTOL, "The duration of the fourth phase of the mark-and-compact\n" + "algorithm: moving objects"),
          GcEventStatisticValueElement.PHASE_4_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PHASE_4_CPU_TIME(I18n._t(XFLD, "Phase 4 (moving objects) CPU time"),
          I18n._t(XTOL, "The duration of the fourth phase of the mark-and-compact\n" + "algorithm: moving objects"),
          GcEventStatisticValueElement.PHASE_4_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

  /**
   * A thread count shown through the count converter, like the other thread-number columns.
   */
  NR_OF_PARALLEL_COMPACT_THREADS(I18n._t(XFLD, "Parallel compact threads"),
          I18n._t(XTOL, "The number of threads that were used for the parallel compact step of this GC event"),
          GcEventStatisticValueElement.NR_OF_PARALLEL_COMPACT_THREADS, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * The tooltip joins two separately translated paragraphs with an untranslated blank line.
   * FAILED_STEALS_WITH_YIELD below instead writes its explanation inside one translatable string,
   * so it is translated as a single unit and does not share text with these two.
   */
  SUCCESSFUL_STEALS(I18n._t(XFLD, "Successful steal operations"),
          I18n._t(XTOL, "The number of successful steal operations performed by any of the parallel garbage\n"
                  + "collection threads.")
                  + "\n\n"
                  + I18n._t(XTOL, "The work items of a parallel garbage collection are stored in work queues per thread.\n"
                          + "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
                          + "the queue of another thread. This may succeed or fail depending on the filling level\n"
                          + "of the other queue."),
          GcEventStatisticValueElement.SUCCESSFUL_STEALS, GcStatisticConverter.NrOfObjectsConverter),
  FAILED_STEALS(I18n._t(XFLD, "Failed steal operations"),
          I18n._t(XTOL, "The number of failed steal operations performed by any of the parallel garbage\n"
                  + "collection threads.")
                  + "\n\n"
                  + I18n._t(XTOL, "The work items of a parallel garbage collection are stored in work queues per thread.\n"
                          + "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
                          + "the queue of another thread. This may succeed or fail depending on the filling level\n"
                          + "of the other queue."),
          GcEventStatisticValueElement.FAILED_STEALS, GcStatisticConverter.NrOfObjectsConverter),
  FAILED_STEALS_WITH_YIELD(I18n._t(XFLD, "Failed steals and yields"),
          I18n._t(XTOL, "The number of failed steal operations performed by any of the parallel garbage\n"
                  + "collection threads that led to a yield.\n"
                  + "\n"
                  + "The work items of a parallel garbage collection are stored in work queues per thread.\n"
                  + "If the work queue of a thread becomes empty, it will try to \"steal\" some work from\n"
                  + "the queue of another thread. This may succeed or fail depending on the filling level\n"
                  + "of the other queue. If a steal operation failed it may cause the thread to yield."),
          GcEventStatisticValueElement.FAILED_STEALS_WITH_YIELD, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * A flag telling whether promotion failed in this event, shown through BooleanTypeConverter.
   */
  IS_PROMOTION_FAILED(I18n._t(XFLD, "Promotion failed"), I18n._t(XTOL, "Did the promotion fail?"),
          GcEventStatisticValueElement.IS_PROMOTION_FAILED, GcStatisticConverter.BooleanTypeConverter),
  /**
   * The PLAB size is a plain byte amount. Its short description is the same as YOUNG_PLABSIZE's,
   * so the two are distinguishable only by constant and element.
   */
  PLABSIZE(I18n._t(XFLD, "Size of to-space PLAB (per thread)"),
          I18n._t(XTOL, "The size of the per thread promotion local allocation buffer (PLAB) in bytes.\n"
                  + "To achieve fast allocation even with several parallel threads, thread local\n"
                  + "allocation buffers are used. Each thread can then allocate in its own region\n"
                  + "without any additional locking."),
          GcEventStatisticValueElement.PLABSIZE, GcStatisticConverter.NrOfBytesConverter),

  /**
   * An array-valued element (type code 3) shown as NrOfBytesByAge. Passing a SubAttributesGetter
   * picks the six-argument constructor, so subAttributes stays null. The column then expands into
   * one child column per age slot of whichever event it is asked about.
   */
  AGE_SIZES(I18n._t(XCOL, "Sizes by age"), I18n._t(XFLD, "Object sizes by age"),
          I18n._t(XTOL, "The overall sizes of (alive) objects with the given age before the GC"),
          GcEventStatisticValueElement.AGE_SIZES, new GcStatisticConverter.EventConverterBase(NrOfBytesByAge.class) {
            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
              // 3 is the array value type
              assert element.getType() == 3;
              // Same event lookup as CAUSING_OBJECT_TYPE: eventId indexes the statistic's event
              // array directly.
              GcEventBase event = gcStatistic.getEvents()[eventId];
              return new NrOfBytesByAge(element.getArrayValue(event));
            }

            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
              assert element.getType() == 3;
              // The aggregated value stores the whole age array as one object, hence the long[]
              // cast. The total is ignored here too.
              return new NrOfBytesByAge((long[]) value.getElementValue(element));
            }
          }, new SubAttributesGetter() {
            @SuppressWarnings("unchecked")
            @Override
            public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(ObjectPair<GcStatistic, Integer> event) {
              // The number of age slots comes from this event's own distribution, so different
              // events can yield different numbers of children. The cast to AmountByAge requires
              // the entry built above to be one. Naming AGE_SIZES inside its own constant's
              // initializer is legal because this body runs only later, when getSubAttributes is
              // called.
              int distributionSize = ((AmountByAge) AGE_SIZES.getValue(event)).getDistribution().length;
              // Java forbids creating arrays of a generic type, hence the raw Attribute array and
              // the unchecked suppression on this method.
              Attribute<ObjectPair<GcStatistic, Integer>>[] result = new Attribute[distributionSize];

              for (int i = 0; i < distributionSize; i++) {
                // Slot i is labelled with age i + 1. For a distribution of length 3, the children
                // read indices 0, 1 and 2 and are titled ages 1, 2 and 3. The false flag makes
                // createAgeDistrSubAttr produce byte entries.
                result[i] = createAgeDistrSubAttr(AGE_SIZES, false, i, I18n._t(XFLD, "Size of objects of age {0}", i + 1));
              }

              // A new array and new child attributes are built on every call; nothing is cached in
              // the constant.
              return result;
            }
          }),
  /**
   * Mirrors AGE_SIZES for object counts: the entries are NrOfObjectsByAge and the child columns
   * are created with the number flag set.
   */
  AGE_COUNTS(I18n._t(XCOL, "Objects by age"), I18n._t(XFLD, "Number of objects by age"),
          I18n._t(XTOL, "The number of (alive) objects with the given age before the GC"),
          GcEventStatisticValueElement.AGE_COUNTS, new GcStatisticConverter.EventConverterBase(NrOfObjectsByAge.class) {
            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
              assert element.getType() == 3;
              // As in AGE_SIZES, the array is read from the event at position eventId of the
              // statistic's event array.
              GcEventBase event = gcStatistic.getEvents()[eventId];
              return new NrOfObjectsByAge(element.getArrayValue(event));
            }

            @Override
            public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value, GcEventStatisticValue total) {
              assert element.getType() == 3;
              return new NrOfObjectsByAge((long[]) value.getElementValue(element));
            }
          }, new SubAttributesGetter() {
            @SuppressWarnings("unchecked")
            @Override
            public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(ObjectPair<GcStatistic, Integer> event) {
              // Reads this column's own distribution for the event to learn how many age slots to
              // expose; the cast relies on NrOfObjectsByAge being an AmountByAge.
              int distributionSize = ((AmountByAge) AGE_COUNTS.getValue(event)).getDistribution().length;
              Attribute<ObjectPair<GcStatistic, Integer>>[] result = new Attribute[distributionSize];

              for (int i = 0; i < distributionSize; i++) {
                // The true flag makes the children produce NrOfObjects entries. The labels again
                // run from age 1, so index 0 is shown as age 1.
                result[i] = createAgeDistrSubAttr(AGE_COUNTS, true, i, I18n._t(XFLD, "Number of objects of age {0}", i + 1));
              }

              return result;
            }
          }),

  /**
   * Three constants (this one, NR_OF_THREADS and NR_OF_GC_THREADS) share the short label "Parallel
   * threads" but read three different elements.
   */
  NR_OF_PARALLEL_GC_THREADS(I18n._t(XFLD, "Parallel threads"),
          I18n._t(XTOL, "The number of threads that were used for the parallel new GC"),
          GcEventStatisticValueElement.NR_OF_PARALLEL_GC_THREADS, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Overflow-refill counters. Success and failure are separate elements, and
   * SUCCESSFUL_OVERFLOW_REFILL_OBJECTS counts objects rather than refill operations; its whole
   * tooltip is one translatable string.
   */
  SUCCESSFUL_OVERFLOW_REFILLS(I18n._t(XFLD, "Successful overflow refills"),
          I18n._t(XTOL, "The number of successful steal operations targeting the global overflow list\n"
                  + "performed by any of the parallel garbage collection threads.")
                  + "\n\n"
                  + I18n._t(XTOL, "The work items of a parallel garbage collection are stored in work queues per\n"
                          + "thread. If the work queue of a thread becomes full, all remaining work will\n"
                          + "be pushed onto a global overflow queue. Worker threads may refill their work\n"
                          + "queues from the global overflow queue. This will fail when the overflow queue\n"
                          + "is empty."),
          GcEventStatisticValueElement.SUCCESSFUL_OVERFLOW_REFILLS, GcStatisticConverter.NrOfObjectsConverter),
  SUCCESSFUL_OVERFLOW_REFILL_OBJECTS(I18n._t(XFLD, "Number of objects from overflow refills"),
          I18n._t(XTOL, "The number of objects successfully refilled from the global overflow list\n"
                  + "performed by any of the parallel garbage collection threads.\n"
                  + "\n"
                  + "The work items of a parallel garbage collection are stored in work queues per\n"
                  + "thread. If the work queue of a thread becomes full, all remaining work will\n"
                  + "be pushed onto a global overflow queue. Worker threads may refill their work\n"
                  + "queues from the global overflow queue. To reduce the contention of the\n"
                  + "overflow queue, several objects may be \"stolen\" at once from the overflow queue."),
          GcEventStatisticValueElement.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, GcStatisticConverter.NrOfObjectsConverter),
  FAILED_OVERFLOW_REFILLS(I18n._t(XFLD, "Failed overflow refills"),
          I18n._t(XTOL, "The number of failed steal operations targeting the global overflow list\n"
                  + "performed by any of the parallel garbage collection threads.")
                  + "\n\n"
                  + I18n._t(XTOL, "The work items of a parallel garbage collection are stored in work queues per\n"
                          + "thread. If the work queue of a thread becomes full, all remaining work will\n"
                          + "be pushed onto a global overflow queue. Worker threads may refill their work\n"
                          + "queues from the global overflow queue. This will fail when the overflow queue\n"
                          + "is empty."),
          GcEventStatisticValueElement.FAILED_OVERFLOW_REFILLS, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * A plain count of cleaned cards.
   */
  NR_OF_CARDS_CLEANED(I18n._t(XFLD, "Cleaned cards"), I18n._t(XTOL, "The number of cleaned cards"),
          GcEventStatisticValueElement.NR_OF_CARDS_CLEANED, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * The remark-phase block: a flag saying whether remarking used more than one thread, a thread
   * count, a reference-processing flag, class-unloading counts, and duration/CPU pairs for
   * remarking, class unloading and symbol unloading.
   */
  IS_REMARKING_PARALLEL(I18n._t(XFLD, "Remarking was parallel"),
          I18n._t(XTOL, "Indicates whether the remarking used more than one thread."),
          GcEventStatisticValueElement.IS_REMARKING_PARALLEL, GcStatisticConverter.BooleanTypeConverter),
  NR_OF_THREADS(I18n._t(XFLD, "Parallel threads"), I18n._t(XTOL, "The number of parallel threads that were used"),
          GcEventStatisticValueElement.NR_OF_THREADS, GcStatisticConverter.NrOfObjectsConverter),
  IS_REFERENCE_PROCESSING_PARALLEL(I18n._t(XFLD, "Reference processing was parallel"),
          I18n._t(XTOL, "Indicates whether the processing of Reference objects (e.g. SoftReference objects) used more than one thread"),
          GcEventStatisticValueElement.IS_REFERENCE_PROCESSING_PARALLEL, GcStatisticConverter.BooleanTypeConverter),
  NR_OF_NON_ARRAY_CLASSES_UNLOADED(I18n._t(XFLD, "Non-array classes unloaded"),
          I18n._t(XTOL, "The number of unloaded non-array classes"),
          GcEventStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_UNLOADED, GcStatisticConverter.NrOfObjectsConverter),
  NR_OF_ARRAY_CLASSES_UNLOADED(I18n._t(XFLD, "Array classes unloaded"),
          I18n._t(XTOL, "The number of unloaded array classes"),
          GcEventStatisticValueElement.NR_OF_ARRAY_CLASSES_UNLOADED, GcStatisticConverter.NrOfObjectsConverter),
  REMARKING_DURATION(I18n._t(XFLD, "Remarking duration"), I18n._t(XTOL, "The duration of the remarking phase"),
          GcEventStatisticValueElement.REMARKING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  REMARKING_CPU_TIME(I18n._t(XFLD, "Remarking CPU time"), I18n._t(XTOL, "The CPU time consumed by the remarking phase"),
          GcEventStatisticValueElement.REMARKING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  CLASS_UNLOADING_DURATION(I18n._t(XFLD, "Class unloading duration"), I18n._t(XTOL, "The duration of the class unloading"),
          GcEventStatisticValueElement.CLASS_UNLOADING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  CLASS_UNLOADING_CPU_TIME(I18n._t(XFLD, "Class unloading CPU time"),
          I18n._t(XTOL, "The CPU time consumed by the class unloading"),
          GcEventStatisticValueElement.CLASS_UNLOADING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  SYMBOL_UNLOADING_DURATION(I18n._t(XFLD, "Symbol unloading duration"),
          I18n._t(XTOL, "The duration of the symbol unloading"),
          GcEventStatisticValueElement.SYMBOL_UNLOADING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  SYMBOL_UNLOADING_CPU_TIME(I18n._t(XFLD, "Symbol unloading CPU time"),
          I18n._t(XTOL, "The CPU time consumed by the symbol unloading"),
          GcEventStatisticValueElement.SYMBOL_UNLOADING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),
  /**
   * The duration/CPU pair for reference processing as a whole, alongside the per-kind pairs
   * defined earlier. The values are read from their own elements, not summed from the per-kind
   * columns.
   */
  REFERENCE_HANDLING_DURATION(I18n._t(XFLD, "Reference processing duration"),
          I18n._t(XTOL, "The duration of handling Reference objects"),
          GcEventStatisticValueElement.REFERENCE_HANDLING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  REFERENCE_HANDLING_CPU_TIME(I18n._t(XFLD, "Reference processing CPU time"),
          I18n._t(XTOL, "The CPU time consumed by handling Reference objects"),
          GcEventStatisticValueElement.REFERENCE_HANDLING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

  /**
   * The enqueueing duration and CPU time follow the same pairing of ElapsedTimeConverter and
   * CpuTimeConverter.
   */
  REFERENCE_ENQUEUEING_DURATION(I18n._t(XFLD, "Reference enqueueing duration"),
          I18n._t(XTOL, "The duration of enqueueing Reference objects"),
          GcEventStatisticValueElement.REFERENCE_ENQUEUEING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  REFERENCE_ENQUEUEING_CPU_TIME(I18n._t(XFLD, "Reference enqueueing CPU time"),
          I18n._t(XTOL, "The CPU time consumed by enqueueing Reference objects"),
          GcEventStatisticValueElement.REFERENCE_ENQUEUEING_CPU_TIME, GcStatisticConverter.CpuTimeConverter),

  /**
   * Committed sizes are themselves shown through MemoryUsageConverter, with only the generation
   * maximum as their limit.
   */
  COMMITTED_BYTES_IN_OLD(I18n._t(XFLD, "Committed in 'old generation'"),
          I18n._t(XTOL, "The number of bytes that were committed in the old generation"),
          GcEventStatisticValueElement.COMMITTED_BYTES_IN_OLD,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_OLD_GEN_SIZE)),

  PERM_COMMITTED(I18n._t(XFLD, "Committed in 'perm generation'"),
          I18n._t(XTOL, "The the number of committed bytes in the permanent generation."),
          GcEventStatisticValueElement.PERM_COMMITTED,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_PERM_GEN_SIZE)),

  /**
   * Counts of non-array and array classes, each from its own element.
   */
  NR_OF_NON_ARRAY_CLASSES(I18n._t(XFLD, "Non-array classes"),
          I18n._t(XTOL, "The number of non-array classes loaded during this GC event"),
          GcEventStatisticValueElement.NR_OF_NON_ARRAY_CLASSES, GcStatisticConverter.NrOfObjectsConverter),
  NR_OF_ARRAY_CLASSES(I18n._t(XFLD, "Array classes"),
          I18n._t(XTOL, "The number of array classes loaded during this GC event"),
          GcEventStatisticValueElement.NR_OF_ARRAY_CLASSES, GcStatisticConverter.NrOfObjectsConverter),

  /**
   * Concurrency and parallelism flags, each shown through BooleanTypeConverter.
   */
  IS_MARKING_CONCURRENT(I18n._t(XFLD, "Marking was concurrent"),
          I18n._t(XTOL, "Indicates whether the marking phase was concurrent"),
          GcEventStatisticValueElement.IS_MARKING_CONCURRENT, GcStatisticConverter.BooleanTypeConverter),

  IS_PARALLEL(I18n._t(XFLD, "Is parallel"),
          I18n._t(XTOL, "Indicates whether the event used more than one thread."),
          GcEventStatisticValueElement.IS_PARALLEL, GcStatisticConverter.BooleanTypeConverter),

  /**
   * The third "Parallel threads" column, read from NR_OF_GC_THREADS.
   */
  NR_OF_GC_THREADS(I18n._t(XFLD, "Parallel threads"),
          I18n._t(XTOL, "The number of parallel threads that were used for the event"),
          GcEventStatisticValueElement.NR_OF_GC_THREADS, GcStatisticConverter.NrOfObjectsConverter),

  IS_SWEEPING_CONCURRENT(I18n._t(XFLD, "Sweeping was concurrent"),
          I18n._t(XTOL, "Indicates whether the sweeping phase was concurrent"),
          GcEventStatisticValueElement.IS_SWEEPING_CONCURRENT, GcStatisticConverter.BooleanTypeConverter),

  /**
   * Concurrent promotion and allocation amounts in old and perm. These are plain byte values
   * without a maximum.
   */
  BYTES_PROMOTED_TO_OLD(I18n._t(XFLD, "Concurrently promoted to old gen"),
          I18n._t(XTOL, "The number of bytes concurrently promoted to old generation"),
          GcEventStatisticValueElement.BYTES_PROMOTED_TO_OLD, GcStatisticConverter.NrOfBytesConverter),

  BYTES_ALLOCATED_IN_OLD(I18n._t(XFLD, "Concurrently allocated in old gen"),
          I18n._t(XTOL, "The number of bytes concurrently allocated in old generation"),
          GcEventStatisticValueElement.BYTES_ALLOCATED_IN_OLD, GcStatisticConverter.NrOfBytesConverter),

  BYTES_ALLOCATED_IN_PERM(I18n._t(XFLD, "Concurrently allocated in perm gen"),
          I18n._t(XTOL, "The number of bytes concurrently allocated in perm generation"),
          GcEventStatisticValueElement.BYTES_ALLOCATED_IN_PERM, GcStatisticConverter.NrOfBytesConverter),

  /**
   * The four non-coalescable block constants (count and size, old and perm) share the second
   * tooltip paragraph, joined to the first by an untranslated blank line. A wording change must be
   * repeated in all four.
   */
  NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD(I18n._t(XFLD, "Non-coalescable blocks in old gen"),
          I18n._t(XTOL, "The number of free blocks in the old generation that cannot be coalesced.")
                  + "\n\n"
                  + I18n._t(XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
                          + "intermediate garbage collection results. These blocks may become reusable\n"
                          + "at a later point in time but currently prevent coalescing of free blocks."),
          GcEventStatisticValueElement.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, GcStatisticConverter.NrOfBytesConverter),

  SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD(I18n._t(XFLD, "Non-coalescable bytes in old gen"),
          I18n._t(XTOL, "The number of bytes occupied by free blocks in the old generation that cannot be coalesced.")
                  + "\n\n"
                  + I18n._t(XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
                          + "intermediate garbage collection results. These blocks may become reusable\n"
                          + "at a later point in time but currently prevent coalescing of free blocks."),
          GcEventStatisticValueElement.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD, GcStatisticConverter.NrOfBytesConverter),

  NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM(I18n._t(XFLD, "Non-coalescable blocks in perm gen"),
          I18n._t(XTOL, "The number of free blocks in the perm generation that cannot be coalesced.")
                  + "\n\n"
                  + I18n._t(XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
                          + "intermediate garbage collection results. These blocks may become reusable\n"
                          + "at a later point in time but currently prevent coalescing of free blocks."),
          GcEventStatisticValueElement.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, GcStatisticConverter.NrOfBytesConverter),

  SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM(I18n._t(XFLD, "Non-coalescable bytes in perm gen"),
          I18n._t(XTOL, "The number of bytes occupied by free blocks in the perm generation that cannot be coalesced.")
                  + "\n\n"
                  + I18n._t(XTOL, "Some parts of the free space may be reused for other purposes, e.g. storing\n"
                          + "intermediate garbage collection results. These blocks may become reusable\n"
                          + "at a later point in time but currently prevent coalescing of free blocks."),
          GcEventStatisticValueElement.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM, GcStatisticConverter.NrOfBytesConverter),

  /**
   * Bitmap clearing is measured in bytes, and the yield count that follows is a plain count.
   */
  CLEARED_BITMAP_BYTES(I18n._t(XFLD, "Bytes cleared in marking bitmap"),
          I18n._t(XTOL, "The number of bytes cleared in the marking bitmap."),
          GcEventStatisticValueElement.CLEARED_BITMAP_BYTES, GcStatisticConverter.NrOfBytesConverter),
  YIELD_COUNT(I18n._t(XFLD, "Number of yields"),
          I18n._t(XTOL, "The number of times the concurrent bitmap clearing yielded to allow mutator activity."),
          GcEventStatisticValueElement.YIELD_COUNT, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * Non-perm heap columns are set against MAX_NON_PERM_GEN_SIZE. Among them, only
   * BYTES_IN_NON_PERM_AFTER below also passes a committed element,
   * COMMITTED_BYTES_IN_NON_PERM_AFTER_GC.
   */
  BYTES_IN_NON_PERM_BEFORE(I18n._t(XFLD, "Used in Java heap before event"),
          I18n._t(XTOL, "The number of bytes that were used in the non-perm heap before the event."),
          GcEventStatisticValueElement.BYTES_IN_NON_PERM_BEFORE,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
  LIVE_BYTES_IN_NON_PERM(I18n._t(XFLD, "Live in Java heap before event"),
          I18n._t(XTOL, "The number of bytes that were alive in the non-perm heap."),
          GcEventStatisticValueElement.LIVE_BYTES_IN_NON_PERM,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
  GARBAGE_IN_NON_PERM(I18n._t(XFLD, "Garbage in Java heap before event"),
          I18n._t(XTOL, "The number of used bytes in the non-perm heap that were not alive."),
          GcEventStatisticValueElement.GARBAGE_IN_NON_PERM,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
  /**
   * Region-based counts and sizes, split between the count converter and the byte converter.
   */
  GARBAGE_REGION_COUNT(I18n._t(XFLD, "Garbage only heap regions"),
          I18n._t(XTOL, "The number of heap regions that were found to contain only garbage."),
          GcEventStatisticValueElement.GARBAGE_REGION_COUNT, GcStatisticConverter.NrOfObjectsConverter),
  BYTES_IN_GARBAGE_REGIONS(I18n._t(XFLD, "Bytes in garbage only heap regions"),
          I18n._t(XTOL, "The number of bytes in heap regions that were found to contain only garbage."),
          GcEventStatisticValueElement.BYTES_IN_GARBAGE_REGIONS, GcStatisticConverter.NrOfBytesConverter),
  REGIONS_TO_BE_CLEANED_COUNT(I18n._t(XFLD, "Heap regions to be cleaned"),
          I18n._t(XTOL, "The the number of heap regions to be cleaned up."),
          GcEventStatisticValueElement.REGIONS_TO_BE_CLEANED_COUNT, GcStatisticConverter.NrOfObjectsConverter),
  BYTES_FREED_IN_NON_PERM(I18n._t(XFLD, "Freed in Java heap by this GC"),
          I18n._t(XTOL, "The number of bytes freed in the Java heap during concurrent cleanup."),
          GcEventStatisticValueElement.BYTES_FREED_IN_NON_PERM,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
  /**
   * A plain count of iterations done in the counting phase.
   */
  NR_OF_ITERATIONS(I18n._t(XFLD, "Heap iterations"),
          I18n._t(XTOL, "The the number of iterations done in the counting phase."),
          GcEventStatisticValueElement.NR_OF_ITERATIONS, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * A flag for marking stack overflow, shown through BooleanTypeConverter.
   */
  HAS_MARKING_STACK_OVERFLOW_OCCURRED(I18n._t(XFLD, "Marking stack overflow occurred"),
          I18n._t(XTOL, "Indicates whether a marking stack overflow has occurred."),
          GcEventStatisticValueElement.HAS_MARKING_STACK_OVERFLOW_OCCURRED, GcStatisticConverter.BooleanTypeConverter),
  /**
   * Final-marking scan statistics: scanned bytes through the byte converter and reached references
   * through the count converter.
   */
  NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING(I18n._t(XFLD, "Bytes Scanned"),
          I18n._t(XTOL, "The number of bytes scanned during the final marking phase."),
          GcEventStatisticValueElement.NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING, GcStatisticConverter.NrOfBytesConverter),
  NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING(I18n._t(XFLD, "Object References Reached"),
          I18n._t(XTOL, "The number of object references encountered during the final marking phase."),
          GcEventStatisticValueElement.NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING, GcStatisticConverter.NrOfObjectsConverter),
  /**
   * A flag telling whether the initial marking was done as part of a partial GC or on its own.
   */
  IS_PART_OF_PARTIAL_GC(I18n._t(XFLD, "Part of partial GC"),
          I18n._t(XTOL, "Indicates whether the initial marking was done as part of a partial garbage collection or stand-alone."),
          GcEventStatisticValueElement.IS_PART_OF_PARTIAL_GC, GcStatisticConverter.BooleanTypeConverter),
  /**
   * The only non-perm usage column that also names a committed element, pairing the after-event
   * usage with the committed size after GC.
   */
  BYTES_IN_NON_PERM_AFTER(I18n._t(XFLD, "Used in Java heap after event"),
          I18n._t(XTOL, "The number of bytes that were used in the non-perm heap after the event."),
          GcEventStatisticValueElement.BYTES_IN_NON_PERM_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
                  GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC)),
  COMMITTED_BYTES_IN_NON_PERM_AFTER(I18n._t(XFLD, "Committed in Java heap after event"),
          I18n._t(XTOL, "The number of committed bytes in the Java heap after the event."),
          GcEventStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER,
          new GcStatisticConverter.MemoryUsageConverter(GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE)),
  /**
   * A flag telling whether this incremental GC included an initial marking.
   */
  HAS_INITIAL_MARKING(I18n._t(XFLD, "Includes initial marking"),
          I18n._t(XTOL, "Indicates whether an initial marking was done as part of this incremental garbage collection."),
          GcEventStatisticValueElement.HAS_INITIAL_MARKING, GcStatisticConverter.BooleanTypeConverter),

  /**
   * Young and old PLAB sizes are plain byte amounts. YOUNG_PLABSIZE reuses PLABSIZE's short label.
   */
  YOUNG_PLABSIZE(I18n._t(XFLD, "Size of to-space PLAB (per thread)"),
          I18n._t(XTOL, "The size in bytes of the per thread promotion local allocation buffer (PLAB)\n"
                  + "for young objects.\n"
                  + "To achieve fast allocation even with several parallel threads, thread local\n"
                  + "allocation buffers are used. Each thread can then allocate in its own region\n"
                  + "without any additional locking."),
          GcEventStatisticValueElement.YOUNG_PLABSIZE, GcStatisticConverter.NrOfBytesConverter),
  OLD_PLABSIZE(I18n._t(XFLD, "Size of 'old' space PLAB (per thread)"),
          I18n._t(XTOL, "The size in bytes of the per thread promotion local allocation buffer (PLAB)\n"
                  + "for old objects.\n"
                  + "To achieve fast allocation even with several parallel threads, thread local\n"
                  + "allocation buffers are used. Each thread can then allocate in its own region\n"
                  + "without any additional locking."),
          GcEventStatisticValueElement.OLD_PLABSIZE, GcStatisticConverter.NrOfBytesConverter),

  /**
   * The wait for root scanning is shown as a plain elapsed time.
   */
  CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION(I18n._t(XFLD, "Root Scan Wait duration"),
          I18n._t(XTOL, "The duration spent waiting for the root scanning phase of the concurrent\n"
                  + "marking to finish."),
          GcEventStatisticValueElement.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, GcStatisticConverter.ElapsedTimeConverter),

  /**
   * Parallel sub-phase timings shown with ElapsedTimeConverter. The remembered-set buffer count
   * between them goes through the count converter.
   */
  PARALLEL_ROOT_SCANNING_DURATION(I18n._t(XFLD, "Root Scanning"),
          I18n._t(XTOL, "The duration of the parallel root scanning."),
          GcEventStatisticValueElement.PARALLEL_ROOT_SCANNING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION(I18n._t(XFLD, "SATB Filtering"),
          I18n._t(XTOL, "The duration of the parallel snapshot-at-the-beginning filtering."),
          GcEventStatisticValueElement.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PARALLEL_REMEMBERED_SET_UPDATING_DURATION(I18n._t(XFLD, "Remembered Set Updating"),
          I18n._t(XTOL, "The duration of the parallel updating of the remembered set."),
          GcEventStatisticValueElement.PARALLEL_REMEMBERED_SET_UPDATING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING(I18n._t(XFLD, "Remembered Set Update Buffers"),
          I18n._t(XTOL, "The number of buffers processed parallelly during the remembered set update."),
          GcEventStatisticValueElement.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING, GcStatisticConverter.NrOfObjectsConverter),
  PARALLEL_REMEMBERED_SET_SCANNING_DURATION(I18n._t(XFLD, "Remembered Set Scanning"),
          I18n._t(XTOL, "The duration of the parallel scanning of the remembered set."),
          GcEventStatisticValueElement.PARALLEL_REMEMBERED_SET_SCANNING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  PARALLEL_OBJECT_COPYING_DURATION(I18n._t(XFLD, "Object Copying"),
          I18n._t(XTOL, "The duration of the parallel copying of objects."),
          GcEventStatisticValueElement.PARALLEL_OBJECT_COPYING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  /**
   * Card table clearing and collection set handling durations, again plain elapsed times.
   */
  CARD_TABLE_CLEARING_DURATION(I18n._t(XFLD, "Card Table Clearing"),
          I18n._t(XTOL, "The duration of clearing the card table."),
          GcEventStatisticValueElement.CARD_TABLE_CLEARING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  COLLECTION_SET_CHOOSING_DURATION(I18n._t(XFLD, "Collection Set Choosing"),
          I18n._t(XTOL, "The duration of choosing the collection set."),
          GcEventStatisticValueElement.COLLECTION_SET_CHOOSING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  COLLECTION_SET_FREEING_DURATION(I18n._t(XFLD, "Collection Set Freeing"),
          I18n._t(XTOL, "The duration of freeing the collection set."),
          GcEventStatisticValueElement.COLLECTION_SET_FREEING_DURATION, GcStatisticConverter.ElapsedTimeConverter),
  /**
   * A flag element rendered by YoungMixedConverter instead of BooleanTypeConverter.
   */
  HAS_ONLY_YOUNG_REGIONS(I18n._t(XFLD, "Collected Regions"),
          I18n._t(XTOL, "Indicates the type of heap regions that were collected as part of this incremental garbage collection."),
          GcEventStatisticValueElement.HAS_ONLY_YOUNG_REGIONS, GcStatisticConverter.YoungMixedConverter),
  /**
   * The semicolon after this last constant ends the constant list. New constants go before it, and
   * the fields and static block must follow it.
   */
  SCANNED_ROOT_REGION_COUNT(I18n._t(XFLD, "Scanned root regions"),
          I18n._t(XTOL, "The number of root regions that were scanned during this phase."),
          GcEventStatisticValueElement.SCANNED_ROOT_REGION_COUNT, GcStatisticConverter.NrOfObjectsConverter);

  // Maps the ordinal of a value element to the attribute displaying it
  private static final GcEventAttribute[] attribute4Element;

  static {
    // Runs after every constant has been constructed, because an enum's constants are initialized
    // before later static initializers. The array is sized by the element enum, so every element
    // ordinal has a slot. Elements with no constant keep a null slot, and if two constants named
    // the same element, the one declared later would win.
    attribute4Element = new GcEventAttribute[GcEventStatisticValueElement.values().length];
    for (final GcEventAttribute attribute : GcEventAttribute.values()) {
      // Each constant stores itself at its element's ordinal; for example, TIME_STAMP lands at
      // GcEventStatisticValueElement.TIME_STAMP.ordinal().
      attribute4Element[attribute.element.ordinal()] = attribute;
    }
  }

  /**
   * Each constructor sets the converter and element and never changes them afterwards, so a
   * constant's value path is fixed for its lifetime.
   */
  private GcStatisticConverter converter;
  private GcEventStatisticValueElement element;
  /**
   * columnName is null for constants declared with two texts, and getColumnName treats null as
   * "use the short description".
   */
  private String longDescription, shortDescription, columnName;
  /**
   * Each constructor sets exactly one of subAttributes and subAttrGetter and leaves the other
   * null. getSubAttributes checks the getter first.
   */
  private Attribute<ObjectPair<GcStatistic, Integer>>[] subAttributes;
  private SubAttributesGetter subAttrGetter;

  /**
   * Used by constants declared with two texts. It delegates with a null column name. When no
   * trailing attributes are given, the varargs array is empty rather than null.
   */
  GcEventAttribute(final String shortDescription, final String longDescription, final GcEventStatisticValueElement element, final GcStatisticConverter converter,
          final Attribute<?>... subAttributes
  ) {
    this(null, shortDescription, longDescription, element, converter, subAttributes);
  }

  /**
   * Suppresses the warning for the array cast below: the varargs parameter is typed
   * Attribute<?>[], and nothing checks at runtime that its entries accept a (GcStatistic, Integer)
   * pair.
   */
  @SuppressWarnings("unchecked")
  GcEventAttribute(final String columnName, final String shortDescription, final String longDescription,
          final GcEventStatisticValueElement element, final GcStatisticConverter converter,
          final Attribute<?>... subAttributes
  ) {
    this.element = element;
    this.converter = converter;
    this.longDescription = longDescription;
    this.shortDescription = shortDescription;
    this.columnName = columnName;
    this.subAttributes = (Attribute<ObjectPair<GcStatistic, Integer>>[]) subAttributes;
    // No getter in this form, so getSubAttributes returns the fixed array, which is empty for
    // every constant that passes no extra attributes.
    subAttrGetter = null;
  }

  /**
   * Chosen by AGE_SIZES and AGE_COUNTS. It leaves subAttributes null so that children come only
   * from the getter.
   */
  GcEventAttribute(final String columnName, final String shortDescription, final String longDescription, final GcEventStatisticValueElement element,
          final GcStatisticConverter converter, final SubAttributesGetter subAttrGetter) {
    this.element = element;
    this.converter = converter;
    this.longDescription = longDescription;
    this.shortDescription = shortDescription;
    this.columnName = columnName;
    subAttributes = null;
    this.subAttrGetter = subAttrGetter;
  }

  /**
   * The entry class is whatever the converter declares, for example NormalString for EVENT_TYPE or
   * NrOfBytesByAge for AGE_SIZES.
   */
  public Class<? extends ProviderEntry> getType() {
    return converter.getType();
  }

  public ProviderEntry getValue(final ObjectPair<GcStatistic, Integer> event) {
    // Unpacks the pair: the first part is the statistic that holds the events, the second the
    // event index. A null index throws NullPointerException at intValue().
    return converter.getValue(element, event.getFirst(), event.getSecond().intValue());
  }

  /**
   * The aggregated path, which getEntry also uses. It hands the converter both the value and the
   * total, so the converter can relate the two.
   */
  public ProviderEntry getValue(final GcEventStatisticValue value, final GcEventStatisticValue total) {
    return converter.getValue(element, value, total);
  }

  public String getColumnName() {
    // Falls back to the short description when the constant has no XCOL text. For TIME_STAMP, for
    // instance, the header is "Start time".
    return columnName == null ? getShortDescription() : columnName;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public String getLongDescription() {
    return longDescription;
  }

  public GcEventStatisticValueElement getValueElement() {
    return element;
  }

  /**
   * Getter-based constants always report true, even when the getter would return an empty array
   * for a given event, for example an event with a zero-length age distribution.
   */
  public boolean hasSubAttributes() {
    return subAttrGetter != null || (subAttributes != null && subAttributes.length > 0);
  }

  public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(final ObjectPair<GcStatistic, Integer> event) {
    if (subAttrGetter != null) {
      // The getter takes precedence and builds the children for the given event.
      return subAttrGetter.getSubAttributes(event);
    }
    if (subAttributes == null) {
      // GcEventAttribute[0] is assignable to the declared return type because arrays are covariant
      // and this enum implements the same Attribute type.
      return new GcEventAttribute[0];
    } else {
      // The constant's own array is returned without a copy, so callers must not modify it.
      return subAttributes;
    }
  }

  public int getTimeSeriesIndex() {
    // Every constant throws here. The age child columns built by createAgeDistrSubAttr return -1
    // instead.
    throw new UnsupportedOperationException("Time series index is not mapped in GC Event attributes");
  }

  public static ProviderEntry getEntry(final GcEventStatisticValueElement element, final GcEventStatisticValue value, final GcEventStatisticValue total) {
    // Looks up the constant for the element by ordinal and evaluates it on an aggregated value. An
    // element with no constant hits a null slot and throws NullPointerException.
    return attribute4Element[element.ordinal()].getValue(value, total);
  }

  public static GcEventAttribute getAttributeForElement(final GcEventStatisticValueElement element) {
    // Returns null for an element that no constant declares, so callers must handle that case.
    return attribute4Element[element.ordinal()];
  }

  // Creates an attribute showing a single age slot of the given age distribution attribute
  private static Attribute<ObjectPair<GcStatistic, Integer>> createAgeDistrSubAttr(final GcEventAttribute distributionAttr, final boolean number,
          final int pos, final String text) {
    // Each child captures its parent distribution attribute, a flag, a slot position and a label.
    // On every getValue it re-evaluates the parent for the given event and picks out one slot. pos
    // must lie within that event's distribution, otherwise ArrayIndexOutOfBoundsException is
    // thrown; children built for one event therefore fit only events whose distribution is at
    // least as long.
    return new Attribute<ObjectPair<GcStatistic, Integer>>() {

      public ProviderEntry getValue(final ObjectPair<GcStatistic, Integer> event) {
        final AmountByAge distributionEntry = (AmountByAge) distributionAttr.getValue(event);
        final long[] ageData = distributionEntry.getDistribution();
        // number selects object-count entries (AGE_COUNTS) over byte entries (AGE_SIZES). Both
        // receive the distribution's getMax() as their second argument, so every age slot of one
        // event shares the same maximum. Example: for a distribution {10, 40, 5} and pos 1, the
        // entry carries 40.
        return number ? new NrOfObjects(ageData[pos], distributionEntry.getMax()) : new NrOfBytes(ageData[pos], distributionEntry.getMax());
      }

      public String getShortDescription() {
        // The label built by the getter, such as "Size of objects of age 2", is returned for both
        // the short and the long description.
        return text;
      }

      public String getLongDescription() {
        return text;
      }

      public boolean hasSubAttributes() {
        // Children are leaves and never expand further.
        return false;
      }

      public Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(final ObjectPair<GcStatistic, Integer> event) {
        // Returns null rather than an empty array, unlike the enum's getSubAttributes, so callers
        // should check hasSubAttributes first.
        return null;
      }

      public Class<? extends ProviderEntry> getType() {
        // Mirrors the number flag so the declared type matches the entry getValue builds.
        return number ? NrOfObjects.class : NrOfBytes.class;
      }

      public int getTimeSeriesIndex() {
        // Returns -1 here instead of throwing, unlike the enum constants.
        return -1;
      }
    };
  }

  // Computes the sub attributes of an attribute depending on the given event
  private interface SubAttributesGetter {
    /**
     * Lets a constant compute its child columns for a specific event pair instead of holding a
     * fixed array. Implemented anonymously in AGE_SIZES and AGE_COUNTS.
     */
    Attribute<ObjectPair<GcStatistic, Integer>>[] getSubAttributes(final ObjectPair<GcStatistic, Integer> event);
  }
}
