/*
 * Stores monitor objects as one long column of object ids in this base plus a separate ClassColumn
 * for their class objects. Both are filled from the same list, so row i in each belongs to the
 * same monitor. get joins the two again, and read, write and getWork cover both parts, with the id
 * column handled before the class column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

/**
 * A column implementation for monitor objects
 * 
 */
public class MonitorObjectColumnImpl extends LongColumnBase implements SerializableColumn<MonitorObject>, MonitorObjectColumn {
	
	private static final int VERSION = 1;

	private final LongValueColumnImpl idColumn = new LongValueColumnImpl(this, 0);
	/**
	 * Built with the session in the constructor; it is not part of this base's single column.
	 */
	private final ClassColumn classColumn;

	public MonitorObjectColumnImpl(ProfilingSession session) {
		super(1);
		
		classColumn = new ClassColumn(session);
	}

	@Override
	public void fromList(final List<MonitorObject> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[0][i] = list.get(i).getObjectId();
		}
		
		convertColumnIfPossible(0);
		
		// Passes the classes as a view over the given list instead of a new list; each get pulls
		// getClassObject from the matching monitor, which is why list is final.
		classColumn.fromList(new AbstractList<ClassObject>() {

			@Override
			public ClassObject get(int index) {
				return list.get(index).getClassObject();
			}

			@Override
			public int size() {
				return list.size();
			}
			
		});
	}

	@Override
	public MonitorObject get(int index) {
		// The id comes from this base and the class from the class column, at the same row.
		return new MonitorObject(getValue(0, index), classColumn.get(index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);

		readColumns(reader, reporter);
		
		classColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		
		writeColumns(writer, reporter);
		
		classColumn.write(writer, reporter);
	}
	
	@Override
	public long getWork(int size) {
		return super.getWork(size) + classColumn.getWork(size);
	}

	@Override
	public ObjectColumn<ClassObject> getClassColumn() {
		return classColumn;
	}

	@Override
	public LongValueColumn getObjectIdColumn() {
		return idColumn;
	}

}
