/*
 * Describes a destination's declared type, by name and signature, so values can check assignment
 * against it.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.Type;

interface ValueContainer {
	Type type() throws ClassNotLoadedException;
	public Type findType(String signature) throws ClassNotLoadedException;
	String typeName();
	String signature();

}
