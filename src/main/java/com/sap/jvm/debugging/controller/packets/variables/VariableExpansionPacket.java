package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VariableTreeNode;

/**
 * This interface is just a marker type for object containing information when a node in the variable tree is expanded. It is used by debugger tools to store and synchronize the expansion state
 * of the variable tree.
 * 
 * This packet is sent by the debugger frontend.
 */
public interface VariableExpansionPacket extends DebuggingPacket {

	/**
	 * @return The identifier of the thread containing the updated expansion state of a node in the variable tree
	 */
	long getThreadId();

	/**
	 * @return The stack frame pointer (SFP) of the stack frame containing the updated expansion of a node in the variable tree
	 */
	int getFrameIndex();

	/**
	 * @return The path to the node with the updated expansion state
	 */
	VariableTreeNode[] getPath();

	/**
	 * @return true if the last element should be displayed expanded.
	 */
	boolean isExpanded();

}
