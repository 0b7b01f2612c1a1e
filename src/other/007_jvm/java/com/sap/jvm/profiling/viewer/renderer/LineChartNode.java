/*
 * Keeps a list of (x, y) points whose x values never decrease, plus X and Y display ranges that
 * default to 0..100. The ranges are stored apart from the points, so copying a chart needs
 * copyValues and both range setters.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.util.ArrayList;
import java.util.List;

public class LineChartNode implements RendererNode {

	private double xRangeMin = 0;
	private double xRangeMax = 100;
	
	private double yRangeMin = 0;
	private double yRangeMax = 100;
	
	public static class LineChartValue {
		double x;
		double y;
		
		public LineChartValue(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
	
	private List<LineChartValue> values = new ArrayList<>();
	
	public long getValuesCount() {
		return values.size();
	}
	
	public LineChartValue getValueAt(int pos) {
		return values.get(pos);
	}
	
	public void addValue(double x, double y) {
		if (!values.isEmpty()) {
			// An equal x is allowed: after (5, 1) has been added, adding (5, 2) works but adding
			// (3, 2) throws.
			if (values.get(values.size()-1).x>x) {
				throw new IllegalArgumentException("The line chart X values has to be in ascending order!");
			}
		}
		values.add(new LineChartValue(x,y));
	}
	
	public void removeAll() {
		values.clear();
	}
	
	/**
	 * Each pass removes index 0 and shifts the rest down; if count exceeds the size, all values
	 * present are removed before IndexOutOfBoundsException is thrown.
	 */
	public void removeFirst(int count) {
		for(int i=0;i<count;i++) {
			values.remove(0);
		}
	}
	

	public void removeLast(int count) {
		for(int i=0;i<count;i++) {
			values.remove(values.size()-1);
		}
	}
	
	public void setXValueRange(double min, double max) {
		xRangeMin = min;
		xRangeMax = max;
	}

	public void setYValueRange(double min, double max) {
		yRangeMin = min;
		yRangeMax = max;
	}


	public double getXRangeMin() {
		return xRangeMin;
	}
	
	public double getXRangeMax() {
		return xRangeMax;
	}
	
	public double getYRangeMin() {
		return yRangeMin;
	}
	
	public double getYRangeMax() {
		return yRangeMax;
	}
	
	/**
	 * The list is new but holds the same LineChartValue objects, and the ranges are not copied.
	 */
	public void copyValues(LineChartNode other) {
		values = new ArrayList<>(other.values);
	}
	
	public String asString() {
		final StringBuilder text = new StringBuilder();
		text.append("Line Chart ");
		text.append(getValuesCount());
		text.append(" values ");
		return text.toString();
	}

}
