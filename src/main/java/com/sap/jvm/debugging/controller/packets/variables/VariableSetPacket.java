package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * Marker interface for packets containing information about a variable and literal value to set for that variable. The variable to set the value to is specified using its current position in the
 * variable tree. It is used by debugger tools to set variable values.
 * 
 * This packet is sent by the debugger frontend.
 * 
 * @see VariableSetExpressionPacket
 */
public interface VariableSetPacket extends DebuggingPacket {

	/**
	 * @return The identifier of the thread containing the variable to set to the new value
	 */
	long getThreadId();

	/**
	 * @return The stack frame pointer (SFP) of the stack frame containing the variable to set to the new value
	 */
	int getFrameIndex();

	/**
	 * @return An array with the objects in the hierarchy of the identified variable. The last element of the array is the node represented by the new value
	 * @see VariableTreeNode
	 */
	VariableTreeNode[] getPath();

	/**
	 * @return The new value has to be a valid value of the type of the variable to set.
	 */
	String getValue();
}
