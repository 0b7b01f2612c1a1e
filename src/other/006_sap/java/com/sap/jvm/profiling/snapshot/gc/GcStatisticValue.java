package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.IOException;

/**
 * Stores the values of all known elements from the gc-statistics, plus type and concurrency-group
 */
public class GcStatisticValue implements Value<GcStatisticValue> {

	//---- Constants ----
	
	/**
	 * Version of the stored data; has to be increased whenever there is any change in the way 
	 * the stored values have to be interpreted.
	 */
	private static final int VERSION = 3;

	public static final byte TYPE_UNSPECIFIED = 0;
	public static final byte TYPE_FULL_GC = 1;
	public static final byte TYPE_PARTIAL_GC = 2;
	public static final byte TYPE_CONCURRENT_GC = 3;
	

	//---- Members ----
	
	private static final int numValues = GcStatisticValueElement.values().length; 
	/**
	 * Position of CONCURRENCY_GROUP in valueData, which is indexed by element ordinal.
	 */
	private static final int idxConcurrencyGroup;
	
	static {
		idxConcurrencyGroup = GcStatisticValueElement.CONCURRENCY_GROUP.ordinal();
	}

	// declared after numValues so that its data array gets the full size
	public static final GcStatisticValue EMPTY = new GcStatisticValue();

	private long[] valueData;
	
	
	//---- Constructors ----

	/**
	 * Default constructor. Creates an empty object. 
	 */
	private GcStatisticValue() {
		valueData = new long[numValues];
	}

	/**
	 * 
	 * Constructor that extracts the values from the supplied GcStatisticEvent.
	 * 
	 * @param gcStatisticEvent The GC-Statitics of this GC-Run
	 */
	public GcStatisticValue(GcStatistic gcStatisticEvent) {
		this();

		GcStatisticValueElement[] elements = GcStatisticValueElement.values();
		for (int i = 0; i < numValues; i++) {
			valueData[i] = elements[i].getValue(gcStatisticEvent);
		}
	}
	
	
	/**
	 * Reads a GcStatisticValue from the given ResourceReader.
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public GcStatisticValue(ResourceReader reader) throws IOException {
		this();
		reader.readVersion(VERSION);
		
		int size = reader.readInt32();
		// The stored count must equal the current number of elements; any other count fails with
		// VersionMismatchException.
		if (size != numValues) {
			throw new VersionMismatchException(size, numValues);
		}
		
		valueData = new long[numValues];
		for (int i = 0; i < size; i++) {
			valueData[i] = reader.readInt64();
		}

	}
	
	/**
	 * Copies the values from data into valueData
	 * 
	 * @param data
	 */
	public GcStatisticValue(long[] data) {
		this();
		// Shorter input leaves the trailing values at 0; e.g. 3 values fill indices 0 to 2 only.
		assert data.length <= numValues;
		System.arraycopy(data, 0, valueData, 0, data.length);
	}

	
	//---- Methods ----
	
	/**
	 * Returns value of the specified element.
	 * 
	 * @param element Value element specified via the {@link GcStatisticValueElement} enum
	 * @return long value of the element
	 */
	public long getElementValue(GcStatisticValueElement element) {
		// valueData is indexed by ordinal and stored in that order, so reordering the elements
		// changes the meaning of stored data and calls for a new VERSION.
		return valueData[element.ordinal()];
	}

	/**
	 * Returns value of the specified element.
	 * 
	 * @param elementIdx Value element specified via the index of the {@link GcStatisticValueElement}
	 * @return long value of the element
	 */
	public long getElementValue(int elementIdx) {
		return valueData[elementIdx];
	}

	/**
	 * Returns the concurrency-group of this statistic value.
	 */
	public int getConcurrencyGroup() {
		return (int) valueData[idxConcurrencyGroup];
	}

	/**
	 * Sets the concurrency-group of this statistic value.
	 * @param concurrencyGroup
	 */
	public void setConcurrencyGroup(int concurrencyGroup) {
		// The group may be set once from 0, or set again to the same value.
		assert getConcurrencyGroup() == 0 || getConcurrencyGroup() == concurrencyGroup;
		valueData[idxConcurrencyGroup] = concurrencyGroup;
	}

	/**
	 * Writes the contents of this GcStatisticValue to the given ResourceWriter.
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		
		int size = valueData.length;
		// The count is written so that a reader with a different element count rejects the data.
		writer.writeInt32(size);
		for (int i = 0; i < size; i++) {
			writer.writeInt64(valueData[i]);
		}
	}

	/**
	 * Returns the sum of two GcStatisticValue.
	 * 
	 * @param toAdd
	 * @return A new GcStatisticValue containing the sum
	 */
	public GcStatisticValue getSum(GcStatisticValue toAdd) {
		GcStatisticValue result = new GcStatisticValue();

		for (int i = 0; i < valueData.length; i++) {
			// Both operands hold numValues entries, so the arrays line up index by index.
			result.valueData[i] = valueData[i] + toAdd.valueData[i];
		}

		return result;
	}

}
