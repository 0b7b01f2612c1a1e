package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A bar graph data set that accumulates the values of the stored lines. The
 * individual lines are defined using a set of {@link BarGraphDataSet}s.
 */
public class AccBarGraphDataSet implements DataSet,Value2DSet {
	/**
	 * Each element is one line of bars; the iterator sums the elements' y-values index by index.
	 */
	private BarGraphDataSet[] sets;
	private String name;
	
	/**
	 * Initializes the data set.
	 * 
	 * @param name The name of the bar graphs.
	 * @param sets The line sets.
	 */
	public AccBarGraphDataSet(final String name, final BarGraphDataSet[] sets) {
		this.sets = sets;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isEmpty() {
		// A null or zero-length array counts as empty, as does an array whose sets are all empty.
		if (this.sets == null || this.sets.length == 0) {
			return true;
		}
		
		for (BarGraphDataSet line : this.sets) {
			if (!line.isEmpty()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public Iterator<Value2D> iterator() {
		/* need to accumulate here first .. */
		List<Value2D> values = new ArrayList<Value2D>();
		
		for (BarGraphDataSet data : this.sets) {
			int i = 0;
			// The i-th point of every set is added into the i-th result point. Example: sets with
			// y-values [1,2] and [3] give [4,2].
			for (Value2D val: data.values) {
				if (i == values.size()) {
					// A copy is stored, so the += below never changes the points of the first set
					// that reaches this index.
					values.add(new Value2D(val.x,val.y));
				} else {
					values.get(i).y += val.y;
				}
				i++;
			}
		}
		
		return values.iterator();
	}
	
	@Override
	public void dispose(final Iterator<Value2D> iterator) {
	}

	/**
	 * Returns the lines.
	 * 
	 * @return Returns the lines.
	 */
	public BarGraphDataSet[] getDataSets() {
		return this.sets;
	}
	
	
	
	@Override
	public long getSize() {
		int size = 0;
		for (BarGraphDataSet ds : this.sets) {
			// The result has the length of the longest set, which matches the number of points the
			// iterator yields.
			size = (int) Math.max(size, ds.getSize());
		}
		return size;
	}
}
