/*
 * Holds the name, modifiers and visibility fixed at construction; subclasses supply the value. The
 * defaults here mark the variable synthetic, reject setField and report it as not directly
 * settable, and subclasses override them where this differs.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueHandle;

/**
 * Common part of the variables shown by the debugger: name, modifiers and visibility. Variables
 * without an object in the debuggee (primitives, array slices, null) take their object id from
 * {@link #uniqueIdentifier}; such ids are synthetic.
 */
public abstract class AbstractVariable implements Variable {

	/** The next made-up object id. Shared by all variables. */
	protected static long uniqueIdentifier = 1;

	private final String name;
	private final boolean isStatic;
	private final boolean isFinal;
	private final VisibilityType visibility;

	/**
	 * Nothing is validated; a null name or visibility is stored and returned as is.
	 */
	protected AbstractVariable(String name, boolean isStatic, boolean isFinal, VisibilityType visibility) {
		this.name = name;
		this.isStatic = isStatic;
		this.isFinal = isFinal;
		this.visibility = visibility;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isStatic() {
		return isStatic;
	}

	@Override
	public boolean isFinal() {
		return isFinal;
	}

	@Override
	public VisibilityType getVisibility() {
		return visibility;
	}

	/** True unless a subclass mirrors a real debuggee object: the object id is made up. */
	@Override
	public boolean isSynthetic() {
		return true;
	}

	/** Only variables with fields (objects, arrays) can set one. */
	@Override
	public void setField(int index, ValueHandle value, boolean throwException) {
		// Throws without looking at index or throwException, so the flag has no effect here.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDirectlySettable() {
		// The default for every subclass that does not override it.
		return false;
	}
}
