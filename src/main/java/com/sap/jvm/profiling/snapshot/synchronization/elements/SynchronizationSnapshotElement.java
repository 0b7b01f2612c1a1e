package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

/**
 * Identifies a synchronization snapshot by a single int id. The id is written as one 32-bit value
 * and read back the same way, and equality and hashing use only that id, so elements with the same
 * id are interchangeable.
 */
public final class SynchronizationSnapshotElement implements SnapshotElement {

	private static final String TAG = "synchronization snapshot element";

	public String getTag() {
		return TAG;
	}
	private final int id;

	public SynchronizationSnapshotElement(int id) {
		this.id = id;
	}
	
	/**
	 * Must read exactly what write emits, in the same order: here one int32 id.
	 */
	public SynchronizationSnapshotElement(final ResourceReader reader) throws IOException {
		id = reader.readInt32();
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Returning the id itself keeps equal elements on equal hashes; an element with id 7, for
	 * example, hashes to 7.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		return "synchronization snapshot element";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof SynchronizationSnapshotElement) {
			return ((SynchronizationSnapshotElement) obj).id == id;
		}

		return false;
	}
	
	/**
	 * Writes only the id, which the reader constructor reads back.
	 */
	public void write(final ResourceWriter writer) throws IOException {
		writer.writeInt32(id);
	}

}
