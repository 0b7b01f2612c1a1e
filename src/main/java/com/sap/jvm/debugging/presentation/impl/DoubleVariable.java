/*
 * DoubleVariable holds a captured double, printed with Double.toString. Parsing uses
 * Double.parseDouble, which accepts forms such as "NaN", "Infinity" and exponent notation, and
 * throws NumberFormatException on malformed text.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class DoubleVariable extends PrimitiveVariable {
	private final double value;
	
	public DoubleVariable(String name, double value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Double.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Double.parseDouble(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return double.class.getName();
	}
}
