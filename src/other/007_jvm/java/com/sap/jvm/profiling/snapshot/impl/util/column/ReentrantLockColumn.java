/*
 * Stores reentrant lock objects as a single long column of object ids, rebuilding each lock from
 * its id on get and carrying a version number ahead of the column data in read and write.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;

import java.io.IOException;
import java.util.List;

public class ReentrantLockColumn extends LongColumnBase implements SerializableColumn<ReentrantLockObject> {
	private static final int VERSION = 1;
	
	private static final int OBJECT_ID_COLUMN = 0;

	public ReentrantLockColumn() {
		super(1);
	}

	@Override
	public void fromList(List<ReentrantLockObject> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		// Only the object id is kept, so any other state of the lock object is lost.
		values[OBJECT_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OBJECT_ID_COLUMN][i] = list.get(i).getObjectId();
		}
		convertColumnIfPossible(OBJECT_ID_COLUMN);
	}

	@Override
	public ReentrantLockObject get(int index) {
		return new ReentrantLockObject(getValue(OBJECT_ID_COLUMN, index));
	}

	@Override
	public void read(ResourceReader in, ProgressReporter report) throws IOException {
		in.readVersion(VERSION);
		// Reading must match write: version first, then the base-class column data.
		readColumns(in, report);
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter report) throws IOException {
		out.writeVersion(VERSION);
		writeColumns(out, report);
	}

}
