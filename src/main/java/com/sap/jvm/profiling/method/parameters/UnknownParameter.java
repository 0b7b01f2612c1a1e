/*
 * Stands for a parameter whose value is not known. It is written as the UNKNOWN tag alone, with no
 * payload, and prints as its toString text.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class UnknownParameter extends Parameter {
	@Override
	public void print(PrintStream stream) {
		stream.print(toString());
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(ParameterType.UNKNOWN.getTag());
	}

	@Override
	public ParameterType getType() {
		return ParameterType.UNKNOWN;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof UnknownParameter){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A constant keeps hashCode consistent with equals, because every instance equals every
		// other.
		return 21387633;
	}

	@Override
	public String toString() {
		return "<unknown>";
	}
	
	@Override
	public boolean isErrorType() {
		return true;
	}
}
