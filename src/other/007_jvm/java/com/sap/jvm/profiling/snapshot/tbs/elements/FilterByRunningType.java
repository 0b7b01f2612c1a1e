/*
 * Holds a set of RunningType values as a snapshot-defining element. It equals another such element
 * when the arrays match entry by entry, and it is stored as a version, then a count, then each
 * type in order.
 */
package com.sap.jvm.profiling.snapshot.tbs.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.IOException;
import java.util.Arrays;

public class FilterByRunningType implements SnapshotDefiningElement {

	private static final String TAG = "filter by running type for the performance hotspot trace";
	private static final int VERSION = 0;

	private final RunningType[] types;

	/**
	 * Keeps the caller's array itself, so later changes to that array show through this object.
	 */
	public FilterByRunningType(RunningType[] types) {
		this.types = types;
	}

	/**
	 * Reads the fields in the order write emits them. A negative count from the stream throws
	 * NegativeArraySizeException.
	 */
	public FilterByRunningType(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		types = new RunningType[reader.readInt32()];
		for (int i = 0; i < types.length; i++) {
			types[i] = RunningType.read(reader);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FilterByRunningType) {
			final FilterByRunningType other = (FilterByRunningType) obj;
			return Arrays.equals(this.types, other.types);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal arrays also give equal toString output, so this hash stays consistent with equals.
		return toString().hashCode() ^ Arrays.hashCode(types);
	}

	@Override
	public String toString() {
		return "filter by running type " + Arrays.toString(types) + " for the performance hotspot trace";
	}

	public RunningType[] getRunningTypes() {
		// Returns a shallow copy, so callers cannot swap entries in the stored array.
		return types.clone();
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(types.length);
		for (RunningType type : types) {
			type.write(writer);
		}
	}

	public String getTag() {
		return TAG;
	}

}
