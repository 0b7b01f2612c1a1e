package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.VisibilityType;

/**
 * Marker interface for packets containing information about the tree of variables for a stack frame. It is used by debugger tools to show the current state of the stack and local variables to the
 * user.
 * 
 * This packet is sent by the debugger backend.
 * 
 * @see LocalVariableTreePacket
 */
public interface VariableTreePacket extends DebuggingPacket {

	/**
	 * Gets the identifier for the thread.
	 * 
	 * @return The ID of the thread
	 */
	long getThreadId();

	/**
	 * Gets the index of the stack frame.
	 * 
	 * @return The index of the stack frame
	 */
	int getFrameIndex();

	/**
	 * Gets the number of variables of the specified frame.
	 * 
	 * @return The number of variables of the specified frame
	 */
	int getVariableCount();

	/**
	 * Returns an object reflecting the variable at the specified index in the specified stack frame.
	 * 
	 * @param index The index of the variable to read. Must be less than the number of variables provided by {@link #getVariableCount()}
	 * @return An object containing information about a specific variable in a stack frame
	 * @see VariableNode
	 */
	VariableNode getVariable(int index);

	/**
	 * Returns a string representing the selection state of all variables to easily find out if a variable changed since the last synchronization.
	 * 
	 * @return The general information about the variables
	 */
	String getStringOfSelection();

	/**
	 * The members of this interface encapsulate information about the variables in a stack frame. It is used by debugger tools to show the local variables, their types and their values to the user.
	 */
	public interface VariableNode {

		/**
		 * @return The number of fields in this variable
		 */
		int getFieldCount();

		/**
		 * @param index The index of the field to read. Must be less than the number of fields provided by {@link #getFieldCount()}
		 * @return The field at the specified index of this variable
		 */
		VariableNode getField(int index);

		/**
		 * @return The name of the variable
		 */
		String getName();

		/**
		 * @return The name of the static (declared) type of the variable
		 */
		String getDeclaredTypeName();

		/**
		 * @return The name of the dynamic (concrete) type of the variable
		 */
		String getConcreteTypeName();

		/**
		 * @return The value of the variable
		 */
		String getValue();

		/**
		 * Returns the Id for this variable object.
		 * 
		 * @return The internal object ID of the instance
		 */
		long getObjectId();

		/**
		 * Returns whether this variable is expanded in the Variables view.
		 * 
		 * @return true if the variable is expanded in the Variables view
		 */
		boolean isExpanded();

		/**
		 * @return true if the variable is marked in the Variables view
		 */
		boolean isSelected();

		/**
		 * @return true if the variable is synthetic
		 */
		boolean isSynthetic();

		/**
		 * @return true if this is a static field
		 */
		boolean isStatic();

		/**
		 * Returns true if this is a final field.
		 * 
		 * @return true if this is a final field
		 */
		boolean isFinal();

		/**
		 * Returns true if this value can be replaced in the debugger.
		 * 
		 * @return true if this value can be replaced in the debugger
		 */
		boolean isDirectlySettable();

		/**
		 * @return The visibility of this field
		 */
		VisibilityType getVisibility();

		/**
		 * Tests if this variable is equal to another one, it compares all attributes except for the selection state.
		 * 
		 * @param other The second {@link VariableNode} to compare to
		 * @return true if both variable nodes have the same information except for their selection state
		 */
		boolean equalsIgnoreSelection(final VariableNode other);
	}
}
