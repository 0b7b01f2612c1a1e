package com.sap.jvm.debugging.controller.packets.variables;

/**
 * Marker interface for packets containing information about a local variable and a value to set for that variable.
 * 
 * @see VariableSetPacket
 */
public interface LocalVariableSetPacket extends VariableSetPacket {
	// empty
}
