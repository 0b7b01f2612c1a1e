/*
 * Adds no members to VariableSelectPacket; it marks its own packet type.
 */
package com.sap.jvm.debugging.controller.packets.variables;

public interface LocalVariableSelectPacket extends VariableSelectPacket {
}
