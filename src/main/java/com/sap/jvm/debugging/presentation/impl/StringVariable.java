/*
 * StringVariable specialises ObjectVariable for string handles, showing the text in quotes with
 * the object id and parsing new values into strings created in the debuggee's virtual machine.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class StringVariable extends ObjectVariable {
	public StringVariable(String name, String typeName, StringHandle string, ClassHandle clazz, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, typeName, string, clazz, static_, final_, visibility);
	}
	
	@Override
	public String getValue() {
		StringHandle string = (StringHandle)object();
		StringBuilder builder = new StringBuilder();
		builder.append('"');
		if (string == null) {
			builder.append("null");
		} else {
			int len = string.length();
			// Text longer than 1000 characters is cut to its first 1000 followed by "..." and
			// fetched only as that substring; a null string prints as "\"null\"" with its local
			// id.
			if (len <= 1000) {
				builder.append(string.get());
			} else {
				builder.append(string.substring(0, 1000));
				builder.append("...");
			}
		}
		builder.append("\" (id=");
		builder.append(getObjectId());
		builder.append(')');
		return(builder.toString());
	}

	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		// Creates the string in the target VM and does not parse the text, so any input, escapes
		// included, is taken literally.
		return ValueFactory.create(mirror.virtualMachine(), value);
	}
	
	@Override
	public boolean isDirectlySettable() {
		// Strings, unlike other objects, can be assigned directly unless the variable is final.
		return !isFinal();
	}
}
