package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * This interface is just a marker type for object in the hover view containing information to remove a certain expression. It is used by the debugger frontend to remove
 * expressions.
 */
public interface RemoveHoverExpressionPacket extends DebuggingPacket {

	/**
	 * @return The identifier of the thread where the expression information to save is requested
	 */
	long getThreadId();

	/**
	 * @return The stack frame pointer (SFP) of the stack frame where the expression information to save is requested
	 */
	int getFrameIndex();

	/**
	 * @return The expression selected by the user.
	 */
	String getExpression();

	/**
	 * @return The expression index selected by the user.
	 */
	int getExpressionIndex();

}
