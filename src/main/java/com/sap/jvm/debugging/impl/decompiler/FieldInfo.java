/*
 * Field model printed as a declaration. toString turns the access flag bits into modifiers in a
 * fixed order and renders the type descriptor through Type.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.jdi.Field;

/**
 * A field of a decompiled class, built from the class file or from a JDI Field. It prints as the
 * field's declaration; an enum constant prints as its name only.
 */
public class FieldInfo {

	/** JVM field access flags. */
	private final static int PUBLIC = 1;
	private final static int PRIVATE = 2;
	private final static int PROTECTED = 4;
	private final static int STATIC = 8;
	private final static int FINAL = 0x10;
	private final static int VOLATILE = 0x40;
	private final static int TRANSIENT = 0x80;
	private final static int ENUM = 0x4000;

	public final String name;
	public final String type;
	private final int attributes;

	public FieldInfo(String name, String type, int attributes) {
		this.name = name;
		this.type = type;
		this.attributes = attributes;
	}

	public FieldInfo(Field field) {
		// A JDI Field supplies the same three values: name, type signature and modifier bits.
		this(field.name(), field.signature(), field.modifiers());
	}

	public boolean isEnum() {
		return (attributes & ENUM) != 0;
	}

	@Override
	public String toString() {
		if (isEnum()) {
			return name;
		}
		StringBuilder result = new StringBuilder();
		// Only one access keyword is written; if several bits are set, public wins over private
		// and private over protected.
		if ((attributes & PUBLIC) != 0) {
			result.append("public ");
		} else if ((attributes & PRIVATE) != 0) {
			result.append("private ");
		} else if ((attributes & PROTECTED) != 0) {
			result.append("protected ");
		}
		if ((attributes & STATIC) != 0) {
			result.append("static ");
		}
		if ((attributes & FINAL) != 0) {
			result.append("final ");
		}
		if ((attributes & VOLATILE) != 0) {
			result.append("volatile ");
		}
		if ((attributes & TRANSIENT) != 0) {
			result.append("transient ");
		}
		// Example: attributes 0x1A (private, static and final) give the prefix "private static
		// final ", followed by the type text, the name and a semicolon.
		result.append(new Type(type)).append(' ').append(name).append(';');
		return result.toString();
	}
}
