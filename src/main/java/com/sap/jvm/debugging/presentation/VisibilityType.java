/*
 * Names where a variable is visible, as a local, an expression result or a Java access level, and
 * turns each constant into one stream byte and back.
 */
package com.sap.jvm.debugging.presentation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public enum VisibilityType {

	LOCAL_VARIABLE,

	EXPRESSION_VARIABLE,

	PUBLIC,
	
	PROTECTED,
	
	PACKAGE_PRIVATE,
	
	PRIVATE;

	/**
	 * Reads one byte, where codes 0 to 5 follow declaration order; any other byte throws.
	 */
	public static VisibilityType read(DataInputStream in) throws IOException {
		byte type = in.readByte();
		switch (type) {
		case 0:
			return LOCAL_VARIABLE;
		case 1:
			return EXPRESSION_VARIABLE;
		case 2:
			return PUBLIC;
		case 3:
			return PROTECTED;
		case 4:
			return PACKAGE_PRIVATE;
		case 5:
			return PRIVATE;
		default:
			throw new IllegalStateException("Unknown visibility type: " + type);
		}
	}

	/**
	 * Writes the byte that read maps back to this same constant.
	 */
	public void write(DataOutputStream out) throws IOException {
		byte type;
		switch (this) {
		case LOCAL_VARIABLE:
			type = 0;
			break;
		case EXPRESSION_VARIABLE:
			type = 1;
			break;
		case PUBLIC:
			type = 2;
			break;
		case PROTECTED:
			type = 3;
			break;
		case PACKAGE_PRIVATE:
			type = 4;
			break;
		case PRIVATE:
			type = 5;
			break;
		default:
			throw new IllegalStateException("Unknown visbility type: " + this);
		}
		out.writeByte(type);
	}

}
