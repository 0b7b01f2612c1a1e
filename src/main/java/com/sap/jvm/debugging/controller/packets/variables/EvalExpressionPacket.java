/*
 * Debugging packet that exposes an array of integer expression indices.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

public interface EvalExpressionPacket extends DebuggingPacket {
	public int[] getExpressionIndices();
}
