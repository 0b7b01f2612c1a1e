/*
 * Pairs an old and a new LoadAverage as a difference entry with two sub columns, index 0 old and
 * index 1 new. Each load is stored as an int32 length followed by that many doubles, old first,
 * and read consumes them in the same order. readerInstance, holding two empty loads, is the
 * factory DiffEntryUtils uses to read such diffs.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class LoadAverageDiff implements Difference {
	/**
	 * Prototype for reading.
	 */
	static final LoadAverageDiff readerInstance = new LoadAverageDiff(new double[0], new double[0]);

	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL, DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};
	static final Class[] subColumnTypes = new Class[] {
		LoadAverage.class, LoadAverage.class
	};

	private LoadAverage oldLoad;
	private LoadAverage newLoad;

	public LoadAverageDiff(double[] oldLoad, double[] newLoad) {
		this.oldLoad = new LoadAverage(oldLoad);
		this.newLoad = new LoadAverage(newLoad);
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Java evaluates arguments left to right, so the first readLoad call gets the old load, in
		// the order write stored it.
		return new LoadAverageDiff(readLoad(reader), readLoad(reader));
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writeLoad(oldLoad.getLoadData(), writer);
		writeLoad(newLoad.getLoadData(), writer);
	}

	@Override
	public ProviderEntry getSubColumnEntry(int subColId) {
		if ( subColId == 0 ) {
			return getOldValue();
		} else if ( subColId == 1 ) {
			return getNewValue();
		} else {
			throw new IllegalArgumentException("subColId ("+subColId+") must be in range 0..1");
		}
	}

	@Override
	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}

	@Override
	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		if( other == this ) {
			return 0;
		}

		LoadAverageDiff otherEntry = (LoadAverageDiff) other;
		// Orders by old load first, then by new load; LoadAverage treats a shorter array as
		// smaller before comparing values.
		int result = oldLoad.compareTo(otherEntry.oldLoad, null);

		if (result != 0) {
			return result;
		} else {
			return newLoad.compareTo(otherEntry.newLoad, null);
		}
	}

	@Override
	public boolean isNull() {
		// Counts as no difference when both loads have the same length and equal values, e.g.
		// [1.0, 2.0] and [1.0, 2.0].
		return oldLoad.compareTo(newLoad, null) == 0;
	}

	@Override
	public int getNrOfStandardSubColumns() {
		return 2;
	}

	@Override
	public ProviderEntry getNewValue() {
		return newLoad;
	}

	@Override
	public ProviderEntry getOldValue() {
		return oldLoad;
	}

	private static double[] readLoad(ResourceReader reader) throws IOException {
		int length = reader.readInt32();
		double[] result = new double[length];
		for (int i=0; i<length; i++) {
			result[i] = reader.readDouble();
		}

		return result;
	}

	private void writeLoad(double[] loadData, ResourceWriter writer) throws IOException {
		// A null array is written as length 0, which readLoad reads back as an empty array.
		int length = loadData != null ? loadData.length : 0;
		writer.writeInt32(length);
		for (int i=0; i<length; i++) {
			writer.writeDouble(loadData[i]);
		}
	}
}
