package com.sap.jvm.profiling.memory.event;

import static com.sap.jvm.profiling.i18n.I18n._ts;
import static com.sap.jvm.profiling.i18n.I18n._tss;

import com.sap.jvm.profiling.i18n.I18n.TextType;

/**
 * This value can be used to identify the reason how the target length of the young list of a
 * G1 evacuation pause is selected
 */
public enum GcG1YoungListTargetSelReason {
	/** Young generation target length has not been recalculated */
	NO_CHANGE("Young generation target length has not been recalculated",
			_tss(TextType.XMSG, "Young list target length selection reason", "target length not recalculated"),
			_ts(TextType.XTOL, "Young generation target length has not been recalculated"), 0),

	/** Young generation target length changed to minimum but this is predicted
	 * not to meet constraints */
	MIN_TOO_LARGE("Young generation target length changed to minimum but " +
			"this is predicted not to meet constraints",
			_tss(TextType.XMSG, "Young list target length selection reason", "minimum chosen, but it is too large"),
			_ts(TextType.XTOL, "Young generation target length changed to minimum but " +
			"this is predicted not to meet constraints"), 1),

	/** Young generation target length changed to largest value between minimum
	 * and maximum that is predicted to meet constraints */
	MIN_FITS_MAX_TOO_LARGE("Young generation target length changed to largest value between " +
			"minimum and maximum that is predicted to meet constraints",
			_tss(TextType.XMSG, "Young list target length selection reason", "value between minimum and maximum chosen"),
			_ts(TextType.XTOL, "Young generation target length changed to largest value between " +
			"minimum and maximum that is predicted to meet constraints"), 2),

	/** Young generation target length changed to maximum as this is predicted to
	 * meet constraints */
	MAX_FITS("Young generation target length changed to maximum as this is predicted to meet " +
			"constraints",
			_tss(TextType.XMSG, "Young list target length selection reason", "maximum chosen"),
			_ts(TextType.XTOL, "Young generation target length changed to maximum as this is " +
			"predicted to meet constraints"),3),

	/** Young generation target length set to desired fixed value */
	IS_FIXED("Young generation target length set to desired fixed value",
			_tss(TextType.XMSG, "Young list target length selection reason", "desiredc fixed value chosen"),
			_ts(TextType.XTOL, "Young generation target length set to desired fixed value"), 4),

	/** Young generation target length set to desired maximum (less than calculated value) */
	DESIRED_MAX("Young generation target length set to desired maximum (less than calculated value)",
			_tss(TextType.XMSG, "Young list target length selection reason", "desired maximum chosen"),
			_ts(TextType.XTOL, "Young generation target length set to desired maximum (less than calculated value)"), 5),

	/** Young generation target length set to desired minimum (greater than calculated value) */
	DESIRED_MIN("Young generation target length set to desired minimum (greater than calculated value)",
			_tss(TextType.XMSG, "Young list target length selection reason", "desired minimum chosen"),
			_ts(TextType.XTOL, "Young generation target length set to desired minimum (greater than calculated value)"), 6);

	private final String displayShort, displayLong, description;
	/**
	 * The numbers 0 to 6 appear in three places: the constructor arguments,
	 * get(GcG1YoungListTargetSelReason) and get(int). All three must agree. Otherwise getValue and
	 * get(GcG1YoungListTargetSelReason) give different numbers for one constant, or get(int) on
	 * that number returns a different constant.
	 */
	private final int value;

	/**
	 * Description and long text repeat one sentence for each constant. The short text is a
	 * separate label under the shared context "Young list target length selection reason".
	 */
	private GcG1YoungListTargetSelReason(String description, String displayShort, String displayLong, int val) {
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
		return value;
	}

	/**
	 * Get the integer value of the argument type instance
	 */
	public static int get(GcG1YoungListTargetSelReason reason) {
		// Returns the same number as reason.getValue(), e.g. 3 for MAX_FITS. A null reason throws
		// NullPointerException from the switch itself, not IllegalArgumentException. The default
		// branch is reached only if a constant is added without a matching case here.
		switch (reason) {
		case NO_CHANGE:
			return 0;
		case MIN_TOO_LARGE:
			return 1;
		case MIN_FITS_MAX_TOO_LARGE:
			return 2;
		case MAX_FITS:
			return 3;
		case IS_FIXED:
			return 4;
		case DESIRED_MAX:
			return 5;
		case DESIRED_MIN:
			return 6;
		default:
			throw new IllegalArgumentException("Unknown reason " + reason);
		}
	}

	/**
	 *  Gets an enum constant of this type with the specified value
	 */
	public static GcG1YoungListTargetSelReason get(int ord) {
		// This is the inverse of get(GcG1YoungListTargetSelReason): get(3) returns MAX_FITS. Any
		// number outside 0 to 6, negatives included, throws IllegalArgumentException with the
		// number in its message.
		switch (ord) {
		case 0:
			return NO_CHANGE;
		case 1:
			return MIN_TOO_LARGE;
		case 2:
			return MIN_FITS_MAX_TOO_LARGE;
		case 3:
			return MAX_FITS;
		case 4:
			return IS_FIXED;
		case 5:
			return DESIRED_MAX;
		case 6:
			return DESIRED_MIN;
		default:
			throw new IllegalArgumentException("Unknown reason " + ord);
		}
	}
}
