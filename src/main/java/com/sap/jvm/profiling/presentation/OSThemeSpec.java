/*
 * Holds eight colour values for text and background, split by selected or not selected and by
 * active or inactive, as an immutable value whose equality covers all eight. The no-argument
 * constructor fills in a default set. The other constructor takes the values in field order.
 */
package com.sap.jvm.profiling.presentation;

public final class OSThemeSpec {
	/**
	 * Each value is kept as the int supplied; nothing here checks its range.
	 */
	private final int activeNonSelectedTextColor;
	private final int activeSelectedTextColor;
	private final int inactiveNonSelectedTextColor;
	private final int inactiveSelectedTextColor;
	private final int activeNonSelectedBackgroundColor;
	private final int activeSelectedBackgroundColor;
	private final int inactiveNonSelectedBackgroundColor;
	private final int inactiveSelectedBackgroundColor;

	/**
	 * Defaults are given in parameter order. The two non-selected text values match, the two
	 * non-selected background values match, and the selected backgrounds differ between active and
	 * inactive.
	 */
	public OSThemeSpec() {
		this(
				0x000000,
				0xffffff,
				0x000000,
				0xffffff,
				0xffffff,
				0x000080,
				0xffffff,
				0x808080
		);
	}

	/**
	 * Arguments are stored unchanged. All eight share one type, so the compiler cannot catch
	 * swapped arguments.
	 */
	public OSThemeSpec(
			int activeNonSelectedTextColor, 
			int activeSelectedTextColor, 
			int inactiveNonSelectedTextColor, 
			int inactiveSelectedTextColor,
			int activeNonSelectedBackgroundColor,
			int activeSelectedBackgroundColor,
			int inactiveNonSelectedBackgroundColor,
			int inactiveSelectedBackgroundColor) {
		this.activeNonSelectedTextColor = activeNonSelectedTextColor;
		this.activeSelectedTextColor = activeSelectedTextColor;
		this.inactiveNonSelectedTextColor = inactiveNonSelectedTextColor;
		this.inactiveSelectedTextColor = inactiveSelectedTextColor;
		this.activeNonSelectedBackgroundColor = activeNonSelectedBackgroundColor;
		this.activeSelectedBackgroundColor = activeSelectedBackgroundColor;
		this.inactiveNonSelectedBackgroundColor = inactiveNonSelectedBackgroundColor;
		this.inactiveSelectedBackgroundColor = inactiveSelectedBackgroundColor;
	}

	public int getActiveNonSelectedTextColor() {
		return activeNonSelectedTextColor;
	}

	public int getActiveSelectedTextColor() {
		return activeSelectedTextColor;
	}

	public int getInactiveNonSelectedTextColor() {
		return inactiveNonSelectedTextColor;
	}

	public int getInactiveSelectedTextColor() {
		return inactiveSelectedTextColor;
	}

	public int getActiveNonSelectedBackgroundColor() {
		return activeNonSelectedBackgroundColor;
	}

	public int getActiveSelectedBackgroundColor() {
		return activeSelectedBackgroundColor;
	}

	public int getInactiveNonSelectedBackgroundColor() {
		return inactiveNonSelectedBackgroundColor;
	}

	public int getInactiveSelectedBackgroundColor() {
		return inactiveSelectedBackgroundColor;
	}

	@Override
	public int hashCode() {
		// Folds the eight fields with multiplier 31 in a fixed order, and overflow wraps silently.
		// Equal specs therefore hash alike; for example, two default specs give the same value.
		final int prime = 31;
		int result = 1;
		result = prime * result + activeNonSelectedBackgroundColor;
		result = prime * result + activeNonSelectedTextColor;
		result = prime * result + activeSelectedBackgroundColor;
		result = prime * result + activeSelectedTextColor;
		result = prime * result + inactiveNonSelectedBackgroundColor;
		result = prime * result + inactiveNonSelectedTextColor;
		result = prime * result + inactiveSelectedBackgroundColor;
		result = prime * result + inactiveSelectedTextColor;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison; since the class is final, this behaves the same as instanceof.
		if (getClass() != obj.getClass())
			return false;
		OSThemeSpec other = (OSThemeSpec) obj;
		// All eight fields must match; the order of the checks only affects how soon a mismatch
		// returns.
		if (activeNonSelectedBackgroundColor != other.activeNonSelectedBackgroundColor)
			return false;
		if (activeNonSelectedTextColor != other.activeNonSelectedTextColor)
			return false;
		if (activeSelectedBackgroundColor != other.activeSelectedBackgroundColor)
			return false;
		if (activeSelectedTextColor != other.activeSelectedTextColor)
			return false;
		if (inactiveNonSelectedBackgroundColor != other.inactiveNonSelectedBackgroundColor)
			return false;
		if (inactiveNonSelectedTextColor != other.inactiveNonSelectedTextColor)
			return false;
		if (inactiveSelectedBackgroundColor != other.inactiveSelectedBackgroundColor)
			return false;
		if (inactiveSelectedTextColor != other.inactiveSelectedTextColor)
			return false;
		return true;
	}
}
