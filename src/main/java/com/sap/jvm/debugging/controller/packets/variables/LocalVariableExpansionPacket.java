/*
 * Adds no members to VariableExpansionPacket; it marks its own packet type.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface LocalVariableExpansionPacket extends VariableExpansionPacket {
}
