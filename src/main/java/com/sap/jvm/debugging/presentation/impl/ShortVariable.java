package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class ShortVariable extends PrimitiveVariable {
	private final short value;
	
	public ShortVariable(String name, short value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Short.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		// Throws NumberFormatException for non-numeric text or values outside -32768..32767.
		return ValueFactory.create(Short.parseShort(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return short.class.getName();
	}
}
