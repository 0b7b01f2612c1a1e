/*
 * Stores a growable list of long values along with separate X and Y axis ranges; the ranges are
 * kept as given and are never checked against the values.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.util.ArrayList;
import java.util.List;

public class BarsChartNode implements RendererNode {
	
	private long minX;
	private long maxX;

	private long minY;
	private long maxY;

	private List<Long> values = new ArrayList<>();
	
	public void setYAxisRange(long min, long max) {
		this.minY = min;
		this.maxY = max;
	}

	public void setXAxisRange(long min, long max) {
		this.minX = min;
		this.maxX = max;
	}
	
	public long getMinXAxisValue() {
		return this.minX;
	}
	
	public long getMaxXAxisValue() {
		return this.maxX;
	}
	
	public long getMinYAxisValue() {
		return this.minY;
	}
	
	public long getMaxYAxisValue() {
		return this.maxY;
	}
	
	public void addValue(long value) {
		this.values.add(value);
	}
	
	public void clear() {
		this.values.clear();
	}
	
	/**
	 * Replaces the value at idx and returns the value it held before; an idx outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public long updateValue(int idx, long value) {
		long result = this.values.get(idx);
		this.values.set(idx, value);

		return result;
	}
	
	public long getValue(int idx) {
		return this.values.get(idx);
	}
	
	@Override
	public String asString() {
		// The text is always just "Bars", whatever values the node holds.
		final StringBuilder text = new StringBuilder("Bars");
		
		return text.toString();
	}
}
