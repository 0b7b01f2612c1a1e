/*
 * Base for variables holding primitive values, which never have children. Each instance takes a
 * fresh id from the shared counter, since a primitive has no identity in the debuggee. The string
 * form is just getValue, the variable can be set directly unless it is final, and release has
 * nothing to free.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.Map;

public abstract class PrimitiveVariable extends AbstractVariable {
	private final long id;
	
	public PrimitiveVariable(String name, boolean isStatic, boolean isFinal, VisibilityType visibility) {
		super(name, isStatic, isFinal, visibility);
		this.id = uniqueIdentifier++;
	}

	@Override
	public long getObjectId() {
		return id;
	}

	@Override
	public boolean mayHaveFields() {
		return false;
	}

	@Override
	public int getFieldCount() {
		return 0;
	}

	@Override
	public Variable getField(int index) {
		// Callers are expected to check mayHaveFields or getFieldCount first, which here always
		// report none.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
		return getValue();
	}
	
	@Override
	public boolean isDirectlySettable() {
		return !isFinal();
	}
	
	public void release() {
		/* do nothing */
	}

	public String getConcreteTypeName() {
		return getDeclaredTypeName();
	}
}
