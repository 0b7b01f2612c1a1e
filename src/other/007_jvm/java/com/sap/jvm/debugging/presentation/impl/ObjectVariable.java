/*
 * Presents a debuggee object as a variable whose children are the fields of the supplied class
 * handle. Each child is converted through VariableHelper.convert, taking its visibility from the
 * field's flags. A null object is synthetic, shows "null" and takes a fresh id from the shared
 * counter. The string form comes from the object's own toString, run in the given thread with
 * detail formatters and capped at 1000 characters. release frees the object handle once the view
 * no longer needs it.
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
	
	public ObjectVariable(String name, String typeName, ObjectHandle object, ClassHandle clazz, boolean isStatic, boolean isFinal, VisibilityType visibility) {
		super(name, isStatic, isFinal, visibility);
		
		this.object = object;
		this.clazz = clazz;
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
		// Both conditions are needed because getFieldCount looks only at the class, and a null
		// object can still carry one.
		return object != null && getFieldCount() > 0;
	}

	@Override
	public int getFieldCount() {
		return clazz == null ? 0 : clazz.getFieldCount();
	}

	@Override
	public Variable getField(int index) {
		FieldHandle field = clazz.getField(index);
		VisibilityType visibility;
		// Flags are tested in this order, and a field that matches none of them raises an error
		// instead of getting a default visibility.
		if(field.isPrivate()) visibility = VisibilityType.PRIVATE;
		else if(field.isPackagePrivate()) visibility = VisibilityType.PACKAGE_PRIVATE;
		else if(field.isProtected()) visibility = VisibilityType.PROTECTED;
		else if(field.isPublic()) visibility = VisibilityType.PUBLIC;
		else throw new IllegalStateException("Field '" + field.getName() + "' has unknown visibility");
		// The value is read from this instance and paired with the field's declared type,
		// modifiers and the visibility found above.
		return VariableHelper.convert(field.getName(), field.getValue(object), field.getTypeName(), field.isStatic(), field.isFinal(), visibility);
	}

	@Override
	public void setField(int index, ValueHandle value, boolean throwException) {
		FieldHandle field = clazz.getField(index);
		// The write goes through the field handle on this instance; throwException is passed on
		// unchanged to decide how a failed write is reported.
		field.setValue(object, value, throwException);
	}

	@Override
	public boolean isSynthetic() {
		return object == null;
	}

	@Override
	public String getValue() {
		if(object == null) return "null";
		// When the object is non-null, id equals the object's id, as set in the constructor.
		return clazz.getDisplayName() + " (id=" + id + ')';
	}

	@Override
	public ValueHandle parse(Mirror mirror, String text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
		if(object == null) return "null";
		
		// The toString call runs in the debuggee, so its result can be as long as the program
		// makes it; it is cut to 1000 characters plus "...".
		StringBuilder buffer = new StringBuilder(object.invokeToString(thread, detailFormatters));
		if(buffer.length() >= 1000) {
			buffer.setLength(1000);
			buffer.append("...");
		}
		return buffer.toString();
	}
	
	public String getDeclaredTypeName() {
		return typeName;
	}

	public String getConcreteTypeName() {
		// A null reference has no runtime type, so the declared name is used.
		return object == null ? typeName : object.getTypeName();
	}

	public void release() {
		if(object != null) {
			object.release();
		}
	}
}
