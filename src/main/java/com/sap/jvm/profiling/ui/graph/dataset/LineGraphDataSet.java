package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A line graph data set whose values are kept sorted by their x-value.
 */
public abstract class LineGraphDataSet extends XYGraphDataSet {

	/**
	 * Specifies the style how the lines should be drawn.
	 */
	public enum GraphStyle {
		/**
		 * <i>DRAW LINES</i> indicates that
		 * the line should be drawn between
		 * all data points.
		 */
		LINES,
		/**
		 * <i>DRAW FILLED LINES</i> indicates that the line should
		 * be drawn as in {@link #LINES} mode.
		 * Additionally the area of the line down to x=0 should be
		 * filled
		 * with a specific color.
		 */
		LINES_FILLED,
		/**
		 * <i>DRAW DOTTED LINES</i> indicates that the line should
		 * be drawn as in {@link #LINES} mode except that the
		 * line should be dotted.
		 */
		LINES_DOTTED,
		/**
		 * <i>DRAW POINTS AND LINES</i> indicates that the line should be
		 * drawn in {@link #LINES} mode. Additionally the points itself should
		 * be visualized.
		 */
		CONNECTED_POINTS,
		/**
		 * <i>DRAW POINTS AND DOTTED LINES</i> indicates that the line should be
		 * drawn in {@link #LINES_DOTTED} mode. Additionally the points itself should
		 * be visualized.
		 */
		CONNECTED_POINTS_DOTTED,
		/**
		 * <i>DRAW ONLY POINTS</i> indicates that only the points
		 * of the lines should be visualized.
		 */
		DATA_POINTS
	}
	
	/**
	 * Derived from the graph color and kept in step with it by setGraphColor.
	 */
	private Color cl_fill;
	private Color cl_value;
	private GraphType type;
	private GraphStyle style;
	
	protected LineGraphDataSet(final String name) {
		super(name);
		this.cl_fill = Color.brighter(this.getGraphColor());
		// Each instance starts with a random value color until setValueColor is called.
		this.cl_value = Color.getRandomColor();
		this.type = GraphType.EMPHASIZED;
		this.style = GraphStyle.LINES;
	}
	
	
	/**
	 * Adds a new data point to the data set.
	 * @param x The x value.
	 * @param y The y value.
	 * @return Returns the created data point.
	 */
	public Value2D addValue(double x, double y) {
		return this.addValue(x, y, false);
	}
	
	
	/**
	 * Adds a new data point to the data set.
	 * @param x The x value.
	 * @param y The y value.
	 * @param emphasized Whether the value should be emphasized.
	 * @return Returns the created data point.
	 */
	public Value2D addValue(double x, double y, boolean emphasized) {
		return addValue(x,y,emphasized,null);
	}
	
	/**
	 * Adds a new emphasized data point to the data set.
	 * @param x The x value.
	 * @param y The y value.
	 * @param data The data attached to the value.
	 * @return Returns the value.
	 */
	public Value2D addValue(double x, double y, Object data) {
		return addValue(x,y,true,data);
	}
	
	/**
	 * Adds a new data point to the data set. An existing data point
	 * with the same position is replaced.
	 * @param x The x value.
	 * @param y The y value.
	 * @param emphasized Whether the value should be emphasized.
	 * @param data The data attached to the value.
	 * @return Returns the value.
	 */
	protected Value2D addValue(double x, double y, boolean emphasized, Object data) {		
		Value2D newValue = new Value2D(x,y, emphasized);
		
		// binarySearch relies on values staying in Value2D's natural order; every insertion in
		// this class goes through it. A negative result encodes the insertion point: -3 means
		// insert at 2.
		int index = Collections.binarySearch(this.values,newValue);
		// A point that compares equal is replaced instead of being added a second time.
		if(index > -1) {
			this.values.set(index,newValue);
		} else {
			/* determine insertion slot */
			this.values.add(-index-1,newValue);
		}
		
		if(data != null) {
			this.setData(newValue, data);
		}
		this.checkMinMax(newValue);
		
		return newValue;
	}
	
	/**
	 * Removes <code>remove_count</code> values from the beginning.
	 * @param remove_count The number of values to be removed.
	 */
	public void removeFirstValues(long remove_count) {
		long count = remove_count;
		boolean adaptMinMax = false;
		// A count at or above the size clears everything and resets min/max.
		if(count < this.getSize()) {
			while(count-- != 0) {
				double y = this.values.get(0).y;
				// A rescan is needed only if a removed y equals the current minimum or maximum;
				// otherwise both still hold.
				adaptMinMax = adaptMinMax || (y == this.getMaxY()) || (y == this.getMinY());
				this.values.remove(0);
			}
		} else {
			/* remove all (including minMax) */
			this.values.clear();
			this.resetMinMax();
		}
		
		/* Adapt min/max */
		if(adaptMinMax) {
			// Rebuilds min/max from the remaining points in a single full pass.
			this.resetMinMax();
			for(Value2D v : this.values) {
				this.checkMinMax(v);
			}
		}
	}
	

