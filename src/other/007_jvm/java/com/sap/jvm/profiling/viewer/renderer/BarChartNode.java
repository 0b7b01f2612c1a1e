/*
 * Models one bar with a header, a maximum and a current value, and works out the value's
 * percentage of the maximum each time the value is set.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.text.DecimalFormat;

public class BarChartNode implements RendererNode {

	/**
	 * The quoted '%' is a literal sign, so nothing is scaled by 100: a percent of 25.0 formats as
	 * "25.00 %".
	 */
	private final static DecimalFormat format = new DecimalFormat("##0.00 '%'");
	
	private String barHeader;
	
	private long maxValue;
	private long value;
	
	private double percent;
	
	public void setMaxValue(long max) {
		this.maxValue = max;
	}
	
	public long getMaxValue() {
		return this.maxValue;
	}
	
	/**
	 * Call setMaxValue first, because both the clamp and the percentage use the current maximum;
	 * with max 200 and value 50, the value stays 50 and percent becomes 25.0.
	 */
	public void setValue(long value) {
		// the stored value is clamped to the range [0, maxValue]
		this.value = this.maxValue > value ? value > 0 ? value : 0 : this.maxValue;
		this.percent = (100d / this.maxValue) * value;
	}
	
	public long getValue() {
		return this.value;
	}
	
	public double getPercentValue() {
		return this.percent;
	}
	
	public String getPercentValueAsString() {
		return format.format(getPercentValue());
	}
	
	public String getBarHeader() {
		return this.barHeader;
	}
	
	public void setBarHeader(String barHeader) {
		this.barHeader = barHeader;
	}
	
	@Override
	public String asString() {
		final StringBuilder text = new StringBuilder();
		
		text.append(getBarHeader()).append(' ').append(getValue()).append(" of ").append(getMaxValue()).append(' ').append(format.format(getPercentValue()));
		
		return text.toString();
	}
}
