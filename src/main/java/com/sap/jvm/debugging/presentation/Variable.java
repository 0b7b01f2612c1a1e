/*
 * Describes one variable of a debuggee for display and editing: its name, types and object id, its
 * fields addressed by index, its modifiers and visibility, and its value as text that can be
 * parsed back into a value handle.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public interface Variable {
	
	String getName();

	String getDeclaredTypeName();

	String getConcreteTypeName();
	
	long getObjectId();

	boolean mayHaveFields();

	boolean hasStaticFields();

	boolean hasInstanceFields();

	boolean hasConstantFields();

	int getFieldCount();

	Variable getField(int index);

	void setField(int index, ValueHandle value, boolean throwException);

	boolean isStatic();
	
	boolean isFinal();
	
	boolean isSynthetic();

	boolean isDirectlySettable();

	String getValue();
	
	ValueHandle parse(Mirror mirror, String value);

	String toStringEquivalent(ThreadHandle frame, Map<String, String> recursionAvoidance);

	void release();
	
	VisibilityType getVisibility();

}
