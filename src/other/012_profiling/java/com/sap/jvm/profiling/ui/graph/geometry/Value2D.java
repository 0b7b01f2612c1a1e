package com.sap.jvm.profiling.ui.graph.geometry;

public class Value2D implements Comparable<Value2D>{
	
	//along this X axis this value is to place (double)
	public double x;

	//with this heigth to be drawn (double)
	public double y;
	
	public boolean emphasized = false;
	
	public Value2D(double x, double y){
		this.x = x;
		this.y = y;
	}

	public Value2D(double x, double y, boolean emphasized){
		this(x,y);
		this.emphasized = emphasized;
	}
	
	@Override
	public String toString() {
		return "([" + x + '|' + y + "] emphasized=" + emphasized + ')';
	}

	@Override
	public int compareTo(Value2D o) {
		// Ordering and equality look only at x; y and emphasized are ignored, so a sorted set
		// keeps one value per x.
		return (x == o.x) ? 0 : (x < o.x ? -1 : 1);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if ((obj instanceof Value2D) && (x == ((Value2D)obj).x))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// Only x is used, matching equals. The cast truncates, so 1.2 and 1.7 share a hash.
		return (int) ((x > Integer.MAX_VALUE) ? x - Integer.MAX_VALUE : x);
	}
}
