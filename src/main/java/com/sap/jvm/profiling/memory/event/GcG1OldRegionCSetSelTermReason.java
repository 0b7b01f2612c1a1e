package com.sap.jvm.profiling.memory.event;

import static com.sap.jvm.profiling.i18n.I18n._ts;
import static com.sap.jvm.profiling.i18n.I18n._tss;

import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * This value can be used to identify more details of the criterion that has been reached by the
 * selection of old regions considered in the Older generation during the expansion
 * of the collection set for a G1 <tt>GC</tt> evacuation pause
 */
public enum GcG1OldRegionCSetSelTermReason {
	
	/** This is a young only collection, no old regions in the CSet */
	NO_MIXED_COLLECTION("This is a young only collection, no old regions in the CSet",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "not a mixed collection"),
			_ts(TextType.XTOL, "This is a young only collection, no old regions in the CSet"), 0),
			
	/** The number of old regions in the CSet has reached the maximum value */
	MAX_LEN("The number of old regions in the CSet has reached the maximum value",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "old CSet region num reached max"),
			_ts(TextType.XTOL, "The number of old regions in the CSet has reached the maximum value"), 1),
			
	/** Enough old regions have been added to the CSet that the amount 
	 * of uncollected reclaimable space is at or below the waste threshold */
	RECLAIMABLE_BELOW_THRESHOLD("Enough old regions have been added to the CSet that the amount " +
			"of uncollected reclaimable space is at or below the waste threshold",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "reclaimable percentage not over threshold"),
			_ts(TextType.XTOL, "Enough old regions have been added to the CSet that the amount " +
			"of uncollected reclaimable space is at or below the waste threshold"), 2),
			
	/** The predicted pause time is too long and the minimum number of old regions 
	 * has been added to the CSet */
	PREDICTED_TIME_TOO_LONG("The predicted pause time is too long and " +
			"the minimum number of old regions has been added to the CSet",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "predicted time is too high"),
			_ts(TextType.XTOL, "The predicted pause time is too long and " + 
			"the minimum number of old regions has been added to the CSet"), 3),
			
	/** The minimum number of old regions in the CSet has been reached (non-auto-tuning case) */
	MIN_REACHED("The minimum number of old regions in the CSet " +
			"has been reached (non-auto-tuning case)",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "old CSet region num reached min"),
			_ts(TextType.XTOL, "The minimum number of old regions in the CSet " + 
			"has been reached (non-auto-tuning case)"), 4),
			
	/** No (more) old region candidates are available to be added to the CSet */
	NO_CANDIDATE_AVBL("No (more) old region candidates are available to be added to the CSet",
			_tss(TextType.XMSG, "Old region CSet selection termination reason", "candidate old regions not available"),
			_ts(TextType.XTOL, "No (more) old region candidates are available to be added to the CSet"), 5);

	private final String displayShort, displayLong, description;
	/**
	 * This is an explicit number given to each constant. It currently equals the ordinal, 0 to 5,
	 * but it is set independently. Reordering the constants leaves getValue unchanged while
	 * ordinal() would shift. A new constant needs its own distinct number passed explicitly.
	 */
	private final int value;

	/**
	 * Description and long text repeat one sentence for each constant. The short text is a
	 * separate brief label under the shared context "Old region CSet selection termination
	 * reason".
	 */
	private GcG1OldRegionCSetSelTermReason(String description, 
			String displayShort, String displayLong, int val) {
		this.displayShort = displayShort;
		this.displayLong = displayLong;
		this.description = description;
		this.value = val;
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
	/**
	 * Gets the integer value of this enum type instance
	 */
	public int getValue() {
		// Returns the number passed to the constructor, e.g. 3 for PREDICTED_TIME_TOO_LONG. This
		// enum has no method that maps a number back to a constant.
		return value;
	}
}
