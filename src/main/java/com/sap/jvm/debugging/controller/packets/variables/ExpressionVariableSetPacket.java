/*
 * Adds no members to VariableSetPacket; it only marks a separate packet type.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface ExpressionVariableSetPacket extends VariableSetPacket {
}
