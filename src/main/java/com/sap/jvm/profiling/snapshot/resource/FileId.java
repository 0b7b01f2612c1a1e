/*
 * Immutable key that pairs an id with an index, compared by value and stored in binary as two
 * 64-bit integers. The reader constructor consumes id and then index, the same order write emits,
 * so the two must change together.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class FileId {

	private final long id;
	private final long index;
	
	public FileId(long id, long index) {
		this.id = id;
		this.index = index;
	}
	
	public FileId(ResourceReader reader) throws IOException {
		this.id = reader.readInt64();
		this.index = reader.readInt64();
	}
	
	public long getId() {
		return id;
	}
	
	public long getIndex() {
		return index;
	}
	
	/**
	 * Folds the high and low halves of each long with XOR and then XORs the two results, so keys
	 * that are equal always hash alike.
	 */
	@Override
	public int hashCode() {
		return (int)(id >> 32 ^ id) ^ (int)(index >> 32 ^ index);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FileId) {
			FileId other = (FileId)obj;
			return this.id == other.id && this.index == other.index;
		} else {
			return false;
		}
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(id);
		writer.writeInt64(index);
	}
	
}
