/*
 * Shows a debuggee String by reading its value, offset and count fields directly, rather than
 * calling toString in the debuggee. The three field handles are found by name once, in the
 * constructor. getValue builds a quoted text of up to 1000 characters followed by the id. parse
 * turns edited text into a new string value in the target VM.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.CharacterHandle;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.HashMap;
import java.util.Map;

public final class StringVariable extends ObjectVariable {
	private final FieldHandle value, offset, count;
	
	public StringVariable(String name, String typeName, ObjectHandle object, ClassHandle clazz, boolean isStatic, boolean isFinal, VisibilityType visibility) {
		super(name, typeName, object, clazz, isStatic, isFinal, visibility);
		
		// Fields are scanned only when both object and class exist; otherwise all three handles
		// stay null and getValue shows "null".
		int fieldCount = object != null && clazz != null ? clazz.getFieldCount() : 0;
		Map<String, FieldHandle> fields = new HashMap<String, FieldHandle>();
		for(int i = 0; i < fieldCount; ++i) {
			FieldHandle f = clazz.getField(i);
			fields.put(f.getName(), f);
		}
		this.value = fields.get("value");
		this.offset = fields.get("offset");
		this.count = fields.get("count");

		// For a live string, all three fields must be present in its class.
		assert object == null || clazz == null || value != null && offset != null && count != null;
	}
	
	@Override
	public String getValue() {
		// This also covers a null string, since the constructor left the handles null in that
		// case.
		if(value == null || offset == null || count == null) return "null";
			
		ArrayHandle charArrayValue = (ArrayHandle) value.getValue(object());
		IntegerHandle offsetValue = (IntegerHandle) offset.getValue(object());
		int off = offsetValue.get();
		IntegerHandle countValue = (IntegerHandle) count.getValue(object());
		int length = countValue.get();
		
		StringBuilder buffer = new StringBuilder();
		buffer.append('"');
		// With off 4 and length 1500, end is 1004, so 1000 characters are read and the check below
		// adds "..."; with length 10, end is 14 and no ellipsis is added.
		int end = length > 1000 ? off + 1000 : off + length;
		for(int i = off; i < end; ++i) {
			// Each character is read with its own call on the array handle.
			CharacterHandle character = (CharacterHandle) charArrayValue.getValue(i);
			buffer.append(character.get());
		}
		if(end != off + length) buffer.append("...");
		buffer.append("\" (id=");
		buffer.append(getObjectId());
		buffer.append(')');
		return buffer.toString();
	}

	@Override
	public ValueHandle parse(Mirror mirror, String text) {
		return ValueFactory.create(mirror.virtualMachine(), text);
	}
	
	@Override
	public boolean isDirectlySettable() {
		return !isFinal();
	}
}
