/*
 * Collects slice values in insertion order with no checks on sign or sum; the text reports only
 * the count, for example "Pie Chart 4 pieces".
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.util.ArrayList;
import java.util.List;

public class PieChartNode implements RendererNode {
	
	private List<Double> values = new ArrayList<>();

	public void addValue(double value) {
		values.add(value);
	}
	
	public int getValuesCount() {
		return values.size();
	}
	
	public double getValueAt(int pos) {
		return values.get(pos);
	}
	
	/**
	 * Replaces the list with a new one, so later addValue calls on either node leave the other
	 * node's values alone.
	 */
	public void copyValues(PieChartNode other) {
		values = new ArrayList<>(other.values);
	}
	
	@Override
	public String asString() {
		final StringBuilder text = new StringBuilder();
		text.append("Pie Chart ");
		text.append(getValuesCount());
		text.append(" pieces");
		return text.toString();
	}

}
