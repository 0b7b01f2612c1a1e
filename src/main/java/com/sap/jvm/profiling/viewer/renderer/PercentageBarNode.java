/*
 * Holds up to six percentages as fractions, plus a display format hint and an optional text
 * override. Both setters expect the values in non-increasing order, which is checked by assertions
 * only when assertions are enabled. The text views format the first value through a shared
 * DecimalFormat whose percent suffix scales by 100, so 0.1234 prints as "12.34 %".
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.text.DecimalFormat;

public class PercentageBarNode implements RendererNode {
	/**
	 * Hints for how the bar is drawn, with DEFAULT as the initial value; isSlim is true for SLIM
	 * alone.
	 */
	static public enum DisplayFormatHint {
		ICON, NARROW, DEFAULT, WIDEx2, WIDEx3, SLIM;
		public boolean isSlim() {
			return this == SLIM;
		}
	}

	private static final DecimalFormat format = new DecimalFormat("##0.00 %");

	private double percentage1;
	private double percentage2;
	private double percentage3;
	private double percentage4;
	private double percentage5;
	private double percentage6;
	private DisplayFormatHint displayFormat = DisplayFormatHint.DEFAULT;
	private String asText;

	public final double getPercentage1() {
		return percentage1;
	}

	public final double getPercentage2() {
		return percentage2;
	}

	public final double getPercentage3() {
		return percentage3;
	}

	public final double getPercentage4() {
		return percentage4;
	}

	public final double getPercentage5() {
		return percentage5;
	}

	public final double getPercentage6() {
		return percentage6;
	}

	/**
	 * The three-value form zeroes percentages 4 to 6, so values left by an earlier six-value call
	 * do not survive. For example, (0.8, 0.5, 0.2) passes the assertions.
	 */
	public void setPercentage(double percentage1, double percentage2, double percentage3) {
		assert percentage1 >= percentage2;
		assert percentage2 >= percentage3;
		this.percentage1 = percentage1;
		this.percentage2 = percentage2;
		this.percentage3 = percentage3;
		this.percentage4 = 0.0d;
		this.percentage5 = 0.0d;
		this.percentage6 = 0.0d;
	}

	public void setPercentage(double percentage1, double percentage2, double percentage3, double percentage4,
			double percentage5, double percentage6) {
		assert percentage1 >= percentage2;
		assert percentage2 >= percentage3;
		assert percentage3 >= percentage4;
		assert percentage4 >= percentage5;
		assert percentage5 >= percentage6;
		this.percentage1 = percentage1;
		this.percentage2 = percentage2;
		this.percentage3 = percentage3;
		this.percentage4 = percentage4;
		this.percentage5 = percentage5;
		this.percentage6 = percentage6;
	}

	public DisplayFormatHint getDisplayFormatHint() {
		return displayFormat;
	}

	public void setDisplayFormatHint(DisplayFormatHint format) {
		displayFormat = format;
	}

	public void setAsText(String text) {
		asText = text;
	}

	/**
	 * A non-null text from setAsText replaces the formatted first percentage, which for 0.5 would
	 * be "50.00 %". asValueString ignores this override.
	 */
	public String asString() {
		if (asText != null) {
			return asText;
		}
		return format.format(percentage1);
	}

	public String asValueString() {
		return format.format(percentage1);
	}

}
