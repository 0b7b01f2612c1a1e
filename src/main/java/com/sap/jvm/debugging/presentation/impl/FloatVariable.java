/*
 * FloatVariable holds a captured float, printed with Float.toString. Parsing uses
 * Float.parseFloat, which accepts "NaN", "Infinity" and exponent notation, rounds to float
 * precision, and throws NumberFormatException on malformed text.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class FloatVariable extends PrimitiveVariable {
	private final float value;
	
	public FloatVariable(String name, float value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Float.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Float.parseFloat(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return float.class.getName();
	}
}
