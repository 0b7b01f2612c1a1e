/*
 * Holds a string parameter as raw UTF-8 bytes. equals and hashCode compare the array contents.
 * getValue and print decode the bytes through UTF8Creator, and toString decodes them through
 * UTF8Util. write emits the STRING tag and then passes the bytes through the session's string
 * manager before writeUTF.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class StringParameter extends Parameter {
	private final byte[] value;

	public StringParameter(byte[] value) {
		// The array is kept by reference and handed out by getUTF, so changing its contents
		// changes what equals and hashCode return.
		this.value = value;
	}

	public StringParameter(ResourceReader reader) throws IOException {
		value = reader.readUTF().getBytes();
	}

	public byte[] getUTF() {
		return value;
	}
	
	public String getValue() {
		return UTF8Creator.create(value).toString();
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print(getValue());
	}
	
	@Override
	public boolean equals(Object object) {
		if ((object == null) || (!(object instanceof StringParameter))) {
			return false;
		} else {
			StringParameter other = (StringParameter)object;
			return Arrays.equals(value, other.value);
		}
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}

	@Override
	public String toString() {
		return UTF8Util.asString(value);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(ParameterType.STRING.getTag());
		writer.writeUTF(writer.getSession().getStringManager().create(value));
	}

	@Override
	public ParameterType getType() {
		return ParameterType.STRING;
	}

	@Override
	public boolean isErrorType() {
		return false;
	}
}
