/*
 * Maps GC statistic elements to display attributes. Each enum constant bundles localized texts, an
 * optional time-series index, the GcStatisticValueElement it reads and a converter that turns that
 * element's data into a ProviderEntry. Callers either hold a constant and call getValue, with a
 * GcStatistic event or with a value and total pair, or look a constant up by element through the
 * static table. That table is filled once, after every constant exists. The constants only store
 * configuration, and both getValue paths hand the work to the converter along with the constant's
 * own element.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XFLD;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;
import static com.sap.jvm.profiling.presentation.typed.gc.GcStatisticConverter.*;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;

/**
 * Enumeration of Attributes which reflect information of the GC statistics in plain text.
 */
public enum GcStatisticAttribute implements Attribute<GcStatistic> {
	// @formatter:off
    GC_NR(
		_t(XFLD, "GC No."), _t(XTOL, "The GC number"), 
		GcStatisticValueElement.GC_NR,
		NormalGcIdConverter
    ),
    
    /**
     * Goes through the shared GcTypeEntryConverter. The same raw GC_TYPE element is also read
     * directly by the concurrency-group converter below, which compares it with 3.
     */
    GC_TYPE(
    		_t(XFLD, "GC Type"), _t(XTOL, "The type of the GC, i.e. full, partial or concurrent"), 
    		GcStatisticValueElement.GC_TYPE,
    		GcTypeEntryConverter
    ),
    
    /**
     * A constant with an int between the tooltip text and the element uses the constructor that
     * stores that int as its time-series index, here 45. Constants written without one get -1 from
     * the delegating constructors.
     */
    MAX_PAUSE_TIME(
    		_t(XFLD, "Max Pause Time"), _t(XTOL, "The maximum pause time of the current GC"), 45, 
    		GcStatisticValueElement.MAX_PAUSE_TIME, 
    		ElapsedTimeMaxConverter),

    /**
     * Uses the same ElapsedTimeMaxConverter object as MAX_PAUSE_TIME. Each constant passes its own
     * element on every call, so one converter instance can serve both.
     */
    DURATION(
    		_t(XFLD, "Duration"), _t(XTOL, "The duration of the current GC"), 6, 
    		GcStatisticValueElement.DURATION, 
    		ElapsedTimeMaxConverter),

    /**
     * CpuTimeConverter is shared with CUMULATIVE_CPU_TIME further down, so per-GC and cumulative
     * CPU time go through the same conversion code.
     */
    CPU_TIME(
    		_t(XFLD, "CPU time"), _t(XTOL, "The CPU time consumed during the current GC"), 5, 
    		GcStatisticValueElement.CPU_TIME, 
    		CpuTimeConverter),
    
    /**
     * Like GC_TYPE, the cause has no time-series index, so getTimeSeriesIndex returns -1 for it.
     */
    GC_CAUSE(
    		_t(XFLD, "Cause"), _t(XTOL, "The reason why the GC was triggered"), 
    		GcStatisticValueElement.GC_CAUSE, 
    		GcCauseEntryConverter),

    /**
     * The qualified name refers to the same converter the static import of GcStatisticConverter
     * members makes available unqualified.
     */
    TIME_STAMP(
    		_t(XFLD, "Start time"), _t(XTOL, "The start time of the GC"), 
    		GcStatisticValueElement.TIME_STAMP, 
    		GcStatisticConverter.TimestampConverter),
    
