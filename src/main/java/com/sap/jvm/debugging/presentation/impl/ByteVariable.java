/*
 * ByteVariable holds a captured byte value and prints it in decimal. Parsing uses Byte.parseByte,
 * which throws NumberFormatException for non-numeric text or values outside -128..127, so invalid
 * input never produces a handle.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class ByteVariable extends PrimitiveVariable {
	private final byte value;
	
	public ByteVariable(String name, byte value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Byte.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Byte.parseByte(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return byte.class.getName();
	}
}
