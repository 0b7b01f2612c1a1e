/*
 * Abstract base for an XY series held in memory as a list of points, with a y range tracked
 * through checkMinMax and per-point attachments in a map. The series also supplies its own legend
 * entry from its name and colour. Lookups by x assume ascending x and use a binary search for the
 * nearest point at or below x. getYValueAt uses that search to interpolate linearly between
 * neighbouring points.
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
		SIMPLE, EMPHASIZED, COMBINED, COLORED
	};

	protected List<Value2D> values = new ArrayList<Value2D>();
	private Map<Value2D, Object> value_data = new HashMap<Value2D, Object>();

	private String name;
	private double min, max;
	private Color cl_graph = Color.getRandomColor();

	protected XYGraphDataSet(String name) {
		this.name = name;
		resetMinMax();
	}

	/**
	 * The extreme starting values make the first checkMinMax set both bounds to that point's y.
	 */
	protected final void resetMinMax() {
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
	}

	/**
	 * Only y is tracked; the x range is read from the first and last values.
	 */
	protected final void checkMinMax(Value2D val) {
		min = Math.min(min, val.y);
		max = Math.max(max, val.y);
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setData(Value2D value, Object data) {
		value_data.put(value, data);
	}

	public Object getData(Value2D value) {
		return value_data.get(value);
	}

	public XYGraphDataSet[] getCombinedItems() {
		return null;
	}

	@Override
	public Iterator<Value2D> iterator() {
		// Iterates over a copy, so changes to values during iteration do not affect it; dispose
		// has nothing to release.
		return new ArrayList<Value2D>(values).iterator();
	}

	@Override
	public void dispose(Iterator<Value2D> iterator) {
	}

	@Override
	public boolean isEmpty() {
		return this.getSize() < 1;
	}

	@Override
	public long getSize() {
		return values.size();
	}

	/**
	 * An empty set reports 0 rather than the starting extreme values.
	 */
	public double getMinY() {
		return isEmpty() ? 0 : min;
	}

	public double getMaxY() {
		return isEmpty() ? 0 : max;
	}

	public double getMinX() {
		return isEmpty() ? 0 : getFirstValue().x;
	}

	public double getMaxX() {
		return isEmpty() ? 0 : getLastValue().x;
	}

	public void removeAllValues() {
		values.clear();
		value_data.clear();
		resetMinMax();
	}

	public Value2D getValueAt(long idx) {
		return values.get((int) idx);
	}

	public Value2D getFirstValue() {
		return values.size() > 0 ? values.get(0) : null;
	}

	public Value2D getLastValue() {
		return values.size() > 0 ? values.get(values.size() - 1) : null;
	}

	/**
	 * The bounds are strict, so an x equal to the first or last x gives false.
	 */
	public boolean isXIn(double x) {
		return !isEmpty() && getFirstValue().x < x && getLastValue().x > x;
	}

	public double getYValueAt(double x) {
		// Outside the x range the result is 0; an exact x returns the stored y. Example: points
		// (0, 0) and (10, 20) with x = 4 give idx 0 and slope 2, so the result is 8.
		if (values.isEmpty() || values.get(0).x > x || values.get(values.size() - 1).x < x) {
			return 0;
		}
		int idx = indexedBS(values, x);
		Value2D v1;
		// idx is the last index only when x equals the last x, since larger x already returned 0.
		if (idx + 1 >= values.size()) {
			if (values.get(idx).x == x) {
				return values.get(idx).y;
			}
			return 0;
		}
		v1 = values.get(idx + 1);
		Value2D v2 = values.get(idx);
		if (v1.x == x) {
			return v1.y;
		}
		else if (v2.x == x) {
			return v2.y;
		}
		double dy = (v2.y - v1.y) / (v2.x - v1.x);
		return v2.y + dy * (x - v2.x);
	}

	public long getIndexOfXValue(double x) {
		if (values.isEmpty()) {
			return -1;
		}
		return indexedBS(values, x);
	}

	/**
	 * Returns the exact index, else the largest x below the target, or 0 when the target is below
	 * the first x.
	 */
	private int indexedBS(List<Value2D> list, double x) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			Value2D midVal = list.get(mid);
			double cmp = midVal.x - x;
			if (cmp < 0) {
				low = mid + 1;
			}
			else if (cmp > 0) {
				high = mid - 1;
			}
			else {
				return mid; // key found
			}
		}
		return (low == 0) ? 0 : low - 1;
	}

	public void setGraphColor(Color color) {
		cl_graph = color;
	}

	public final Color getGraphColor() {
		return cl_graph;
	}

	public abstract GraphType getType();

	@Override
	public Color getItemColor() {
		return this.getGraphColor();
	}

	@Override
	public String getItemText() {
		return this.getName();
	}

	@Override
	public boolean isSeparatorItem() {
		return false;
	}
}
