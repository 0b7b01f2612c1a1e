package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

/**
 * Object of this type contain the information which types of variables are shown to the user.
 * 
 * This packet is used by the debugger frontend.
 * 
 */
public interface VariableFilterPacket extends DebuggingPacket {

	/**
	 * @return The filter type, true for showing static variables; false to suppress.
	 */
	boolean showStatics();

	/**
	 * @return The filter type, true for showing constants; false to suppress.
	 */
	boolean showConstants();

	/**
	 * @return The filter type, true for showing synthetic variables; false to suppress.
	 */
	boolean showSyntheticVariables();

	/**
	 * @return The filter type, true for showing logical structures; false to suppress.
	 */
	boolean showLogicalStructure();
}
