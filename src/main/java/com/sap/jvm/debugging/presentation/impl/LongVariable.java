/*
 * LongVariable holds a captured long, printed in decimal. Parsing uses Long.parseLong, which
 * rejects a trailing "L" suffix and values beyond the long range by throwing
 * NumberFormatException.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class LongVariable extends PrimitiveVariable {
	private final long value;
	
	public LongVariable(String name, long value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}

	@Override
	public String getValue() {
		return Long.toString(value);
	}
	
	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		return ValueFactory.create(Long.parseLong(value));
	}

	@Override
	public String getDeclaredTypeName() {
		return long.class.getName();
	}
}
