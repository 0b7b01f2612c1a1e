/*
 * Presents a debuggee array as a variable whose children are its elements. A null handle stands
 * for a null array: it is reported as synthetic, shows "null", has no children, and takes its id
 * from the inherited counter instead of the handle. Each element child is built on demand through
 * VariableHelper.convert, using the array's component type name as its declared type.
 * calculateChildStride tells SyntheticArrayVariable how many elements each range child spans when
 * an array is too long to list flatly.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public final class ArrayVariable extends AbstractVariable {
	/**
	 * Most children shown on one level before elements are grouped into ranges.
	 */
	static public final int SYNTHETIC_ARRAY_THRESHOLD = 100;

	private final ArrayHandle array;
	private final long id;
	private final String typeName;
	
	public ArrayVariable(String name, String typeName, ArrayHandle array, boolean isStatic, boolean isFinal, VisibilityType visibility) {
		super(name, isStatic, isFinal, visibility);
		
		this.array = array;
		// Post-increment hands out the next value of the shared counter, so a null array still
		// gets a distinct id.
		this.id = array == null ? uniqueIdentifier++ : array.getId();
		this.typeName = typeName;
	}

	@Override
	public long getObjectId() {
		return id;
	}

	@Override
	public boolean mayHaveFields() {
		return array != null && array.getLength() > 0;
	}

	@Override
	public int getFieldCount() {
		return array == null ? 0 : array.getLength();
	}

	@Override
	public Variable getField(int index) {
		// Children are named by position, for example "[3]", and are marked non-static, non-final
		// and package-private.
		return VariableHelper.convert("[" + index + "]", array.getValue(index), array.getComponentTypeName(), false, false, VisibilityType.PACKAGE_PRIVATE);
	}

	@Override
	public void setField(int index, ValueHandle value, boolean throwException) {
		array.setValue(index, value, throwException);
	}

	@Override
	public boolean isSynthetic() {
		return array == null;
	}

	@Override
	public String getValue() {
		if(array == null) return "null";
		String type = array.getClassHandle().getDisplayName();
		// The length goes inside the first bracket pair: a display name "int[][]" with 5 elements
		// gives "int[5][] (id=42)" when the handle's id is 42.
		int bracket = type.indexOf(']');
		assert bracket >= 0 && bracket < type.length();
		return type.substring(0, bracket) + array.getLength() + type.substring(bracket) + " (id=" + array.getId() + ')';
	}

	@Override
	public ValueHandle parse(Mirror mirror, String text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
		if(array == null) return "null";
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		int count = getFieldCount();
		for(int i = 0; i < count; ++i) {
			if(i > 0) buffer.append(", ");
			Variable var = getField(i);
			buffer.append(var.toStringEquivalent(thread, detailFormatters));
			// The limit is checked after each whole element, so a long element can be cut partway;
			// the result is exactly 1000 characters plus "...".
			if(buffer.length() >= 1000) {
				buffer.setLength(1000);
				buffer.append("...");
				return buffer.toString();
			}
		}
		buffer.append(']');
		return buffer.toString();
	}
	
	/**
	 * Multiplies the stride by the threshold until the range fits in one level. For low 0 and high
	 * 25000: 25000 becomes 250 with stride 100, then 2 with stride 10000, so 10000 is returned. A
	 * range of 100 or fewer elements gets stride 1.
	 */
	public static int calculateChildStride(int low, int high) {
		assert low < high;
		int children = high - low, stride = 1;
		while(children > SYNTHETIC_ARRAY_THRESHOLD) {
			children /= SYNTHETIC_ARRAY_THRESHOLD; stride *= SYNTHETIC_ARRAY_THRESHOLD;
		}
		return stride;
	}
	
	public String getDeclaredTypeName() {
		return typeName;
	}

	public String getConcreteTypeName() {
		// A live array reports its runtime type, which can be narrower than the declared one.
		return array == null ? typeName : array.getTypeName();
	}

	public void release() {
		if(array != null) {
			array.release();
		}
	}
}
