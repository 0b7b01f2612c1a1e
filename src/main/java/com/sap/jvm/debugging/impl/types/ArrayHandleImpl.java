/*
 * Wraps a JDI array reference in the debugger's array handle type. It gives the array's identity,
 * length, type names and element access, and converts between ValueHandle and JDI values through
 * ValueHelper. A null reference reads as id 0, length 0 and type "java.lang.Object[]". Callers pin
 * the remote array with retain and unpin it with release.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.ArrayType;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.Map;

public class ArrayHandleImpl implements ArrayHandle {


	private final ArrayReference array;

	public ArrayHandleImpl(ArrayReference array) {
		this.array = array;
	}
	
	/**
	 * Returns unique ID of the object, or 0 if the object is null.
	 */
	public long getId() {
		// A null reference maps to 0, so every handle around null shares id 0 and hash code 0.
		return array == null ? 0 : array.uniqueID();
	}
	
	ObjectReference object() {
		return this.array;
	}
	
	@Override
	public int hashCode() {
		// The long id is cut to an int; ids that differ only in the high 32 bits give the same
		// hash code.
		return (int)getId();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two handles are equal when both wrap null or when their references are equal.
		if (obj instanceof ArrayHandleImpl) {
			ArrayHandleImpl other = (ArrayHandleImpl)obj;
			if (this.array == null)
				return other.array == null;
			else
				return this.array.equals(other.array);
		} else
			return false;
	}

	public ClassHandle getClassHandle() {
		return new ClassHandleImpl(array.referenceType());
	}
	
	public int getLength() {
		return array == null ? 0 : array.length();
	}
	
	public ValueHandle getValue(int index) {
		return ValueHelper.convert(array.getValue(index));
	}
	
	/**
	 * With throwException set, a type mismatch is thrown as AssignmentException; otherwise it is
	 * only traced. A class that is not loaded is always only traced, so the element may be left
	 * unchanged without any error.
	 */
	public void setValue(int index, ValueHandle value, boolean throwException) {
		Value valueToSet = ValueHelper.convert(array.virtualMachine(), value);
		try {
			array.setValue(index, valueToSet);
		} catch (InvalidTypeException e) {
			if(throwException) {
				// A null value has no type name, so "java.lang.Object" is reported in its place.
				String valueType = value == null ? "java.lang.Object" : value.getTypeName();
				throw new AssignmentException(getComponentTypeName(), valueType, e);
			} else {
				Tracer tracer = TracerFactory.get(array.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug("Invalid type while setting array element at index %d", e, index);
			}
		} catch (ClassNotLoadedException e) {
			Tracer tracer = TracerFactory.get(array.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
			tracer.debug("Class not loaded while setting array element at index %d", e, index);
		}
	}
	
	public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters) {
		throw new UnsupportedOperationException();
	}
	
	public String getComponentTypeName() {
		// The cast holds because an array reference's type is an ArrayType.
		ArrayType type = (ArrayType) array.referenceType();
		return type.componentTypeName();
	}
	
	public String getTypeName() {
		return array == null ? "java.lang.Object[]" : array.referenceType().name();
	}
	
	/**
	 * Disabling collection keeps the target VM from freeing the array while it is held; every
	 * retain needs a later release.
	 */
	public void retain() {
		if(array != null) {
			array.disableCollection();
		}
	}
	
	public void release() {
		if(array != null) {
			array.enableCollection();
		}
	}

}
