package com.sap.jvm.debugging.controller.packets.variables;

/**
 * This interface is a marker interface for packets containing information about all local variables of a stack frame.
 * 
 * @see VariableTreePacket
 * 
 */
public interface LocalVariableTreePacket extends VariableTreePacket {

}
