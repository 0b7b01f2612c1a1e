/*
 * CharVariable shows a captured char either as itself or, when it is not printable, as a
 * Java-style escape, and parses the same forms back into a char handle.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

public final class CharVariable extends PrimitiveVariable {
	private final char value;
	
	public CharVariable(String name, char value, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.value = value;
	}
	
	@Override
	public String getValue() {
		// A character counts as printable when it lies in a known Unicode block, is not in the
		// Specials block, is not U+FFFF and is not an ISO control character.
		if (isPrintableCharacter()) {
			return(Character.toString(value));
		}
		switch (value) {
			case '\b':
				return("\\b");
			case '\f':
				return("\\f");
			case '\n':
				return("\\n");
			case '\r':
				return("\\r");
			case '\t':
				return("\\t");
			default:
				return("\\u" + Integer.toHexString(value | 0x10000).substring(1));
		}
	}

	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		// A single character is taken literally, so a lone backslash parses as the backslash
		// character.
		if (value.length() == 1) {
			return ValueFactory.create(value.charAt(0));
		}
		assert value.length() > 1;
		if (value.charAt(0) == '\\') {
			switch (value.charAt(1)) {
			case 'u':
				String subString = value.substring(2);
				if (subString.trim().length() == 0 || subString.length() > 4) {
					throw new IllegalArgumentException("Character string invalid: " + value);
				}
				return ValueFactory.create((char)Integer.parseInt(subString, 16));
			case 'b':
				return ValueFactory.create('\b');
			case 'f':
				return ValueFactory.create('\f');
			case 't':
				return ValueFactory.create('\t');
			case 'n':
				return ValueFactory.create('\n');
			case 'r':
				return ValueFactory.create('\r');
			}
		}
		// Any other multi-character text, including an unknown escape such as "\x", ends here.
		throw new IllegalArgumentException("Character string invalid: " + value);
	}
	
	private boolean isPrintableCharacter() {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(value);
		return (value != Character.MAX_VALUE) && (block != null) && (block != Character.UnicodeBlock.SPECIALS) && !Character.isISOControl(value);
	}
	
	@Override
	public String getDeclaredTypeName() {
		return char.class.getName();
	}
}
