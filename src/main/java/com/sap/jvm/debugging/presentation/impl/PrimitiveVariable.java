/*
 * PrimitiveVariable is the shared base for variables holding a single primitive value: none of
 * them has fields, each instance gets its own locally generated id, and there is no remote handle
 * to release. Subclasses supply the value text, parsing and the declared type name.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.Map;

public abstract class PrimitiveVariable extends AbstractVariable {
	private final long id;
	
	public PrimitiveVariable(String name, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		// Primitives have no debuggee identity, so each instance takes the current counter value
		// and advances it.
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
	public boolean hasStaticFields() {
		return false;
	}
	
	@Override
	public boolean hasInstanceFields() {
		return false;
	}

	@Override
	public boolean hasConstantFields() {
		return false;
	}

	@Override
	public int getFieldCount() {
		return 0;
	}

	@Override
	public Variable getField(int index) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> formatterCache) {
		// The string form is the same as the displayed value, so no call into the debuggee is
		// needed.
		return getValue();
	}
	
	@Override
	public boolean isDirectlySettable() {
		// Only non-final primitives can be assigned directly.
		return !isFinal();
	}
	
	@Override
	public void release() {
		// Do nothing
	}
	
	@Override
	public String getConcreteTypeName() {
		// A primitive's runtime type always equals its declared type.
		return getDeclaredTypeName();
	}
}
