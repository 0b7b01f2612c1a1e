/*
 * Stores up to six percentages that must not increase from the first to the sixth, which only
 * assertions check, and shows only the first one as text.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.text.DecimalFormat;

public class PercentageBarNode implements RendererNode {
	
	/**
	 * The unquoted % multiplies by 100, so the values are fractions: 0.4567 formats as "45.67 %".
	 */
	private final static DecimalFormat format = new DecimalFormat("##0.00 %");
	
	private double percentage1;
	
	private double percentage2;
	
	private double percentage3;
	
	private double percentage4;
	
	private double percentage5;
	
	private double percentage6;
	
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
	
	public void setPercentage(double percentage1, double percentage2, double percentage3) {
		// Assert statements run only when assertions are enabled, for example with -ea; otherwise
		// values out of order are stored as given.
		assert percentage1>=percentage2;
		assert percentage2>=percentage3;
		
		this.percentage1 = percentage1;
		this.percentage2 = percentage2;
		this.percentage3 = percentage3;
		// The three-argument form zeroes the last three values, so later reads of them return 0.
		this.percentage4 = 0;
		this.percentage5 = 0;
		this.percentage6 = 0;
	}
	
	public void setPercentage(double percentage1, double percentage2, double percentage3, double percentage4, double percentage5, double percentage6) {
		assert percentage1>=percentage2;
		assert percentage2>=percentage3;
		assert percentage3>=percentage4;
		assert percentage4>=percentage5;
		assert percentage5>=percentage6;
		this.percentage1 = percentage1;
		this.percentage2 = percentage2;
		this.percentage3 = percentage3;
		this.percentage4 = percentage4;
		this.percentage5 = percentage5;
		this.percentage6 = percentage6;
	}
	
	@Override
	public String asString() {
		return format.format(percentage1);
	}
}
