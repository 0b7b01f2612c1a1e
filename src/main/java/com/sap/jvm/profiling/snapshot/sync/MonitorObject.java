/*
 * Identifies a monitor by object id and class, writing and reading them in that order, and orders
 * monitors by id, then by class index; the shared comparator only delegates to compareTo.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.Comparator;

public final class MonitorObject implements
		Comparable<MonitorObject> {
	private final long objectId;
	private final ClassObject clazz;

	public MonitorObject(long objectId, ClassObject classObject) {
		this.objectId = objectId;
		this.clazz = classObject;
	}

	public long getObjectId() {
		return objectId;
	}

	public ClassObject getClassObject() {
		return clazz;
	}

	public String toString() {
		return "object monitor with id " + objectId + " of type "
				+ clazz.toString();
	}

	/**
	 * Field order here must match read below: the Int64 id first, then the class object.
	 */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(objectId);
		writer.writeClassObject(clazz);
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null class hashes as 0, matching equals, which treats two null classes as equal.
		result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
		result = prime * result + (int) (objectId ^ (objectId >>> 32));
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof MonitorObject) {
			final MonitorObject other = (MonitorObject) obj;
			if (clazz == null) {
				if (other.clazz != null)
					return false;
			} else if (!clazz.equals(other.clazz)) {
				return false;
			}
			if (objectId != other.objectId)
				return false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inverse of write; each call returns a new instance, so compare results with equals, not
	 * identity.
	 */
	public static MonitorObject read(ResourceReader reader) throws EOFException {
		long objectId = reader.readInt64();
		ClassObject clazz = reader.readClassObject();
		return new MonitorObject(objectId, clazz);
	}

	public int compareTo(MonitorObject o) {
		if (this.objectId < o.objectId) {
			return -1;
		}

		if (this.objectId > o.objectId) {
			return 1;
		}

		// Ties on id put a null class first: id 5 with a null class sorts before id 5 with any
		// class; otherwise the class indexes decide.
		if (clazz == null) {
			if (o.clazz == null) {
				return 0;
			}

			return -1;
		} else if (o.clazz == null) {
			return 1;
		}

		final int i1 = clazz.getIndex();
		final int i2 = o.clazz.getIndex();
		return i1 < i2 ? -1 : i1 > i2 ? 1 : 0;
	}
	
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	private static final Comparator<MonitorObject> comparator = new Comparator<MonitorObject>() {
		public int compare(MonitorObject o1, MonitorObject o2) {
			return o1.compareTo(o2);
		}
	};
	
	public static Comparator<MonitorObject> getComparator() {
		return comparator;
	}
}
