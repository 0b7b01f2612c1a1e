/*
 * Indexed pairs of a class name and an expression, counted by getNumberOfFormatters and exposed as
 * a debugging packet.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

public interface DetailFormattersListPacket extends DebuggingPacket {
	
	int getNumberOfFormatters();
	
	String getClassName(int index);
	
	String getExpression(int index);
}
