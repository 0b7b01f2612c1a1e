package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Represents a system load average. The length of the <code>loadData</code> array determines the number of load
 * entries available.
 */
public class LoadAverage implements ProviderEntry, Diffable {
	private double[] loadData;

	/**
	 * A null array yields an empty load. For example, {1500, 250} becomes {1.5, 0.25}.
	 */
	public LoadAverage(long[] loadData) {
		int size = loadData != null ? loadData.length : 0;
		this.loadData = new double[size];
		for (int i=0; i<size; i++) {
			// long values are scaled by 1000
			this.loadData[i] = loadData[i] / 1000.0;
		}
	}

	/**
	 * Copies element by element, so later changes to the caller's array do not affect this entry.
	 * A null array yields an empty load.
	 */
	public LoadAverage(double[] loadData) {
		int size = loadData != null ? loadData.length : 0;
		this.loadData = new double[size];
		for (int i=0; i<size; i++) {
			this.loadData[i] = loadData[i];
		}
	}

	/**
	 * Gets the load information as single or multiple values.
	 *
	 * @return an array containing one or multiple load values.
	 */
	public double[] getLoadData() {
		// Returns the internal array itself; writes through it change this entry.
		return loadData;
	}

	@Override
	public int compareTo(ProviderEntry otherEntry, EntryContext context) {
		LoadAverage other = (LoadAverage)otherEntry;
		// A shorter array always sorts first regardless of its values. Equal lengths compare
		// element by element.
		if (other.loadData.length != loadData.length) {
			if (loadData.length < other.loadData.length) {
				return -1;
			} else {
				return 1;
			}
		}

		for (int i=0; i<loadData.length; i++) {
			if (loadData[i] < other.loadData[i]) {
				return -1;
			} else if (loadData[i] > other.loadData[i]) {
				return 1;
			}
		}

		return 0;
	}

	@Override
	public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
		// Argument order flips to old then new. A missing side becomes an empty load.
		return new LoadAverageDiff(
			oldEntry != null ? ((LoadAverage)oldEntry).loadData : new double[0],
			newEntry != null ? ((LoadAverage)newEntry).loadData : new double[0]);
	}

	@Override
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		// A single entry is returned as the same instance, and no entries give null.
		if (entries.length == 1) {
			return entries[0];
		} else if (entries.length == 0) {
			return null;
		}

		LoadAverage[] loadEntries = (LoadAverage[])entries;

		// TODO: Handle inhomogeneous load entries
		int size = loadEntries[0].loadData.length;
		// Averages per index, sized by the first entry. For example, {1.0, 2.0} and {3.0, 5.0}
		// give {2.0, 3.5}.
		double[] loadAvg = new double[size];
		for (int i=0; i<loadEntries.length; i++) {
			for (int j=0; j<size; j++) {
				loadAvg[j] += loadEntries[i].loadData[j];
			}
		}

		for (int j=0; j<size; j++) {
			loadAvg[j] /= loadEntries.length;
		}

		return new LoadAverage(loadAvg);
	}
}
