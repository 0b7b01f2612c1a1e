/*
 * Adds no members to VariableFilterPacket; it only marks a separate packet type.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface ExpressionVariableFilterPacket extends VariableFilterPacket {
}
