package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * This interface is just a marker type for object containing information when a node in the variable tree is selected for marking. It is used by debugger tools to store and synchronize the
 * state of marked entries in the variable tree.
 * 
 * This packet is sent by the debugger frontend.
 */
public interface VariableSelectPacket extends DebuggingPacket {

	/**
	 * @return The identifier of the thread containing the updated selection state of a node in the variable tree
	 */
	long getThreadId();

	/**
	 * @return The stack frame pointer (SFP) of the stack frame containing the updated selection state of a node in the variable tree
	 */
	int getFrameIndex();

	/**
	 * @return The number of paths in the variable tree to mark
	 */
	int getPathCount();

	/**
	 * Returns an array containing the hierarchy of the variable node beginning with the node in the first level to select up to the actual node.
	 * 
	 * @param index The index of the path to read. Must be less than the number of paths provided by {@link #getPathCount()}
	 * @return Array containing the path for the selection information
	 */
	VariableTreeNode[] getPath(int index);

	/**
	 * @return true if the identified path should be displayed selected.
	 */
	boolean isSelected();

}
