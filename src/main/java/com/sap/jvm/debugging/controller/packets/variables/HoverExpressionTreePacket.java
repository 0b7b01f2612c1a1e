/*
 * Adds no members to ExpressionVariableTreePacket, so it keeps the per-index evaluation-failure
 * flag.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface HoverExpressionTreePacket extends ExpressionVariableTreePacket {
}
