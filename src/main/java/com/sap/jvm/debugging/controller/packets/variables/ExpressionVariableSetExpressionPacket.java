/*
 * Adds no members to VariableSetExpressionPacket; it only marks a separate packet type.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface ExpressionVariableSetExpressionPacket extends VariableSetExpressionPacket {
}
