/*
 * Holds an in-memory list of Value2D points that subclasses fill, plus per-point data, a name and
 * a graph color. Subclasses keep the y range up to date by calling checkMinMax for each added
 * value; removeAllValues resets it. Lookups by x read the first and last elements and use binary
 * search, so they assume values are sorted by ascending x.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class XYGraphDataSet implements DataSet, Value2DSet, LegendItem {
	
	public enum GraphType {
		SIMPLE,
		EMPHASIZED,
		COMBINED,
		COLORED,
		FILLED
	}
	
	/**
	 * Filled by subclasses; getMinX and getMaxX read the first and last element, which is the x
	 * range only when sorted.
	 */
	protected List<Value2D> values = new ArrayList<Value2D>();
	private Map<Value2D, Object> value_data = new HashMap<Value2D, Object>();
	private String name;
	private double min;
	private double max;
	private Color cl_graph;

	protected XYGraphDataSet(String name) {
		this.cl_graph = Color.getRandomColor();
		this.name = name;
		resetMinMax();
	}
	
	/**
	 * The extreme starting values make the first checkMinMax set both bounds to that y; getMinY
	 * and getMaxY return 0 while the set is empty.
	 */
	protected final void resetMinMax() {
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
	}
	
	protected final void checkMinMax(Value2D val) {
		min = Math.min(min, val.y);
		max = Math.max(max, val.y);
	}
	
	public abstract GraphType getType();
	
	//==================================================================================
	// << PUBLIC METHODS 
	//==================================================================================
	
	public String getName() {
		return name;
	}
	
	public void setData(Value2D value, Object data) {
		value_data.put(value, data);
	}
	
	public Object getData(Value2D value) {
		return value_data.get(value);
	}
	
	public XYGraphDataSet[] getCombinedItems() { return null; }
	
	/**
	 * Iterates over a copy, so changes to values afterwards don't affect it; dispose has nothing
	 * to release.
	 */
	public Iterator<Value2D> iterator() {
		return new ArrayList<Value2D>(values).iterator();
	}
	public void dispose(Iterator<Value2D> iterator) {}
	public boolean isEmpty() { return getSize() < 1; }
	public long getSize() { return values.size(); }
	public double getMinY() { return isEmpty() ? 0 : min; }
	public double getMaxY() { return isEmpty() ? 0 : max; }
	
	public double getMinX() { return isEmpty() ? 0 : getFirstValue().x; }
	public double getMaxX() { return isEmpty() ? 0 : getLastValue().x; }
	
	
	/**
	 * removes all values from this dataset
	 */
	public void removeAllValues() {
		values.clear();
		value_data.clear();
		resetMinMax();
	}
	
	public Value2D getValueAt(long idx) { return values.get((int)idx);	} 
	public Value2D getFirstValue() { return values.size() > 0 ? values.get(0) : null; }
	public Value2D getLastValue()  { return values.size() > 0 ? values.get(values.size()-1) : null; }
	/**
	 * Both bounds are strict, so an x equal to the first or last x gives false.
	 */
	public boolean isXIn(double x) { return !isEmpty() && getFirstValue().x < x && getLastValue().x > x ; }

	/**
	 * Interpolates linearly between the two points around x. Example with values (0,0),(2,4) and x
	 * 1: indexedBS gives 0, v2=(0,0), v1=(2,4), dy = (0-4)/(0-2) = 2, and the result is 0 + 2*1 =
	 * 2. An x outside the range gives 0; at the last index only an exact match returns its y.
	 */
	public double getYValueAt(double x) {
		if(values.isEmpty() || values.get(0).x > x || values.get(values.size()-1).x < x) return 0;
		int idx = indexedBS(values, x);
		if(idx + 1 >= values.size()) {
			return values.get(idx).x == x ? values.get(idx).y : 0;
		} else {
			Value2D v1 = values.get(idx + 1);
			Value2D v2 = values.get(idx);
			if(v1.x == x) return v1.y;
			if(v2.x == x) return v2.y;
			double dy = (v2.y - v1.y) / (v2.x - v1.x);
			return v2.y + dy * (x - v2.x);
		}
	}

	/**
	 * Returns -1 for an empty set, otherwise the index given by indexedBS.
	 */
	public long getIndexOfXValue (double x) {
		if(values.isEmpty()) return -1;
		return indexedBS(values, x);
	}
	
	/**
	 * Returns an exact match, otherwise the index of the last point with a smaller x, or 0 when x
	 * is below all points. Example with xs [1,3,5] and x 4: low ends at 2, so 1 is returned.
	 */
	private int indexedBS(List<Value2D> list, double x) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			Value2D midVal = list.get(mid);
			double cmp = midVal.x - x;
			if (cmp < 0) low = mid + 1;
			else if (cmp > 0) high = mid - 1;
			else return mid;
		}
		return low ==0 ? 0 : low - 1;
	}
	
	public void setGraphColor(Color color) {
		this.cl_graph = color;
	}
	
	public final Color getGraphColor() {
		return cl_graph;
	}
		
	// ---- LegendItem interface implementation ----
	@Override public Color getItemColor() { return getGraphColor(); }
	@Override public String getItemText() { return getName(); }
	//--------------------------------------------------------------------------------------------------------------
	// >> PUBLIC METHODS 
	//--------------------------------------------------------------------------------------------------------------

}
