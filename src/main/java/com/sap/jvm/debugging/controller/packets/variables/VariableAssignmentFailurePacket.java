package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Packet containing information that assigning a variable value failed on the debugger backend. This packet is used by debugger tools to show this failure to the user.
 * 
 * This packet is sent by the debugger backend.
 */
public interface VariableAssignmentFailurePacket extends DebuggingPacket {

	/**
	 * @return Failure message
	 */
	String getMessage();
}
