/*
 * Wraps one string so it can serve as a hash key and round-trip through the resource format: write
 * emits the name with writeString and the reader constructor reads it back with readString, so
 * both must change together.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * The name of a traced method parameter spec, the key of method parameter statistics. Names
 * are equal when their texts are.
 */
public final class MptSpecName {
	private final String name;

	public MptSpecName(String name) {
		this.name = name;
	}

	public MptSpecName(ResourceReader reader) throws IOException {
		this.name = reader.readString();
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(name);
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		// The name must not be null, as equals and hashCode call methods on it.
		return obj instanceof MptSpecName && name.equals(((MptSpecName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
