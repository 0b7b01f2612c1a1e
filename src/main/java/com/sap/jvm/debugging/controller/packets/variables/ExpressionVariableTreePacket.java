/*
 * Adds to VariableTreePacket a per-index flag telling whether evaluation failed.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface ExpressionVariableTreePacket extends VariableTreePacket {
	public boolean hasEvaluationFailed(int index);
}
