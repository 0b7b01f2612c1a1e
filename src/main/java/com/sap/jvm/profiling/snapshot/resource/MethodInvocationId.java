/*
 * Immutable wrapper for a 64-bit invocation id, compared by value, whose binary form is one long
 * read by the reader constructor and written by write.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class MethodInvocationId {

	private final long id;
	
	public MethodInvocationId(long id) {
		this.id = id;
	}
	
	public MethodInvocationId(ResourceReader reader) throws IOException {
		this.id = reader.readInt64();
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * XOR of the high and low 32 bits, which gives the same value as Long.hashCode(id).
	 */
	@Override
	public int hashCode() {
		return (int)(id >> 32 ^ id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MethodInvocationId) {
			MethodInvocationId other = (MethodInvocationId)obj;
			return this.id == other.id;
		} else {
			return false;
		}
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(id);
	}
	
}
