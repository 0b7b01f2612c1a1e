/*
 * IntVariable holds a captured int, printed in decimal. Parsing uses Integer.parseInt, which
 * accepts an optional sign and throws NumberFormatException for non-numeric text or values beyond
 * the int range.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class IntVariable extends PrimitiveVariable {
	private final int value;
	
	public IntVariable(String name, int value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Integer.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Integer.parseInt(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return int.class.getName();
	}
}
