/*
 * Persistable range that writes its start and then its end as two 32-bit ints and reads them back
 * in the same order. readerInstance is a prototype whose read builds new instances. Equality and
 * hashing use both bounds.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class ArrayLengthRangePers extends ArrayLengthRange implements PersistableProviderEntry {
	final static ArrayLengthRangePers readerInstance = new ArrayLengthRangePers(0, 0);

	ArrayLengthRangePers(int from, int to) {
		super(from, to);
	}
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Java evaluates arguments left to right, so the first int read becomes from, matching the
		// order write uses.
		return new ArrayLengthRangePers(reader.readInt32(), reader.readInt32());
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt32(getFrom());
		writer.writeInt32(getTo());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Accepts only persisted ranges, so equality stays symmetric with plain ranges.
		if (obj instanceof ArrayLengthRangePers) {
			ArrayLengthRangePers otherRange = (ArrayLengthRangePers)obj;
			return getFrom() == otherRange.getFrom() && getTo() == otherRange.getTo();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// For the range (1, 2): 17*59+1 = 1004, then 1004*59+2 = 59238.
		int hc = 17;
		int hashMultiplier = 59;

		hc = hc * hashMultiplier + getFrom();
		hc = hc * hashMultiplier + getTo();
		return hc;
	}
}
