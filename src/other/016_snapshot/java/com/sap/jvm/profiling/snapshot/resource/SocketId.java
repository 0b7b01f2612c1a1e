/*
 * Pairs a 64-bit id with a 64-bit index and reads or writes both as int64 values, id first.
 * Equality and hashing use the id alone, so the index never tells two instances apart.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SocketId {
	private final long id;
	private final long index;
	
	public SocketId(long id, long index) {
		this.id = id;
		this.index = index;
	}
	public SocketId(ResourceReader reader) throws IOException {
		this.id = reader.readInt64();
		this.index = reader.readInt64();
	}
	
	public long getId() {
		return id;
	}
	
	public long getIndex() {
		return index;
	}
	
	@Override
	public int hashCode() {
		// Mixes the high 32 bits of the id into the low ones before truncating to int.
		return (int) (id >> 32 ^ id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SocketId) {
			SocketId other = (SocketId) obj;
			return this.id == other.id;
		}
		return false;
	}
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(this.id);
		writer.writeInt64(this.index);
	}	
}
