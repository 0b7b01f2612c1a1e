/*
 * Holds a throughput difference together with the old throughput, so a table can show the
 * difference, the old value and the new value as three sub-columns. Throughput.getDifference
 * builds it from the computed difference and the old entry's quantity, or 0 when there is no old
 * entry. Old and new values are rebuilt on demand from the two stored longs.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * {@link Difference} for {@link Throughput}.
 * 
 */
public class ThroughputDiff extends Throughput implements Difference {

	static final ThroughputDiff readerInstance = new ThroughputDiff(0, -1);

	static final String[] subColumnTitles = new String[] {
		DiffEntryUtils.DIFFERENCE_COLUMN_SUBTITEL,
		DiffEntryUtils.OLD_VALUE_COLUMN_SUBTITEL,
		DiffEntryUtils.NEW_VALUE_COLUMN_SUBTITEL
	};

	@SuppressWarnings("unchecked")
	static final Class[] subColumnTypes = new Class[] {
		ThroughputDiff.class, // the input data is the difference
		Throughput.class, // old value
		Throughput.class // new value
	};

	/**
	 * -1 stands for no old value. The getter reports it as 0, so getOldValue, getNewValue and
	 * write all see 0.
	 */
	private final long otherThroughput;
	
	ThroughputDiff(long throughput, long otherThroughput) {
		super(throughput);
		this.otherThroughput = otherThroughput;
	}

	public long getOtherThroughput() {
		// The value -1 maps to 0 here, which makes write persist 0 rather than -1.
		return this.otherThroughput == -1 ? 0 : this.otherThroughput;
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		long throughput = reader.readInt64();
		long otherThroughput = reader.readInt64();
		return new ThroughputDiff(throughput, otherThroughput);
	}

	/**
	 * Write order matches read: the difference first, then the old value.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getThroughput());
		writer.writeInt64(getOtherThroughput());
	}

	/**
	 * Ids 0 to 2 line up with subColumnTitles and subColumnTypes; any other id throws.
	 */
	public ProviderEntry getSubColumnEntry(int subColId) {
		if (subColId == 0) {
			return this;
		} else if (subColId == 1) {
			return getOldValue();
		} else if (subColId == 2) {
			return getNewValue();
		} else {
			throw new IllegalArgumentException("subColId must be in range 0..2");
		}
	}

	public Class<? extends ProviderEntry>[] getSubColumnTypes() {
		return subColumnTypes;
	}

	public String[] getSubColumnTitles() {
		return subColumnTitles;
	}

	public int getNrOfStandardSubColumns() {
		return 1;
	}

	@Override
	public boolean isNull() {
		return getThroughput() == 0;
	}

	/**
	 * The new value is the difference plus the old value, for example 3 + 10 = 13.
	 */
	public ProviderEntry getNewValue() {
		return new Throughput(getThroughput() + getOtherThroughput());
	}

	public ProviderEntry getOldValue() {
		return new Throughput(getOtherThroughput());
	}

}
