/*
 * Immutable description of a visible window on a flame graph: a horizontal offset and length in
 * data units (long) and a vertical offset and length in rows (int). The constructor checks the
 * values against the given data set and throws IllegalArgumentException before any field is set.
 * The data set is used only for this check and is not stored.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;

public final class FlameGraphResizeEvent  {
		
	private final long offsetXInDataUnit;
	private final int offsetYInDataUnit;

	private final long lengthXInDataUnit;
	private final int lengthYInDataUnit;

	public FlameGraphResizeEvent(long offsetXInDataUnit, int offsetYInDataUnit, long lengthXInDataUnit, int lengthYInDataUnit, FlameGraphDataSet flameGraphDataSet) {
		checkInputValidity(offsetXInDataUnit, offsetYInDataUnit, lengthXInDataUnit, lengthYInDataUnit, flameGraphDataSet);
		
		this.offsetXInDataUnit = offsetXInDataUnit;
		this.offsetYInDataUnit = offsetYInDataUnit;
		this.lengthXInDataUnit = lengthXInDataUnit;
		this.lengthYInDataUnit = lengthYInDataUnit;
	}

	/**
	 * All four values must be non-negative, and offset plus length may equal but not exceed the
	 * total in each direction. Example: with a length of 1000, offset 400 with length 600 passes,
	 * while length 601 throws.
	 */
	private void checkInputValidity(long offsetXInDataUnit, int offsetYInDataUnit, long lengthXInDataUnit, int lengthYInDataUnit, FlameGraphDataSet flameGraphDataSet) {
		long lengthInDataUnits = flameGraphDataSet.getLengthInDataUnit();
		int numberOfDataRows = flameGraphDataSet.getRows().size();
		
		if (offsetXInDataUnit >= 0 && lengthXInDataUnit >= 0 && offsetYInDataUnit >= 0 && lengthYInDataUnit >= 0) {
			if (offsetXInDataUnit + lengthXInDataUnit > lengthInDataUnits) {
				throw new IllegalArgumentException("Sum of offsetXInDataUnit = " + offsetXInDataUnit + " and lengthXInDataUnit = " + lengthXInDataUnit + " exceeds lengthInDataUnit = " + lengthInDataUnits);
			}
			if (offsetYInDataUnit + lengthYInDataUnit > numberOfDataRows) {
				throw new IllegalArgumentException("Sum of offsetYInDataUnit = " + offsetYInDataUnit + " and lengthYInDataUnit = " + lengthYInDataUnit + " exceeds numberOfDataRows = " + numberOfDataRows);				
			}
		}
		else {
			throw new IllegalArgumentException("Non-negative input expectations at least partially not met by offsetXInDataUnit = " + offsetXInDataUnit + ", offsetYInDataUnit = " + offsetYInDataUnit + ", lengthXInDataUnit = " + lengthXInDataUnit + ", lengthYInDataUnit = " + lengthYInDataUnit);
		}
	}

	public long getOffsetXInDataUnit() {
		return offsetXInDataUnit;
	}

	public int getOffsetYInDataUnit() {
		return offsetYInDataUnit;
	}
		
	public long getLengthXInDataUnit() {
		return lengthXInDataUnit;
	}
	
	public int getLengthYInDataUnit() {
		return lengthYInDataUnit;
	}
}
