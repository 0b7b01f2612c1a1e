package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a data set for line graph contexts.
 * Line graph data sets are graphs visualized by lines.
 *
 */
public abstract class LineGraphDataSet extends XYGraphDataSet {
		
	private Color cl_fill;
	private Color cl_value;
	private GraphType type;

	
	/**
	 * Constructor
	 * @param name
	 */
	protected LineGraphDataSet(String name) {
		super(name);
		// The fill color follows the graph color; setGraphColor keeps the two in step.
		cl_fill = Color.brighter(getGraphColor());
		// Each instance starts with a random dot color.
		cl_value = Color.getRandomColor();
		type = GraphType.EMPHASIZED;
	}
	
	/**
	 * Inserts a value to the graph data set.
	 * The value is sorted into the value list by it's x-value; an existing
	 * equal value is replaced.
	 * A value is not additionally emphasized by default.
	 * @param x
	 * @param y
	 * @return
	 */
	public Value2D addValue(double x,double y) {
		return addValue(x, y, false);
	}
	
	/**
	 * Inserts a value to the graph data set.
	 * The value is sorted into the value list by it's x-value; an existing
	 * equal value is replaced.
	 * @param x
	 * @param y
	 * @param emphasized
	 * @return
	 */
	public Value2D addValue(double x,double y,boolean emphasized) {
		return addValue(x, y, emphasized,null);
	}
	
	/**
	 * Inserts a value to the graph data set.
	 * The value is sorted into the value list by it's x-value; an existing
	 * equal value is replaced.
	 * The specified value is automatically emphasized.
	 * @param x
	 * @param y
	 * @param data
	 * @return
	 */
	public Value2D addValue(double x,double y,Object data) {
		return addValue(x, y, true,data);
	}
	
	/**
	 * Inserts a value to the graph data set.
	 * The value is sorted into the value list by it's x-value; an existing
	 * equal value is replaced.
	 * @param x
	 * @param y
	 * @param emphasized
	 * @return
	 */
	protected Value2D addValue(double x,double y, boolean emphasized,Object data) {
		final Value2D newValue = new Value2D(x,y,emphasized);
		// Values are kept sorted in Value2D order, which this search, getNext and getPrevious
		// require. A miss returns -(insertion point) - 1, so for -3 the value is inserted at index
		// 2. A hit is replaced, not duplicated.
		final int index = Collections.binarySearch(values, newValue);
		if (index > -1)
			values.set(index, newValue);
		else
			values.add(-index-1, newValue);
		if (data!=null)
			setData(newValue, data);
		checkMinMax(newValue);
		return newValue;
	}

	
	/**
	 * Removes the first n values from the graph data set. If n is not less than
	 * the size of the data set, all values are removed.
	 * @param remove_count
	 */
	public void removeFirstValues(long remove_count) {
		//update min/max values
		boolean adaptMinMax = false;
		long count = remove_count;
		if (count < getSize()) {
			while (count-- != 0) {
				final double y= values.get(0).y;
				//check if the min/max value will be removed
				adaptMinMax = adaptMinMax || y == getMaxY() || y == getMinY();
				// Removing from the head shifts the remaining list each time.
				values.remove(0);
			}
		} else {
			//remove all values
			values.clear();
			//reset min/max
			resetMinMax();
		}
		if (adaptMinMax) {
			//the min or max value will be removed, re calculate
			resetMinMax();
			//adapt min/max to remaining values
			for (Value2D v : values) {
				checkMinMax(v);
			}
		}
	}
	
	/**
	 * Removes the last n values from the graph data set. If n is not less than
	 * the size of the data set, all values are removed.
	 * @param remove_count
	 */
	public void removeLastValues(long remove_count) {
		//update min/max values
		boolean adaptMinMax = false;
		long count = remove_count;
		if (count < getSize()) {
			while (count-- != 0) {
				final double y= values.get(values.size()-1).y;
				//check if the min/max value will be removed
				adaptMinMax = adaptMinMax || y == getMaxY() || y == getMinY();
				values.remove(values.size()-1);
			}
		} else {
			//remove all values
			values.clear();
			//reset min/max
			resetMinMax();
		}
		if (adaptMinMax) {
			//the min or max value will be removed, re calculate
			resetMinMax();
			//adapt min/max to remaining values
			for (Value2D v : values) {
				checkMinMax(v);
			}
		}
	}
	
