/*
 * Holds MethodFilter objects in a plain array and serializes them as a 32-bit count followed by
 * each filter in its own format. Each filter is read through the MethodFilter constructor that
 * takes a reader and written with its write method, and one progress step is reported per filter
 * in both directions.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;
import java.util.List;

public class MethodFilterColumn implements SerializableColumn<MethodFilter> {
	private static final int VERSION = 0;
	
	/**
	 * Starts empty so size and write work before any fromList or read.
	 */
	private MethodFilter[] filters = new MethodFilter[0];
	
	@Override
	public void fromList(List<MethodFilter> list) {
		this.filters = list.toArray(new MethodFilter[list.size()]);
	}

	@Override
	public MethodFilter get(int i) {
		return filters[i];
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		this.filters = new MethodFilter[reader.readInt32()];
		for (int i=0; i<filters.length; i++) {
			// Progress is reported before each filter is read, so a cancellation via
			// reportNextOrThrow stops before the next filter is parsed.
			reporter.reportNextOrThrow();
			filters[i] = new MethodFilter(reader);
		}		
	}

	@Override
	public int size() {
		return filters.length;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(filters.length);
		for (MethodFilter filter : filters) {
			reporter.reportNextOrThrow();
			filter.write(writer);
		}
	}

	@Override
	public long getWork(int size) {
		return size;
	}
}
