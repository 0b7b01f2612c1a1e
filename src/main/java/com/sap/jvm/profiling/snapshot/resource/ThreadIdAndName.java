/*
 * Holds a thread's 64-bit id and its name, and reads or writes the pair from a resource stream.
 * Equality and hashing use only the id, so two entries with the same id but different names count
 * as the same thread.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class ThreadIdAndName {
	private final long id;
	private final UTF8String name;
	
	public ThreadIdAndName(long id, UTF8String name) {
		this.id = id;
		this.name = name;
	}
	/**
	 * Reads the id and then the name, and write must emit them in that same order.
	 */
	public ThreadIdAndName(ResourceReader reader) throws IOException {
		this.id = reader.readInt64();
		this.name = reader.readUTF();
	}
	
	public long getId() {
		return id;
	}
	
	public UTF8String getUTFName() {
		return name;
	}
	
	public String getName() {
		return this.name.toString();
	}
		
	@Override
	public int hashCode() {
		// Shifting binds tighter than XOR, so the high 32 bits are folded into the low ones before
		// the cast; id 0x100000002 gives 0x100000003, truncated to 3.
		return (int) (id >> 32 ^ id);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ThreadIdAndName) {
			ThreadIdAndName other = (ThreadIdAndName) obj;
			return this.id == other.id;
		}
		return false;
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(this.id);
		writer.writeUTF(this.name);
	}
}
