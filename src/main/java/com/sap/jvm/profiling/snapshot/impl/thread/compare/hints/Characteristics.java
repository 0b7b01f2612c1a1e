package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Implements various numerical characteristic values like average or standard deviation.
 */
public final class Characteristics {
	
	private final int num; 
	private final double min;
	private final double max;
	private final double median;
	private final double avg;
	private final double sum;
	private final double deviation;
	
	public Characteristics(double[] values) {
		if (values.length == 0)
			throw new IllegalArgumentException("Need at least a single element");
		// Sorts the caller's array in place, so the caller sees it reordered afterwards.
		Arrays.sort(values);
		this.num = values.length;
		this.min = values[0];
		this.max = values[values.length-1];
		// For an even count this picks the lower middle value, not the mean of the two: 4 values
		// give index 1, the second smallest.
		int medianIndex = (values.length - 1) / 2;
		medianIndex = Math.max(medianIndex, 0);
		this.median = values[medianIndex];
		double expectation = 0;
		double squareExpectation = 0;
		for (double value : values) {
			expectation += value;
			squareExpectation += value*value;
		}
		this.sum = expectation;
		this.avg = sum/num;
		expectation = avg;
		squareExpectation /= num;
		// Population variance as E[x²] − E[x]². For {1, 3}: E[x²] = 5, avg = 2, variance = 1,
		// deviation = 1. Rounding can push the result slightly below zero.
		double variance = squareExpectation - (expectation*expectation);
		assert variance >= 0;
		this.deviation = Math.sqrt(variance);
	}
	
	public int getNum() {
		return num;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getMedian() {
		return median;
	}

	public double getAvg() {
		return avg;
	}
	
	public double getSum() {
		return sum;
	}

	public double getDeviation() {
		return deviation;
	}
	
	/**
	 * Interface to compute characteristic values of a list of arbitrary objects. The numeric values of 
	 * the respective objects are extracted with this Interface.
	 * 
	 * @param <H>
	 *            Class of the object the characteristic values shall be applied to
	 */
	public static interface ValueGetter<H> {
		
		/**
		 * Extracts the numeric value from an object.
		 *  
		 * @param t
		 *            Object the numerical value of which shall be extracted
		 * @return the numerical value of the object
		 */
		public double getValue(H t);
		
		/**
		 * Sends the characteristic values to the object which can store/or process
		 * the values.
		 * 
		 * @param h
		 *            object the numerical characteristics shall applied to
		 * @param chars
		 *            characteristic value object representing or summarizing the
		 *            overall results for the whole object collection
		 * @return true if this element should be returned in the resulting
		 *         collection for the next step, otherwise false
		 */
		public boolean applyCharacteristics(H h, Characteristics chars);
	}

	/**
	 * Applies the numeric characteristics to a collection of objects of type &lt;H&gt;. In particular 
	 * the characteristic value object is passed to all objects contained in the collection.
	 * 
	 * @param objects the object collection the characteristic values shall applied to
	 * @param getter interface to extract numeric values from objects
	 * @return the objects for which the getter's applyCharacteristics returned true
	 */
	public static <H> List<H> apply(Collection<H> objects, ValueGetter<H> getter) {
		List<H> result = new ArrayList<>(objects.size());
		// Returns before building Characteristics, whose constructor throws on an empty array.
		if (objects.isEmpty())
			return result;
		double[] values = new double[objects.size()];
		int i = 0;

		// The collection is iterated twice, so both passes must visit the same elements.
		for (H obj : objects) {
			values[i++] = getter.getValue(obj);
		}
		Characteristics chars = new Characteristics(values);

		for (H obj : objects) {
			// Every object receives the same Characteristics built from all values, including
			// objects that are later dropped.
			if (getter.applyCharacteristics(obj, chars)) {
				result.add(obj);
			}
		}
		return result;
	}
}
