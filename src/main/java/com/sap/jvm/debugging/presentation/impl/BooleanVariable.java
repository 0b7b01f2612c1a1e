/*
 * BooleanVariable holds a captured boolean value and converts between it and its text form.
 * Parsing goes through Boolean.parseBoolean, so only "true", ignoring case, yields true and any
 * other text, including garbage, yields false without an exception.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class BooleanVariable extends PrimitiveVariable {
	private final boolean value;
	
	public BooleanVariable(String name, boolean value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return Boolean.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Boolean.parseBoolean(value));
	}
	
	@Override
	public String getDeclaredTypeName() {
		return boolean.class.getName();
	}
}
