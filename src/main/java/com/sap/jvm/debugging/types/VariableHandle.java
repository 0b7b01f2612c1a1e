package com.sap.jvm.debugging.types;

/**
 * A named value, as returned by a frame's variables or by expression evaluation.
 */
public interface VariableHandle {

	String getName();

	ValueHandle getValue();

	/**
	 * @return name of the type of the variable
	 */
	String getTypeName();
}
