/*
 * ObjectVariable presents a debuggee object through its object handle and the class handle that
 * describes its fields. Field queries and counts go to the class handle, while reading and writing
 * a field value pass the object handle to the field handle. A null object stands for a null
 * reference: it gets a locally generated id and prints "null". Each getField call builds a fresh
 * child variable through VariableHelper.convert.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public class ObjectVariable extends AbstractVariable {
	private final ObjectHandle object;
	private final ClassHandle clazz;
	private final long id;
	private final String typeName;
	
	public ObjectVariable(String name, String typeName, ObjectHandle object, ClassHandle clazz, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.object = object;
		this.clazz = clazz;
		// Null references take the current value of the inherited counter and advance it; real
		// objects reuse the debuggee's object id.
		this.id = object == null ? uniqueIdentifier++ : object.getId();
		this.typeName = typeName;
	}

	public ObjectHandle object() {
		return object;
	}
	
	@Override
	public long getObjectId() {
		return id;
	}
	
	@Override
	public boolean mayHaveFields() {
		// Counts come from the class, so a non-null object whose class declares no fields reports
		// none.
		return object != null && getFieldCount() > 0;
	}
	
	@Override
	public boolean hasStaticFields() {
		return object != null && clazz != null && clazz.hasStaticFields();
	}
	
	@Override
	public boolean hasInstanceFields() {
		return object != null && clazz != null && clazz.hasInstanceFields();
	}

	@Override
	public boolean hasConstantFields() {
		return object != null && clazz != null && clazz.hasConstantFields();
	}

	@Override
	public int getFieldCount() {
		return clazz == null ? 0 : clazz.getFieldCount();
	}
	
	@Override
	public Variable getField(int index) {
		// Maps the field's access flags to a visibility in the order private, package-private,
		// protected, public; a field matching none of them is treated as an error rather than
		// given a default.
		FieldHandle field = clazz.getField(index);
		VisibilityType visibility;
		if (field.isPrivate()) {
			visibility = VisibilityType.PRIVATE;
		} else if (field.isPackagePrivate()) {
			visibility = VisibilityType.PACKAGE_PRIVATE;
		} else if (field.isProtected()) {
			visibility = VisibilityType.PROTECTED;
		} else if (field.isPublic()) {
			visibility = VisibilityType.PUBLIC;
		} else {
			throw new IllegalStateException("Field '" + field.getName() + "' has unknown visibility");
		}
		return VariableHelper.convert(field.getName(), field.getValue(object), field.getTypeName(), field.isStatic(), field.isFinal(), visibility);
	}

	@Override
	public void setField(int index, ValueHandle value, boolean reload) {
		FieldHandle field = clazz.getField(index);
		// reload is passed through unchanged to the field handle, which performs the write.
		field.setValue(object, value, reload);
	}
	
	@Override
	public boolean isSynthetic() {
		return object == null;
	}
	
	@Override
	public String getValue() {
		if (object == null) {
			return "null";
		}
		// Prints the class display name with the id, e.g. "Foo (id=42)".
		return clazz.getDisplayName() + " (id=" + id + ")";
	}

	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> formatterCache) {
		if (object == null) {
			return "null";
		}
		// Runs toString inside the debuggee on the given thread; the formatter cache is handed on
		// to that call.
		return object.invokeToString(thread, formatterCache);
	}
	
	@Override
	public String getDeclaredTypeName() {
		return typeName;
	}
	
	@Override
	public String getConcreteTypeName() {
		// The runtime type comes from the object when there is one, otherwise from the declared
		// type.
		return object == null ? typeName : object.getTypeName();
	}
	
	@Override
	public void release() {
		if (object != null) {
			object.release();
		}
	}
}
