package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Marker interface for packets containing information about a variable and a new value to set for that variable. The variable to set the value to is specified using its current position in the
 * variable tree. It is used by debugger tools to set variable values using evaluating the value as expression.
 * 
 * This packet is sent by the debugger frontend.
 * 
 */
public interface VariableSetExpressionPacket extends DebuggingPacket {

	/**
	 * @return The identifier of the thread containing the variable to set to the new value
	 */
	long getThreadId();

	/**
	 * @return The stack frame pointer (SFP) of the stack frame containing the variable to set to the new value
	 */
	int getFrameIndex();

	/**
	 * @return An array with the tree node objects building the hierarchy of the identified variable.
	 */
	VariableTreeNode[] getPath();

	/**
	 * @return The new value as an expression.
	 */
	String getExpression();
}
