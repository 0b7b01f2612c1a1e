/*
 * Describes one stack frame of a thread: its method and thread, its bytecode index and source
 * line, its local variables, and the evaluation of expression strings against it.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.jdi.Mirror;

public interface FrameHandle {

	MethodHandle getMethodHandle();

	ThreadHandle getThreadHandle();

	int getBci();

	int getLineNr();

	VariableHandle[] getVariables();

	void setVariable(String name, ValueHandle value, boolean refresh);

	VariableHandle evaluateExpression(String expression, boolean refresh);

	VariableHandle evaluateExpressionWithContext(String expressionString, ObjectHandle context, boolean refresh);

	Mirror getMirror();

	String getSourceName();

	String getSourcePrefix();

	BreakpointLocation getLocation();
}