	/**
	 * Removes <code>remove_count</code> values from the end.
	 * @param remove_count The number of values to be removed.
	 */
	public void removeLastValues(long remove_count) {
		long count = remove_count;
		boolean adaptMinMax = false;
		
		if(count < this.getSize()) {
			while(count-- != 0) {
				double y = this.values.get(this.values.size()-1).y;
				adaptMinMax = adaptMinMax || (y == this.getMaxY()) || (y == this.getMinY());
				this.values.remove(this.values.size()-1);
			}
		} else {
			/* remove all (including minMax) */
			this.values.clear();
			this.resetMinMax();
		}
		
		/* Adapt min/max */
		if(adaptMinMax) {
			this.resetMinMax();
			for(Value2D v : this.values) {
				this.checkMinMax(v);
			}
		}
	}
	
	/**
	 * Remove <code>remove_count</code> values starting at <code>x_value</code>.
	 * @param x_value The start value.
	 * @param remove_count The number of values to be removed.
	 */
	public void removeValue(double x_value, long remove_count) {
		long idx = getIndexOfXValue(x_value);
		long to = idx + remove_count;
		// Clamps the end so that removal stops at the last value.
		to = to > this.getSize() ? (int)this.getSize() : to;
		
		// A subList view, so clear() below removes these entries from values itself.
		List<Value2D> toDel = this.values.subList((int)idx, (int)to);
		
		boolean adaptMinMax = false;
		// Checked before the clear, since afterwards the removed points are gone.
		for(Value2D v : toDel) {
			if(v.y == this.getMaxY() || v.y == this.getMinY()) {
				adaptMinMax = true;
				break;
			}
		}
		
		toDel.clear();
		
		/* Adapt min/max */
		if(adaptMinMax) {
			this.resetMinMax();
			for(Value2D v : this.values) {
				this.checkMinMax(v);
			}
		}
	}

	/**
	 * Returns the direct successor of <code>value</code> 
	 * @param value A value.
	 * @return Returns its successor or <code>null</code>.
	 */
	public Value2D getNext(Value2D value) {
		int index = Collections.binarySearch(this.values,value);
		// Returns null when the value is absent or is the last point.
		if(index > -1 && index < this.getSize()-1) {
			return values.get(index+1);
		}
		return null;
	}
	
	/**
	 * Returns the direct predecessor of <code>value</code>.
	 * @param value A value.
	 * @return Returns its predecessor or <code>null</code>.
	 */
	public Value2D getPrevious(Value2D value) {
		int index = Collections.binarySearch(this.values,value);
		// Returns null when the value is absent or is the first point.
		if(index > 0) {
			return values.get(index-1);
		}
		return null;
	}
	
	public boolean isSelected() {
		return false;
	}
	
	@Override
	public GraphType getType() {
		return type;
	}
	
	
	/**
	 * Sets the drawing type of the line.
	 * @param type The drawing type.
	 */
	public void setType(GraphType type) {
		this.type = type;
	}

	/**
	 * Returns the style how the line should be drawn.
	 * @return Returns the style how the line should be drawn.
	 */
	public GraphStyle getDrawingStyle() {
		return this.style;
	}


	/**
	 * Sets the drawing style of the line.
	 * @param style the style.
	 */
	public void setDrawingStyle(GraphStyle style) {
		this.style = style;
	}

	/**
	 * Sets the color of the data point values,
	 * e.g. of the respective {@link com.sap.jvm.profiling.ui.graph.renderer.RGraphPoint}.
	 * @param color The color.
	 */
	public final void setValueColor(Color color) {
		this.cl_value = color;
	}

	
	 /**
     * Returns the color of the data point values.
     *
     * @return Returns the color of the data point values.
     */
	public final Color getValueColor() {
		return this.cl_value;
	}

	/**
	 * Returns the background color. This background color
	 * is used for instance, in the rendering mode 
	 * {@link GraphStyle#LINES_FILLED}.
	 * @return Returns the background color.
	 * @see #setGraphColor(Color)
	 */
	public final Color getFillColor() {
		return this.cl_fill;
	}
	
	
	@Override
	public void setGraphColor(Color color) {
		super.setGraphColor(color);
		// The fill color is recomputed so it stays a brighter form of the graph color.
		this.cl_fill = Color.brighter(color);
	}

	/**
	 * A lazy view over [fromIndex, toIndex). Points are read during iteration, so later changes
	 * show through, and the indices are not checked up front.
	 */
	public Iterable<Value2D> getValues(final long fromIndex, final long toIndex) {
		return new Iterable<Value2D>() {
			@Override
			public Iterator<Value2D> iterator() {
				return new Iterator<Value2D>() {
					long index = fromIndex;
					
					@Override
					public boolean hasNext() {
						return index < toIndex;
					}

					@Override
					public Value2D next() {
						Value2D result = LineGraphDataSet.this.getValueAt(index);
						index++;
						return result;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
}
