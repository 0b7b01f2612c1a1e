package com.sap.jvm.profiling.memory.event;

import static com.sap.jvm.profiling.i18n.I18n._ts;
import static com.sap.jvm.profiling.i18n.I18n._tss;

import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * This value can be used to identify which set of regions was collected during a G1 evacuation pause, which is
 * either young only, mixed, or all.
 */
public enum GcG1CollectionSet {
	/** The collection set at this evacuation pause consists of all the young regions but no old region */
	YOUNG("The collection set at this evacuation pause consists of all the young regions but no old region",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "young"),
			_ts(TextType.XTOL, "The collection set at this evacuation pause consists of all the young regions but no old region")),

	/** The collection set at this evacuation pause consists of all the young and some of the old regions */
	MIXED("The collection set at this evacuation pause consists of all the young and some of the old regions",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "mixed"),
			_ts(TextType.XTOL, "The collection set at this evacuation pause consists of all the young and some of the old regions")),

	/** A full GC collects all regions */
	ALL_FULL_GC("A full GC collects all regions",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "all"),
			_ts(TextType.XTOL, "A full GC collects all regions")),

	/** G1 concurrent marking marks all live objects, but only regions without any
	 * live object are reclaimed */
	ALL_CONC_MARK("G1 concurrent marking marks all live objects, but only regions without any live object are reclaimed",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "all"),
			_ts(TextType.XTOL, "G1 concurrent marking marks all live objects, but only regions without any live object are reclaimed")),

	/** No collection set in this GC, e.g. because it was skipped */
	NONE("No collection set in this GC, e.g. because it was skipped",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "none"),
			_ts(TextType.XTOL, "No collection set in this GC, e.g. because it was skipped")),

	/** No information about the collection set was found */
	UNKNOWN("No information about the collection set was found",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "unknown"),
			_ts(TextType.XTOL, "No information about the collection set was found")),

	/** Only applicable to G1 GC */
	NOT_APPLICABLE("Only applicable to G1 GC",
			_tss(TextType.XMSG, "Regions in the collection set of a G1 evacuation pause", "n/a"),
			_ts(TextType.XTOL, "Only applicable to G1 GC"));

	/**
	 * values() returns a new array on each call, so the result is cached here once. The array
	 * follows declaration order, so get(int) depends on that order: moving or inserting a constant
	 * changes what every stored ordinal maps to. The enum constants are created before this static
	 * initializer runs, so the array is complete.
	 */
	private static GcG1CollectionSet[] elements = values();

	/**
	 * ALL_FULL_GC and ALL_CONC_MARK both pass the short text "all". Only the constant, its
	 * description or its long text distinguishes them.
	 */
	private final String displayShort, displayLong, description;

	private GcG1CollectionSet(String description, String displayShort, String displayLong) {
		this.description = description;
		this.displayShort = displayShort;
		this.displayLong = displayLong;
	}

	/**
	 * Shortly formatted description of the value.
	 */
	public String getShortDescription() {
		return displayShort;
	}

	/**
	 * Descriptive formatted value.
	 */
	public String getLongDescription() {
		return displayLong;
	}

	/**
	 * Short English description of the value. Please note that this description may
	 * be translated.
	 */
	public String getDescription() {
		return description;
	}

	/** Returns the enum constant of this type with the specified ordinal. */
	public static GcG1CollectionSet get(int ordinal) {
		// There is no range check here. An ordinal below 0 or above 6 throws
		// ArrayIndexOutOfBoundsException. Example: get(2) returns ALL_FULL_GC.
		return elements[ordinal];
	}
}
