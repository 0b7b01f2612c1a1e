/*
 * Wraps a 16-bit method parameter value. write emits the SHORT tag byte and then the value, while
 * the reader constructor reads only the 16-bit value. Equality, hashing and asLong all use the raw
 * short, so two instances with the same number are interchangeable.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class ShortParameter extends Parameter implements IntegerTypeParameter {
	private final short value;

	public ShortParameter(short value) {
		this.value = value;
	}

	public ShortParameter(ResourceReader reader) throws IOException {
		value = reader.readInt16();
	}

	public short getValue() {
		return value;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print(value);
	}
	
	@Override
	public boolean equals(Object object) {
		if ((object == null) || (!(object instanceof ShortParameter))) {
			return false;
		} else {
			return ((ShortParameter) object).getValue() == value;
		}
	}
	
	@Override
	public int hashCode() {
		// Widening the short to int keeps hashes consistent with equals; for example, -1 hashes to
		// -1.
		return value;
	}
	
	@Override
	public String toString() {
		return Short.toString(value);
	}
	
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(ParameterType.SHORT.getTag());
		writer.writeInt16(value);
	}

	@Override
	public ParameterType getType() {
		return ParameterType.SHORT;
	}

	@Override
	public long asLong() {
		return value;
	}

	@Override
	public boolean isErrorType() {
		return false;
	}
}
