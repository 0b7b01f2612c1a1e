/*
 * Exposes a thread id, a stack frame index, a new expression text and an expression index as a
 * debugging packet.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

public interface ChangeExpressionPacket extends DebuggingPacket {
	
	long getThreadId();
	int getFrameIndex();
	String getNewExpression();
	int getExpressionIndex();
}