	/**
	 * Removes up to n values with a specified start x-position (historical contex).
	 * @param x_value
	 * @param remove_count
	 */
	public void removeValue(double x_value, long remove_count) {
		long idx = getIndexOfXValue(x_value);
		long to = idx+remove_count;
		// Clamps the end to the size. For size 10, idx 8 and count 5, indices 8 and 9 are removed.
		to = to > getSize() ? (int)getSize() : to;
		// A view on values. Clearing it removes the range from the data set, so it must be scanned
		// first.
		final List<Value2D> toDel = values.subList((int)idx, (int)to);
		boolean adaptMinMax = false;
		//check if the min/max value will be removed
		for (Value2D v : toDel) {
			if (v.y == getMaxY() || v.y == getMinY()) {
				adaptMinMax = true;
				break;
			}
		}
		//remove values
		toDel.clear();
		if (adaptMinMax) {
			//the min or max value will be removed, re calculate
			resetMinMax();
			for (Value2D v : values) {
				checkMinMax(v);
			}
		}
	}
	
	/**
	 * Returns the next value of the input value, or <code>null</code> if there is no 
	 * next value, or the input value is not found.
	 * @param value
	 * @return
	 */
	public Value2D getNext(Value2D value) {
		final int index = Collections.binarySearch(values, value);
		// The last value has no next value.
		if (index > -1 && index < getSize()-1) {
			return values.get(index+1);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the previous value of the input value, or <code>null</code> if there is no 
	 * previous value, or the input value is not found.
	 * @param value
	 * @return
	 */
	public Value2D getPrevious(Value2D value) {
		final int index = Collections.binarySearch(values, value);
		// Index 0 has no previous value, and a miss gives a negative index; both return null.
		if (index > 0) {
			return values.get(index-1);
		} else {
			return null;
		}
	}
	
	public GraphType getType() {
		return type;
	}
	
	public void setType(GraphType type) {
		this.type = type;
	}
	
	/**
	 * Sets the drawing color that visualizes each value dot of the graph.
	 * See {@link #setGraphColor(Color)} for graph color setting.
	 * @param color
	 */
	public final void setValueColor(final Color color) {
		cl_value = color;
	}
	
	/**
	 * Returns the drawing color that visualizes each value dot of the graph.
	 * @return
	 */
	public final Color getValueColor() {
		return cl_value;
	}
	
	/**
	 * Returns the fill color of this graph.
	 * @return
	 */
	public final Color getFillColor() {
		return cl_fill;
	}

	/**
	 * Sets the color of this graph set. This method does also set <code>fillColor={@link Color#brighter(Color)}</code>.
	 * See {@link #setValueColor(Color)} for value color setting.
	 * Any overwritten version of this method should call to super at begin, since this would override previously 
	 * explicitly defined colors.
	 * @param color
	 */
	public void setGraphColor(final Color color) {
		// Super runs first, so the fill color is derived from the new graph color.
		super.setGraphColor(color);
		cl_fill = Color.brighter(color);
	}
	
	public boolean isSelected() {
		return false;
	}
	
	/**
	 * Lazy: each next reads getValueAt at that moment, so later changes to the set show up.
	 * toIndex is exclusive.
	 */
	public Iterable<Value2D> getValues(final long fromIndex,final long toIndex) {
		return new Iterable<Value2D>() {
			public Iterator<Value2D> iterator() {				
				return new Iterator<Value2D>() {
					long index = fromIndex;
					
					public boolean hasNext() {
						return index < toIndex;
					}
					public Value2D next() {
						final Value2D result =  getValueAt(index);
						index++;
						return result;
					}
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
	
}
