/*
 * Models one bar filled to a value out of a maximum, with its percentage, drawing colors, an
 * optional inline text pattern, and lists of markers, selected values and highlighted values. Each
 * instance draws its fill color from one shared ColorPool, whose starting point is randomised once
 * when the class loads. Set the maximum before the value, because the percentage is computed only
 * in setValue. Marker, selection and highlight values are accepted only within 0 to the maximum in
 * force at the call.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.ArrayList;
import java.util.List;

public class SingeBarDataSet implements DataSet {

	/**
	 * Instances come only from setValueMarker, which range-checks the value; the marker's own
	 * setValue does not check it.
	 */
	static public class ValueMarker {
		private String description;
		private long value;
		private Color color = Color.RED;
		private boolean selected;
		private ValueMarker(String description, long value, Color color) {
			this.description = description;
			this.value = value;
			this.color = color;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setValue(long value) {
			this.value = value;
		}
		public long getValue() {
			return value;
		}
		public Color getColor() {
			return color;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
	
	protected final static ColorPool COLORS = ColorPool.getPool();
	
	static {
		COLORS.setRandomStart();
	}
	
	private String descr, name;
	/**
	 * Each new instance takes the next pool color; the border color stays null until
	 * setBorderColor is called.
	 */
	private Color color = COLORS.getNext(), borderColor;
	private long max, value;
	private double percent;
	private String toolTip, inlinedTextPattern = "{0} %";
	private List<ValueMarker> markers = new ArrayList<SingeBarDataSet.ValueMarker>();
	private List<Long> valueSelection = new ArrayList<Long>();
	private List<Long> valueHighlights = new ArrayList<Long>();
	
	private Color backgroundHighlightColor = Color.DARK_GRAY;
	private Color selectionColor = Color.BLUE;
	
	public Color getColor() {
		return color;
	}
	
	public Color getBorderColor() {
		return borderColor;
	}
	
	public Color getSelectionColor() {
		return selectionColor;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public void setBorderColor(Color color) {
		this.borderColor = color;
	}
	
	public void setSelectionColor(Color color) {
		this.selectionColor = color;
	}
	
	public void setValueBackgroundHighlightColor(Color color) {
		this.backgroundHighlightColor = color;
	}
	
	public Color getValueBackgroundHighlightColor() {
		return this.backgroundHighlightColor;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setToolTip(String tip) {
		this.toolTip = tip;
	}
	
	public String getToolTip() {
		return toolTip;
	}
	
	/**
	 * A null or whitespace-only pattern stores null, and getInlinedText then returns null.
	 */
	public void setInlinedText(String pattern) {
		boolean showPercent = pattern!=null && pattern.trim().length()>0;
		if(showPercent)
			this.inlinedTextPattern = pattern;
		else
			inlinedTextPattern = null;
	}
	
	public String getInlinedText() {
		return inlinedTextPattern;
	}
	
	/**
	 * Reports non-empty in every state, even with a value of 0.
	 */
	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * Zero or negative maxima become 1.
	 */
	public void setMaxValue(long max) {
		this.max = max>0 ? max : 1L;
	}
	
	/**
	 * The stored value is clamped to 0..max and the percent is capped at 100. With max 200, an
	 * input of 50 gives 25.0, and 300 gives value 200 and percent 100.0. Changing max later
	 * recomputes neither.
	 */
	public void setValue(long value) {
		this.value = value<0 ? 0 : (value>max ? max : value);
		percent = (100D/max) * value;
		if(percent>100D)
			percent = 100.0;
	}
	
	public long getValue() {
		return this.value;
	}
	
	public double getPercent() {
		return percent;
	}
	
	public long getMaxValue() {
		return max;
	}
	
	public void setValueDescription(String descr) {
		this.descr = descr;
	}
	
	public String getValueDescription() {
		return descr;
	}
	
	public ValueMarker setValueMarker(long value, String description) {
		return setValueMarker(value, description, Color.RED);
	}
	
	/**
	 * Values outside 0..max yield null and add nothing; duplicate markers are kept.
	 */
	public ValueMarker setValueMarker(long value, String description, Color color) {
		if(value>=0 && value <= max) {
			ValueMarker result = new ValueMarker(description, value, color);
			markers.add(result);
			return result;
		} else
			return null;
	}
	
	/**
	 * A bad index is ignored silently, and earlier selections stay, so several markers can be
	 * selected until resetMarkerSelection.
	 */
	public void setSelectedValueMarker(int idx) {
		try {
			markers.get(idx).setSelected(true);
		} catch (Exception e) {}
	}
	
	public void resetMarkerSelection() {
		for (ValueMarker m : markers) {
			m.setSelected(false);
		}
	}
	
	/**
	 * Repeated calls accumulate values, duplicates included, until resetValueSelection; values
	 * outside 0..max return false.
	 */
	public boolean setValueSelection(long val) {
		if(val >= 0 && val <= max) {
			valueSelection.add(val);
			return true;
		}
		return false;
	}
	
	public void resetValueSelection() {
		valueSelection.clear();
	}
	
	/**
	 * Returns the internal list, so a caller's edits apply directly to this bar.
	 */
	public List<ValueMarker> getValueMarkers() {
		return markers;
	}
	
	public List<Long> getValueSelection() {
		return valueSelection;
	}
	
	/**
	 * Follows the same range rule as setValueSelection, and highlights accumulate the same way.
	 */
	public boolean highlightValue(long val) {
		
		if(val >= 0 && val <= max) {
			valueHighlights.add(val);
			return true;
		}
		return false;
	}
	
	public List<Long> getValueHighlights() {		
		return valueHighlights;
	}
	
}