    /**
     * Gets its own anonymous converter. Only the value-based paths produce visible text. Both
     * event-based paths return an empty entry, so this column stays blank when it is filled from a
     * GcStatistic event.
     */
    CONCURRENCY_GROUP(
    		_t(XFLD, "Ongoing concurrent GC"), _t(XTOL, "The concurrency group that this GC is part of."), 
    		GcStatisticValueElement.CONCURRENCY_GROUP, 
    		new GcStatisticConverter() {
    			// Tooltip pattern for a GC that overlapped the group's concurrent GC. Its {0} is
    			// filled with the group number in getEntry whenever isLast is false.
    			private final String toolTip = I18n.___2("This GC was running in parallel to the concurrent GC of group {0}");
    			// Tooltip pattern for the row that is the group's own concurrent GC. getEntry
    			// picks it when isLast is true.
    			private final String toolTipConc = I18n.___2("This GC was concurrent to the other GCs in group {0}");
    			// A single empty entry held by this converter and returned for every group-0
    			// value, so rows outside any group reuse one object.
    			private final NormalString emptyString = new NormalString("");
				
				@Override
				public ProviderEntry getValue(GcStatisticValueElement element, GcStatisticValue value, GcStatisticValue total) {
					// Element and total are ignored. The call resolves to the private one-argument
					// overload below, which reads both the group and the GC type from this single
					// value.
					return getValue(value);
				}
				
				@Override
				public ProviderEntry getValue(GcStatisticValueElement element, GcStatistic gcStatistic) {
					// The event is not read at all. Each call builds a fresh empty string rather
					// than reusing emptyString, so no group marker ever comes from this path.
					return new NormalString("");
				}
				
				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcStatistic gcStatistic, int eventId) {
					// Same as the other event-based path: the element, the event and the event id
					// are ignored, and an empty string entry is returned.
					return new NormalString("");
				}
				
				@Override
				public ProviderEntry getValue(GcEventStatisticValueElement element, GcEventStatisticValue value,GcEventStatisticValue total) {
					// Unwraps the event value to its GcStatisticValue, so event rows and plain
					// rows go through the same group logic.
					return getValue(value.getGcStatisticData());
				}

				@Override
				public Class<? extends ProviderEntry> getType() {
					// Matches every entry this converter hands out, since both the empty and the
					// marked results are NormalString instances.
					return NormalString.class;
				}

				// Derives the pair passed to getEntry from one value. The group number comes from
				// getConcurrencyGroup, and the flag comes from comparing the raw GC_TYPE element
				// with 3.
				private ProviderEntry getValue(GcStatisticValue value) {
					int phase = value.getConcurrencyGroup();
					// GC type 3 marks the concurrent GC of the group itself
		    		boolean isLast = value.getElementValue(GcStatisticValueElement.GC_TYPE) == 3L;
					// Keeps value access apart from formatting, so getEntry depends only on the
					// group number and the flag.
					return getEntry(phase, isLast);
				}
				
				// Builds the visible cell. For group 0 it returns the shared empty entry. For any
				// other group the text is two spaces, a marker character, three spaces and the
				// group number, with a tooltip. For example, group 5 with isLast false gives the
				// second marker followed by 5, with toolTip filled with 5.
				private ProviderEntry getEntry(int group, boolean isLast) {
					// Group 0 is taken to mean the GC belongs to no group. Any non-zero value,
					// negative ones included, gets a marker.
					if (group == 0) {
						return emptyString;
					}
					// The marker differs only by isLast, so the group's concurrent GC carries a
					// different mark from the GCs that overlapped it.
					char marker = 	isLast ? '\u23A6' : '\u23A5';		
					// Uses the same isLast test as the marker, so the tooltip pattern always
					// matches the mark shown, and both patterns get the same group number.
					String tooltip = isLast ? I18n.formatText(toolTipConc, group) : I18n.formatText(toolTip, group);
					// The int group is appended in decimal form. The tooltip is passed as the
					// second NormalString argument.
					return new NormalString("  "+marker+"   "+ group, tooltip);
				}
    			
    		}
    ),
    
    /**
     * An anonymous ConverterBase that declares NormalString as its type and overrides only the
     * conversion of a raw long value.
     */
    GC_ALGORITHM(
    		_t(XFLD, "GC Algorithm"), _t(XTOL, "The configured GC algorithm"), 
    		GcStatisticValueElement.GC_ALGORITHM, 
    		new ConverterBase(NormalString.class) {
    			@Override
    			public ProviderEntry getValue(long value) {
    				// The raw value is used as an ordinal of GcType: a stored 2 selects
    				// GcType.values()[2]. The long is cast to int first. Any result that does not
    				// index a GcType constant makes the array access throw
    				// ArrayIndexOutOfBoundsException.
    				GcType type = GcType.values()[(int) value];
    				// The display name becomes the cell text and the parameters text goes in the
    				// second NormalString slot, the same slot the concurrency converter uses for
    				// its tooltip.
    				return new NormalString(type.getDisplayName(), type.getParametersText());
    			} 
    		}
    ),

    /**
     * NrOfObjectsConverter is the shared converter for plain counts throughout this enum,
     * including thread numbers and page faults, not only object counts.
     */
    PROMOTION_FAILURES(
    		_t(XFLD, "Promotion Failures"), _t(XTOL, "The number of objects that could not be promoted to the old generation during this GC"), 
    		GcStatisticValueElement.PROMOTION_FAILURES, 
    		NrOfObjectsConverter),

    /**
     * Flags such as this one, IS_CONCURRENT and IS_COMPACTING_OLD all share BooleanTypeConverter.
     */
    FORCED_SOFT_REF_CLEAR(
    		_t(XFLD, "Forced clearing of SoftRefs"), _t(XTOL, "Was the flag to clear all soft references during the GC set?"), 
    		GcStatisticValueElement.FORCED_SOFT_REF_CLEAR, 
    		BooleanTypeConverter),

    /**
     * No index is given here, unlike the array and non-array class counts that follow, which take
     * indices 0 to 3.
     */
    NR_OF_UNLOADED_CLASSES(
    		_t(XFLD, "Unloaded classes"), _t(XTOL, "The number of classes that were unloaded by this GC"), 
    		GcStatisticValueElement.NR_OF_UNLOADED_CLASSES,
    		NrOfObjectsConverter),

    /**
     * Index 0. Together with the next three constants, these take indices 0, 1, 2 and 3 in the
     * order after, before, after, before.
     */
    NR_OF_ARRAY_CLASSES_AFTER_GC(
    		_t(XFLD, "Array classes after GC"), _t(XTOL, "The number of array classes that existed after the GC"), 0,  
    		GcStatisticValueElement.NR_OF_ARRAY_CLASSES_AFTER_GC,
    		NrOfObjectsConverter
    ),

    NR_OF_ARRAY_CLASSES_BEFORE_GC(
    		_t(XFLD, "Array classes before GC"), _t(XTOL, "The number of array classes that existed before the GC"), 1,  
    		GcStatisticValueElement.NR_OF_ARRAY_CLASSES_BEFORE_GC, 
    		NrOfObjectsConverter
    ),

    NR_OF_NON_ARRAY_CLASSES_AFTER_GC(
    		_t(XFLD, "Non-array classes after GC"), _t(XTOL, "The number of non-array classes that existed after the GC"), 2,  
    		GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
    		NrOfObjectsConverter
    ),

    NR_OF_NON_ARRAY_CLASSES_BEFORE_GC(
    		_t(XFLD, "Non-array classes before GC"), _t(XTOL, "The number of non-array classes that existed before the GC"), 3,  
    		GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC, 
    		NrOfObjectsConverter
    ),

	/**
	 * Index 4 is a byte amount, so it uses NrOfBytesConverter rather than the count converter.
	 */
	ALLOCATION_GOAL(
			_t(XFLD, "Allocation goal"), _t(XTOL, "The number of bytes the failed allocation tried to get"), 4,  
			GcStatisticValueElement.ALLOCATION_GOAL, 
			NrOfBytesConverter),

	/**
	 * Page faults take indices 8, 9 and 10 across this constant and the major and minor variants
	 * below.
	 */
	PAGE_FAULTS(
			_t(XFLD, "Page faults"), _t(XTOL, "The number of page faults triggered during the current GC"), 8,  
			GcStatisticValueElement.PAGE_FAULTS, 
			NrOfObjectsConverter),

	MAJOR_PAGE_FAULTS(
			_t(XFLD, "Major page faults"), _t(XTOL, "The number of major page faults triggered during the current GC"), 9,  
			GcStatisticValueElement.MAJOR_PAGE_FAULTS, 
			NrOfObjectsConverter),

	MINOR_PAGE_FAULTS(
			_t(XFLD, "Minor page faults"), _t(XTOL, "The number of minor page faults triggered during the current GC"), 10,  
			GcStatisticValueElement.MINOR_PAGE_FAULTS, 
			NrOfObjectsConverter),

		// Committed
    	COMMITTED_BYTES_IN_YOUNG_BEFORE_GC(
    			_t(XCOL, "Committed in young before GC"), _t(XFLD, "Committed bytes in young before GC"),
    			_t(XTOL, "The number of bytes that were committed in the young generation before this GC."),
    			35,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	/**
    	 * Committed constants pass three texts. The first becomes columnName, so getColumnName
    	 * returns that column text instead of the short description.
    	 */
    	COMMITTED_BYTES_IN_YOUNG_AFTER_GC(
    			_t(XCOL, "Committed in young after GC"), _t(XFLD, "Committed bytes in young after GC"),
    			_t(XTOL, "The number of bytes that were committed in the young generation after this GC."),
    			34,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_TO_BEFORE_GC(
    			_t(XCOL, "Committed in to before GC"), _t(XFLD, "Committed bytes in to-space before GC"),
    			_t(XTOL, "The number of bytes that were committed in to-space before this GC."),
    			33,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_TO_AFTER_GC(
    			_t(XCOL, "Committed in to after GC"), _t(XFLD, "Committed bytes in to-space after GC"),
    			_t(XTOL, "The number of bytes that were committed in to-space after this GC."),
    			32,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_FROM_BEFORE_GC(
    			_t(XCOL, "Committed in from before GC"), _t(XFLD, "Committed bytes in from-space before GC"),
    			_t(XTOL, "The number of bytes that were committed in from-space before this GC."),
    			29,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_FROM_AFTER_GC(
    			_t(XCOL, "Committed in from after GC"), _t(XFLD, "Committed bytes in from-space after GC"),
    			_t(XTOL, "The number of bytes that were committed in from-space after this GC."),
    			28,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_EDEN_BEFORE_GC(
    			_t(XCOL, "Committed in eden before GC"), _t(XFLD, "Committed bytes in eden-space before GC"),
    			_t(XTOL, "The number of bytes that were committed in eden-space before this GC."),
    			27,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_EDEN_AFTER_GC(
    			_t(XCOL, "Committed in eden after GC"), _t(XFLD, "Committed bytes in eden-space after GC"),
    			_t(XTOL, "The number of bytes that were committed in eden-space after this GC."),
    			26,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	/**
    	 * Declared above BYTES_IN_OLD_BEFORE_GC, which names it as a sub-attribute. Constants are
    	 * initialized in declaration order, and a constant can only refer by name to constants
    	 * declared above it.
    	 */
    	COMMITTED_BYTES_IN_OLD_BEFORE_GC(
    			_t(XCOL, "Committed in old before GC"), _t(XFLD, "Committed bytes in old before GC"),
    			_t(XTOL, "The number of bytes that were committed in the old generation before this GC."),
    			31,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_OLD_AFTER_GC(
    			_t(XCOL, "Committed in old after GC"), _t(XFLD, "Committed bytes in old after GC"),
    			_t(XTOL, "The number of bytes that were committed in the old generation after this GC."),
    			30,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	/**
    	 * The NON_PERM elements carry the Java heap texts. The committed heap pair takes indices
    	 * 37 and 36, and the perm pair below takes 39 and 38.
    	 */
    	COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC(
    			_t(XCOL, "Committed in heap before GC"), _t(XFLD, "Committed bytes in Java heap before GC"),
    			_t(XTOL, "The number of bytes that were committed in the Java heap before this GC."),
    			37,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_NON_PERM_AFTER_GC(
    			_t(XCOL, "Committed in heap after GC"), _t(XFLD, "Committed bytes in Java heap after GC"),
    			_t(XTOL, "The number of bytes that were committed in the Java heap after this GC."),
    			36,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_PERM_BEFORE_GC(
    			_t(XCOL, "Committed in perm before GC"), _t(XFLD, "Committed bytes in perm before GC"),
    			_t(XTOL, "The number of bytes that were committed in the permanent generation before this GC."),
    			39,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC,
    			NrOfBytesConverter		
    	),

    	COMMITTED_BYTES_IN_PERM_AFTER_GC(
    			_t(XCOL, "Committed in perm after GC"), _t(XFLD, "Committed bytes in perm after GC"),
    			_t(XTOL, "The number of bytes that were committed in the permanent generation after this GC."),
    			38,
    			GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC,
    			NrOfBytesConverter		
    	),
    	
		// Young
		BYTES_IN_YOUNG_BEFORE_GC(
			_t(XCOL, "Young before GC"), _t(XFLD, "Used bytes in young before GC"), 
			_t(XTOL, "The number of bytes that were used in the young generation before this GC."),
			25,
			GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC),
			COMMITTED_BYTES_IN_YOUNG_BEFORE_GC
    	),
    	 
		/**
		 * Each used-byte constant gives MemoryUsageConverter the region's max-size element and the
		 * committed element of the same moment. It lists the matching committed constant as its
		 * only sub-attribute, so hasSubAttributes returns true for it.
		 */
		BYTES_IN_YOUNG_AFTER_GC( 
			_t(XCOL,"Young after GC"), _t(XFLD,"Used bytes in young after GC"), 
			_t(XTOL,"The number of bytes that were used in the young generation after this GC."),
			24,
			GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_YOUNG_AFTER_GC),
			COMMITTED_BYTES_IN_YOUNG_AFTER_GC
		),
    	
    	/**
    	 * A combined column with no index, so its index is -1. Its own element is stored on the
    	 * constant, while the converter is handed the before, after and max-size elements of the
    	 * young generation.
    	 */
    	BYTES_IN_YOUNG_BEFORE_AND_AFTER(
    			_t(XCOL, "Young"), 
    			_t(XFLD, "Used bytes in young"), 
    			_t(XTOL, "The number of bytes used in the young generation before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_AND_AFTER, 
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC,
    					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE
    			)
    	),
 
    	/**
    	 * The diff converter is handed the before and after elements. The diff constants take
    	 * indices 601 to 607, one for each region.
    	 */
    	BYTES_IN_YOUNG_DIFFERENCE( 
    			_t(XCOL, "Diff in Young"), 
    			_t(XFLD,"Used bytes in young (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in the young generation before and after this GC."),
    			601,
    			GcStatisticValueElement.BYTES_IN_YOUNG_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_YOUNG_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_YOUNG_AFTER_GC
    			)
    	),
   
    	// To
		BYTES_IN_TO_BEFORE_GC( 
			_t(XCOL,"To-space before GC"), _t(XFLD,"Used bytes in to-space before GC"), 
			_t(XTOL,"The number of bytes that were used in to-space before this GC."),
			19,
			GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_TO_BEFORE_GC),
			COMMITTED_BYTES_IN_TO_BEFORE_GC
		),
    	 
		/**
		 * To-space, from-space and eden all use the young generation's max size as their limit
		 * element.
		 */
		BYTES_IN_TO_AFTER_GC( 
			_t(XCOL,"To-space after GC"), _t(XFLD,"Used bytes in to-space after GC"), 
			_t(XTOL,"The number of bytes that were used in to-space after this GC."),
			18,
			GcStatisticValueElement.BYTES_IN_TO_AFTER_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_TO_AFTER_GC),
			COMMITTED_BYTES_IN_TO_AFTER_GC
		),
    	
    	BYTES_IN_TO_BEFORE_AND_AFTER(
    			_t(XCOL, "To-space"), 
    			_t(XFLD, "Used bytes in to-space"), 
    			_t(XTOL, "The number of bytes used in to-space before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_TO_BEFORE_AND_AFTER, 
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_TO_AFTER_GC,
    					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE
    			)
    	),

    	/**
    	 * Same shape as the young diff constant, with the to-space before and after elements and
    	 * index 602.
    	 */
    	BYTES_IN_TO_DIFFERENCE( 
    			_t(XCOL, "Diff in To-space"), 
    			_t(XFLD,"Used bytes in to-space (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in to-space before and after this GC."),
    			602,
    			GcStatisticValueElement.BYTES_IN_TO_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_TO_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_TO_AFTER_GC
    			)
    	),
   	// From
		BYTES_IN_FROM_BEFORE_GC( 
			_t(XCOL,"From-space before GC"), _t(XFLD,"Used bytes in from-space before GC"), 
			_t(XTOL,"The number of bytes that were used in from-space before this GC."),
			15,
			GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_BEFORE_GC),
			COMMITTED_BYTES_IN_FROM_BEFORE_GC
		),
    	 
		BYTES_IN_FROM_AFTER_GC( 
			_t(XCOL,"From-space after GC"), _t(XFLD,"Used bytes in from-space after GC"), 
			_t(XTOL,"The number of bytes that were used in from-space after this GC."),
			14,
			GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_FROM_AFTER_GC),
			COMMITTED_BYTES_IN_FROM_AFTER_GC
		),
    	
    	BYTES_IN_FROM_BEFORE_AND_AFTER(
    			_t(XCOL, "From-space"), 
    			_t(XFLD, "Used bytes in from-space"), 
    			_t(XTOL, "The number of bytes used in from-space before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_FROM_BEFORE_AND_AFTER, 
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC,
    					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE
    			)
    	),

    	/**
    	 * Same shape, with from-space elements and index 603.
    	 */
    	BYTES_IN_FROM_DIFFERENCE( 
    			_t(XCOL, "Diff in From-space"), 
    			_t(XFLD,"Used bytes in from-space (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in from-space before and after this GC."),
    			603,
    			GcStatisticValueElement.BYTES_IN_FROM_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_FROM_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_FROM_AFTER_GC
    			)
    	),

    	// Eden
		BYTES_IN_EDEN_BEFORE_GC( 
			_t(XCOL,"Eden-space before GC"), _t(XFLD,"Used bytes in eden-space before GC"), 
			_t(XTOL,"The number of bytes that were used in eden-space before this GC."),
			12,
			GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE, 
				GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_BEFORE_GC),
			COMMITTED_BYTES_IN_EDEN_BEFORE_GC
		),
    	 
		BYTES_IN_EDEN_AFTER_GC( 
			_t(XCOL,"Eden-space after GC"), _t(XFLD,"Used bytes in eden-space after GC"), 
			_t(XTOL,"The number of bytes that were used in eden-space after this GC."),
			11,
			GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC ,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_EDEN_AFTER_GC),
			COMMITTED_BYTES_IN_EDEN_AFTER_GC
		),
    	
    	BYTES_IN_EDEN_BEFORE_AND_AFTER(
    			_t(XCOL, "Eden-space"), 
    			_t(XFLD, "Used bytes in eden-space"), 
    			_t(XTOL, "The number of bytes used in eden-space before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_AND_AFTER, 
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC,
    					GcStatisticValueElement.MAX_YOUNG_GEN_SIZE
    			)
    	),

    	/**
    	 * Same shape, with eden elements and index 604.
    	 */
    	BYTES_IN_EDEN_DIFFERENCE( 
    			_t(XCOL, "Diff in Eden-space"), 
    			_t(XFLD,"Used bytes in eden-space (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in eden-space before and after this GC."),
    			604,
    			GcStatisticValueElement.BYTES_IN_EDEN_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_EDEN_AFTER_GC
    			)
    	),

    	/**
    	 * Unlike the other used-byte constants, this MemoryUsageConverter gets a single element,
    	 * the eden-before value, and no sub-attribute is listed.
    	 */
    	BYTES_WASTED_BY_TLABS_BEFORE_GC(
    			_t(XCOL, "Wasted by TLABs before GC"),
    			_t(XFLD, "Bytes wasted by TLABs before GC"),
    			_t(XTOL, "The number of bytes wasted by TLABs in eden-space before this GC."),
    			13,
    			GcStatisticValueElement.BYTES_WASTED_BY_TLABS_BEFORE_GC,
    			new MemoryUsageConverter(
    					GcStatisticValueElement.BYTES_IN_EDEN_BEFORE_GC
    			)
    	),

    	// Old
		BYTES_IN_OLD_BEFORE_GC( 
			_t(XCOL,"Old before GC"), _t(XFLD,"Used bytes in old before GC"), 
			_t(XTOL,"The number of bytes that were used in the old generation before this GC."),
			17,
			GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_OLD_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_BEFORE_GC),
			COMMITTED_BYTES_IN_OLD_BEFORE_GC
		),
    	 
		/**
		 * The old generation uses MAX_OLD_GEN_SIZE as its limit element, not the young maximum
		 * shared by the survivor and eden spaces.
		 */
		BYTES_IN_OLD_AFTER_GC( 
			_t(XCOL,"Old after GC"), _t(XFLD,"Used bytes in old after GC"), 
			_t(XTOL,"The number of bytes that were used in the old generation after this GC."),
			16,
			GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_OLD_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_OLD_AFTER_GC),
			COMMITTED_BYTES_IN_OLD_AFTER_GC
		),

    	BYTES_IN_OLD_BEFORE_AND_AFTER(
    			_t(XCOL, "Old"), 
    			_t(XFLD, "Used bytes in old"), 
    			_t(XTOL, "The number of bytes used in the old generation before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_OLD_BEFORE_AND_AFTER,
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC,
    					GcStatisticValueElement.MAX_OLD_GEN_SIZE
    			)
    	),
    	
    	BYTES_IN_OLD_DIFFERENCE( 
    			_t(XCOL, "Diff in Old"), 
    			_t(XFLD,"Used bytes in old (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in the old generation before and after this GC."),
    			605,
    			GcStatisticValueElement.BYTES_IN_OLD_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_OLD_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_OLD_AFTER_GC
    			)
    	),

    	/**
    	 * A single byte amount with index 597, shown through NrOfBytesConverter without any limit
    	 * element.
    	 */
    	PROMOTIONS_TO_OLD(
    			_t(XCOL, "Promoted to old"), 
    			_t(XFLD, "Bytes promoted to old"), 
    			_t(XTOL, "The number of bytes that were promoted to old generation during this GC."),
    			597,
    			GcStatisticValueElement.PROMOTIONS_TO_OLD,
    			NrOfBytesConverter		
		),

    	// "Java Heap"
		BYTES_IN_NON_PERM_BEFORE_GC( 
			_t(XCOL,"Java Heap before GC"), _t(XFLD,"Used bytes in Java heap before GC"), 
			_t(XTOL,"The number of bytes that were used in the Java heap before this GC."),
			21,
			GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC),
			COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC
		),
    	 
		/**
		 * The Java heap pair uses MAX_NON_PERM_GEN_SIZE as its limit element and the NON_PERM
		 * committed constants as sub-attributes.
		 */
		BYTES_IN_NON_PERM_AFTER_GC( 
			_t(XCOL,"Java Heap after GC"), _t(XFLD,"Used bytes in Java heap after GC"), 
			_t(XTOL,"The number of bytes that were used in the Java heap after this GC."),
			20,
			GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC),
			COMMITTED_BYTES_IN_NON_PERM_AFTER_GC
		),

    	BYTES_IN_NON_PERM_BEFORE_AND_AFTER(
    			_t(XCOL, "Java Heap"), 
    			_t(XFLD, "Used bytes in Java heap"), 
    			_t(XTOL, "The number of bytes used in the Java heap before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_AND_AFTER,
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC,
    					GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE
    			)
    	),
    	
    	/**
    	 * Same shape as the other diff constants, with the Java heap elements and index 606.
    	 */
    	BYTES_IN_NON_PERM_DIFFERENCE( 
    			_t(XCOL, "Diff in Java Heap"), 
    			_t(XFLD,"Used bytes in Java heap (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in the Java heap before and after this GC."),
    			606,
    			GcStatisticValueElement.BYTES_IN_NON_PERM_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_NON_PERM_AFTER_GC
    			)
    	),

    	// Perm
		BYTES_IN_PERM_BEFORE_GC( 
			_t(XCOL,"Perm before GC"), _t(XFLD,"Used bytes in perm before GC"), 
			_t(XTOL,"The number of bytes that were used in the permanent generation before this GC."),
			23,
			GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_PERM_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_BEFORE_GC),
			COMMITTED_BYTES_IN_PERM_BEFORE_GC
		),
    	 
		/**
		 * The perm pair uses MAX_PERM_GEN_SIZE as its limit element and the perm committed
		 * constants as sub-attributes.
		 */
		BYTES_IN_PERM_AFTER_GC( 
			_t(XCOL,"Perm after GC"), _t(XFLD,"Used bytes in perm after GC"), 
			_t(XTOL,"The number of bytes that were used in the permanent generation after this GC."),
			22,
			GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC,
			new MemoryUsageConverter(
				GcStatisticValueElement.MAX_PERM_GEN_SIZE,
				GcStatisticValueElement.COMMITTED_BYTES_IN_PERM_AFTER_GC),
			COMMITTED_BYTES_IN_PERM_AFTER_GC
		),

    	BYTES_IN_PERM_BEFORE_AND_AFTER(
    			_t(XCOL, "Perm"), 
    			_t(XFLD, "Used bytes in perm"), 
    			_t(XTOL, "The number of bytes used in the perm heap before and after this GC."),
    			GcStatisticValueElement.BYTES_IN_PERM_BEFORE_AND_AFTER, 
    			new MemoryBeforeAndAfterConverter(
    					GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC, 
    					GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC,
    					GcStatisticValueElement.MAX_PERM_GEN_SIZE
    			)
    	),

    	BYTES_IN_PERM_DIFFERENCE( 
    			_t(XCOL, "Diff in Perm"), 
    			_t(XFLD,"Used bytes in perm (diff)"), 
    			_t(XTOL,"The difference of the number of bytes used in the perm heap before and after this GC."),
    			607,
    			GcStatisticValueElement.BYTES_IN_PERM_DIFFERENCE,
    			new GcStatisticConverter.MemoryDiffConverter(
    					GcStatisticValueElement.BYTES_IN_PERM_BEFORE_GC,
    					GcStatisticValueElement.BYTES_IN_PERM_AFTER_GC
    			)
    	),

    	/**
    	 * Has three texts but no index, so it takes the package-level constructor and gets -1.
    	 */
    	BYTES_DECOMMITTED_IN_JAVA_HEAP(
    			_t(XCOL, "Decommitted in Java Heap"), 
    			_t(XFLD, "Bytes decommitted in Java heap"), 
    			_t(XTOL, "The number of bytes decommitted in Java heap."),
    			GcStatisticValueElement.BYTES_DECOMMITTED_IN_JAVA_HEAP,
    			NrOfBytesConverter),

    	/**
    	 * The max-size elements shown by these four constants (indices 40 to 43) are the same
    	 * elements the memory converters above are given as limits.
    	 */
    	MAX_OLD_GEN_SIZE( 
			_t(XFLD,"Max old size"), _t(XTOL,"The maximum size of the old generation."),
			40,
			GcStatisticValueElement.MAX_OLD_GEN_SIZE,
			NrOfBytesConverter
		),
    	 
		MAX_PERM_GEN_SIZE( 
			_t(XFLD,"Max perm size"), _t(XTOL,"The maximum size of the permanent generation."),
			41,
			GcStatisticValueElement.MAX_PERM_GEN_SIZE,
			NrOfBytesConverter
		),
    	 
		MAX_NON_PERM_GEN_SIZE( 
			_t(XFLD,"Max Java heap size"), _t(XTOL,"The maximum size of the Java heap."),
			42,
			GcStatisticValueElement.MAX_NON_PERM_GEN_SIZE,
			NrOfBytesConverter
		),
    	 
		MAX_YOUNG_GEN_SIZE( 
			_t(XFLD,"Max young size"), _t(XTOL,"The maximum size of the young generation."),
			43,
			GcStatisticValueElement.MAX_YOUNG_GEN_SIZE,
			NrOfBytesConverter
		),

    	/**
    	 * Two texts and no index. Like the cumulative entries that follow, it resolves to the
    	 * first constructor.
    	 */
    	NR_OF_FULL_GCS(
    			_t(XFLD, "Number of full GCs"), 
    			_t(XTOL, "The number of full GCs that occurred until this GC."),
    			GcStatisticValueElement.NR_OF_FULL_GCS,
    			NrOfObjectsConverter		
		),
    	
		TENURING_THRESHOLD(
			_t(XFLD, "Tenuring threshold"), 
			_t(XTOL, "The number of partial GCs which an objects must survive to be promoted to the old generation."),
			44,
			GcStatisticValueElement.TENURING_THRESHOLD,
			NrOfObjectsConverter
		),
    	
    	/**
    	 * Uses DurationConverter, while the per-GC duration and max pause use
    	 * ElapsedTimeMaxConverter.
    	 */
    	CUMULATIVE_DURATION(
    			_t(XFLD, "Cumulative duration"), 
    			_t(XTOL, "The cumulative duration of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_DURATION,
    			DurationConverter		
		),
    	
    	CUMULATIVE_CPU_TIME(
    			_t(XFLD, "Cumulative CPU time"), 
    			_t(XTOL, "The cumulative CPU time of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_CPU_TIME,
    			CpuTimeConverter		
		),
    	
    	CUMULATIVE_PAGE_FAULTS(
    			_t(XFLD, "Cumulative page faults"), 
    			_t(XTOL, "The cumulative number of page faults of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_PAGE_FAULTS,
    			NrOfObjectsConverter		
		),
    	
       	CUMULATIVE_MAJOR_PAGE_FAULTS(
    			_t(XFLD, "Cumulative major page faults"), 
    			_t(XTOL, "The cumulative number of major page faults of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_MAJOR_PAGE_FAULTS,
    			NrOfObjectsConverter		
		),
    	
      	CUMULATIVE_MINOR_PAGE_FAULTS(
    			_t(XFLD, "Cumulative minor page faults"), 
    			_t(XTOL, "The cumulative number of minor page faults of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_MINOR_PAGE_FAULTS,
    			NrOfObjectsConverter		
		),
    	
      	CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES(
    			_t(XFLD, "Cumulative unloaded non-array classes"), 
    			_t(XTOL, "The cumulative number of unloaded non-array classes of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES,
    			NrOfObjectsConverter		
		),
    	
      	CUMULATIVE_UNLOADED_ARRAY_CLASSES(
    			_t(XFLD, "Cumulative unloaded array classes"), 
    			_t(XTOL, "The cumulative number of unloaded array classes of all GCs"),
    			GcStatisticValueElement.CUMULATIVE_UNLOADED_ARRAY_CLASSES,
    			NrOfObjectsConverter		
		),
    	
      	/**
      	 * The CUMULATIV constants take their names as written from the matching
      	 * GcStatisticValueElement constants.
      	 */
      	CUMULATIV_BYTES_ALLOCATED_IN_PERM(
    			_t(XFLD, "Bytes allocated in perm until now"), 
    			_t(XTOL, "The cumulative number of bytes allocated in the permanent generation (including this GC)."),
    			GcStatisticValueElement.CUMULATIV_BYTES_ALLOCATED_IN_PERM,
    			NrOfBytesConverter		
		),
     
      	CUMULATIV_BYTES_FREED_IN_PERM(
    			_t(XFLD, "Bytes freed in perm until now"), 
    			_t(XTOL, "The cumulative number of bytes freed in the permanent generation (including this GC)."),
    			GcStatisticValueElement.CUMULATIV_BYTES_FREED_IN_PERM,
    			NrOfBytesConverter		
		),
     
      	CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM(
    			_t(XFLD, "Bytes allocated in Java heap until now"), 
    			_t(XTOL, "The cumulative number of bytes allocated in the Java heap (including this GC)."),
    			GcStatisticValueElement.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM,
    			NrOfBytesConverter		
		),
     
      	CUMULATIV_BYTES_FREED_IN_NON_PERM(
    			_t(XFLD, "Bytes freed in Java heap until now"), 
    			_t(XTOL, "The cumulative number of bytes freed in the Java heap (including this GC)."),
    			GcStatisticValueElement.CUMULATIV_BYTES_FREED_IN_NON_PERM,
    			NrOfBytesConverter		
		),
     
      	CLEARED_SOFT_REFS_SUM(
    			_t(XFLD, "Nr. of soft refs cleared until now"), 
    			_t(XTOL, "The cumulative number of cleared soft references"),
    			GcStatisticValueElement.CLEARED_SOFT_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	ENQUEUED_SOFT_REFS_SUM(
    			_t(XFLD, "Nr. of soft refs enqueued until now"), 
    			_t(XTOL, "The cumulative number of enqueued soft references"),
    			GcStatisticValueElement.ENQUEUED_SOFT_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	CLEARED_WEAK_REFS_SUM(
    			_t(XFLD, "Nr. of weak refs cleared until now"), 
    			_t(XTOL, "The cumulative number of cleared weak references"),
    			GcStatisticValueElement.CLEARED_WEAK_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	ENQUEUED_WEAK_REFS_SUM(
    			_t(XFLD, "Nr. of weak refs enqueued until now"), 
    			_t(XTOL, "The cumulative number of enqueued weak references"),
    			GcStatisticValueElement.ENQUEUED_WEAK_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	ENQUEUED_FINAL_REFS_SUM(
    			_t(XFLD, "Nr. of final refs enqueued until now"), 
    			_t(XTOL, "The cumulative number of enqueued final references"),
    			GcStatisticValueElement.ENQUEUED_FINAL_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	ENQUEUED_PHANTOM_REFS_SUM(
    			_t(XFLD, "Nr. of phantom refs enqueued until now"), 
    			_t(XTOL, "The cumulative number of enqueued phantom references"),
    			GcStatisticValueElement.ENQUEUED_PHANTOM_REFS_SUM,
    			NrOfObjectsConverter		
		),
     
      	/**
      	 * A flag shown through BooleanTypeConverter with no index.
      	 */
      	IS_CONCURRENT(
    			_t(XFLD, "Collection was fully concurrent"), 
    			_t(XTOL, "The garbage collection was fully concurrent"),
    			GcStatisticValueElement.IS_CONCURRENT,
    			BooleanTypeConverter),

     	IS_COMPACTING_OLD(
    			_t(XFLD, "Collection has compacted old gen"), 
    			_t(XTOL, "The garbage collection has compacted the old generation"),
    			GcStatisticValueElement.IS_COMPACTING_OLD,
    			BooleanTypeConverter),

    	/**
    	 * Index 46. The concurrent-freeing and thread constants below continue with 47 to 53.
    	 */
    	NR_OF_THREADS(
    			_t(XFLD, "Parallel GC threads"), 
    			_t(XTOL, "The number of threads used for parallel remarking and parallel young GC"), 
    			46,
    			GcStatisticValueElement.NR_OF_THREADS,
    			NrOfObjectsConverter),
// @formatter:on

	BYTES_FREED_CONCURRENTLY_IN_OLD(_t(XFLD, "Bytes concurrently freed in old"), _t(XTOL,
			"The number of bytes freed in the old generation concurrently in the time\n" +
			"interval since the last GC statistic was written"), 47, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY_IN_OLD, NrOfBytesConverter),

	/**
	 * Tooltip texts in this group are two literals joined around an embedded newline character.
	 */
	BYTES_FREED_CONCURRENTLY_IN_PERM(_t(XFLD, "Bytes concurrently freed in perm"), _t(XTOL,
			"The number of bytes freed in the permanent generation concurrently in the time\n" +
			"interval since the last GC statistic was written"), 48, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY_IN_PERM, NrOfBytesConverter),

	/**
	 * Index 52 sits between the class-unload entries (49, 50) and the thread entries (51, 53). It
	 * is written out of declaration order.
	 */
	BYTES_FREED_CONCURRENTLY(_t(XFLD, "Bytes concurrently freed"), _t(XTOL, 
			"The number of bytes freed in the Java heap concurrently in the time\n" +
			"interval since the last GC statistic was written"), 52, GcStatisticValueElement.BYTES_FREED_CONCURRENTLY, NrOfBytesConverter),

	NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(_t(XFLD, "Non-arr. classes concurrently unloaded"), _t(XTOL, 
			"The number of non-array classes unloaded concurrently in the time\n" +
			"interval since the last GC statistic was written."), 49, GcStatisticValueElement.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY,
			NrOfObjectsConverter),

	NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(_t(XFLD, "Array classes concurrently unloaded"), _t(XTOL, 
			"The number of array classes unloaded concurrently in the time\n" +
			"interval since the last GC statistic was written."), 50, GcStatisticValueElement.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY,
			NrOfObjectsConverter),
			
	NR_OF_SCAVENGE_THREADS(
		_t(XFLD, "Parallel scavenge threads"),
		_t(XTOL, "The number of scavenge threads during this GC"),
		51,
		GcStatisticValueElement.NR_OF_SCAVENGE_THREADS,
		NrOfObjectsConverter),
	
	/**
	 * The semicolon ends the constant list. Everything below is per-constant state and lookup.
	 */
	NR_OF_COMPACT_THREADS(
		_t(XFLD, "Parallel compact threads"),
		_t(XTOL, "The number of compact threads (used for the parallel full GC) during this GC"),
		53,
		GcStatisticValueElement.NR_OF_COMPACT_THREADS,
		NrOfObjectsConverter);

	/**
	 * The element this constant reads. It is also the key for the static table, so if two
	 * constants named the same element, the table would keep the one declared later.
	 */
	private GcStatisticValueElement element;
	/**
	 * Turns the element's data into an entry. Several constants share one converter object, and
	 * every call passes the element so the converter knows which one to read.
	 */
	private GcStatisticConverter converter;
	
	/**
	 * Tooltip text returned by getLongDescription.
	 */
	private String longDescription;
	/**
	 * Field text returned by getShortDescription. It also serves as the column name when
	 * columnName is null.
	 */
	private String shortDescription;
	/**
	 * Null for constants written with only two texts. getColumnName then falls back to the short
	 * description.
	 */
	private String columnName;
	
	/**
	 * The varargs array from construction. Without explicit arguments, Java supplies an empty
	 * array, not null.
	 */
	private GcStatisticAttribute[] subAttributes;
	
	/**
	 * The initializer is overwritten in every case, because every constructor chains to the full
	 * one, which assigns this field.
	 */
	private int timeSeriesIndex = -1;

	/**
	 * For two texts without an index: passes a null column name and lets the next constructor
	 * supply -1.
	 */
	private GcStatisticAttribute(String shortDescription, String longDescription, GcStatisticValueElement element, GcStatisticConverter converter, GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, element, converter, subAttributes);
	}

	/**
	 * Enum constructors are private whatever modifier is written, so this one is no wider than the
	 * rest. It is chosen for three texts without an index.
	 */
	GcStatisticAttribute(String columnName, String shortDescription, String longDescription, GcStatisticValueElement element, GcStatisticConverter converter, GcStatisticAttribute... subAttributes) {
		this(columnName, shortDescription, longDescription, -1, element, converter, subAttributes);
	}

	/**
	 * For two texts with an index: the column name is null and the given index is kept.
	 */
	private GcStatisticAttribute(String shortDescription, String longDescription, int timeSeriesIndex, GcStatisticValueElement element, GcStatisticConverter converter, GcStatisticAttribute... subAttributes) {
		this(null, shortDescription, longDescription, timeSeriesIndex, element, converter, subAttributes);
	}

	/**
	 * Every other constructor ends here, so each field is assigned from these arguments.
	 */
	private GcStatisticAttribute(String columnName, String shortDescription, String longDescription, int timeSeriesIndex, GcStatisticValueElement element, GcStatisticConverter converter, GcStatisticAttribute... subAttributes)
	{
		this.element = element;
		this.converter = converter;
		this.timeSeriesIndex = timeSeriesIndex;
		this.longDescription = longDescription;
		this.shortDescription = shortDescription;
		this.columnName = columnName;
		this.subAttributes = subAttributes;
	}

	@Override
	public Class<? extends ProviderEntry> getType() {
		// Reports whatever entry class the shared converter declares. For example, the
		// concurrency-group converter reports NormalString.
		return converter.getType();
	}

	@Override
	public ProviderEntry getValue(GcStatistic event) {
		// Hands the converter this constant's element together with the event. Converters that
		// ignore the event, like the concurrency one, return an empty entry.
		return converter.getValue(element, event);
	}

	/**
	 * Returns the entry for a {@link GcStatisticValue}.
	 * 
	 * @param value the value of the current GC, which should be displayed
	 * @param total the total value
	 * 
	 * @return the entry for the value / total.
	 */
    public ProviderEntry getValue(GcStatisticValue value, GcStatisticValue total) {
		// Used both directly and through the static getEntry. The total is forwarded unchanged,
		// and whether it is used depends on the converter.
		return converter.getValue(element, value, total);
	}

	@Override
	public String getColumnName() {
		// For example, BYTES_IN_YOUNG_BEFORE_GC returns its column text "Young before GC", while
		// GC_NR falls back to its field text "GC No.", each as produced by _t.
		return columnName == null ? getShortDescription() : columnName;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	@Override
	public String getLongDescription() {
		return longDescription;
	}

	@Override
	public boolean hasSubAttributes() {
		// True only for the used-byte constants that name a committed constant. The null check
		// only matters if null was passed explicitly in place of the varargs.
		return subAttributes != null && subAttributes.length > 0;
	}

	@Override
	public Attribute<GcStatistic>[] getSubAttributes(GcStatistic data) {
		// The data argument is not consulted, so the same array comes back for every statistic.
		if(subAttributes == null)
		{
			// A fresh empty array stands in for a null field, so callers can always iterate the
			// result.
			return new GcStatisticAttribute[0];
		}
		
		return subAttributes ;
	}

	@Override
	public int getTimeSeriesIndex() {
		// -1 for every constant declared without an index. Otherwise it is the number written in
		// the constant.
		return timeSeriesIndex;
	}

	@Override
	public String getColumnTag()
	{
		// Delegates to the element, so two constants can only differ in tag if they read different
		// elements.
		return element.getColumnTag();
	}

	public static ProviderEntry getEntry(GcStatisticValueElement element, GcStatisticValue value,
			GcStatisticValue total) {
		// Looks the constant up by element ordinal, then calls its getValue with value and total.
		// An element with no constant leaves a null slot, and the call then throws
		// NullPointerException.
		return attribute4Element[element.ordinal()].getValue(value, total);
	}
	
	public static GcStatisticAttribute getAttributeForElement(GcStatisticValueElement element) {
		// Returns null for an element that no constant reads.
		return attribute4Element[element.ordinal()];
	}
	
	/**
	 * Indexed by element ordinal and sized to the number of elements, so every ordinal has a slot.
	 */
	private static final GcStatisticAttribute[] attribute4Element = new GcStatisticAttribute[GcStatisticValueElement.values().length];
	static {
		// Runs after all constants are built, because enum constants are initialized before later
		// static initializers. Each constant writes itself into its element's slot, so any
		// duplicate element would be overwritten by the later constant.
		for (GcStatisticAttribute attribute : GcStatisticAttribute.values()) {
			attribute4Element[attribute.element.ordinal()] = attribute;
		}
	}
}
