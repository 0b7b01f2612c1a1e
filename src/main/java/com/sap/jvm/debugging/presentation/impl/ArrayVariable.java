/*
 * ArrayVariable presents a debuggee array handle as a variable whose children are its elements,
 * one per index. A null handle stands for a null array: it gets a locally generated id, reports no
 * fields and prints "null". Each element is wrapped on demand through VariableHelper.convert, so
 * every getField call builds a new child variable. The static calculateChildStride helper is
 * shared with SyntheticArrayVariable, which uses it to split large index ranges into nested
 * groups.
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
	 * Maximum number of children shown per level before a range of elements is split into
	 * synthetic groups.
	 */
	public static final int SYNTHETIC_ARRAY_THRESHOLD = 100;
	
	private final ArrayHandle array;
	private final long id;
	private final String typeName;
	
	public ArrayVariable(String name, String typeName, ArrayHandle array, boolean static_, boolean final_, VisibilityType visibility) {
		super(name, static_, final_, visibility);
		this.array = array;
		// A null array has no remote id, so it takes the current value of the inherited counter
		// and advances it, which keeps ids of null variables distinct.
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
	public boolean hasStaticFields() {
		return false;
	}
	
	@Override
	public boolean hasInstanceFields() {
		return mayHaveFields();
	}

	@Override
	public boolean hasConstantFields() {
		return false;
	}

	@Override
	public int getFieldCount() {
		return array == null ? 0 : array.getLength();
	}

	@Override
	public Variable getField(int index) {
		// Children are named "[index]" and carry the component type name; elements are never
		// static or final.
		return VariableHelper.convert("[" + index + "]", array.getValue(index), array.getComponentTypeName(), false, false, VisibilityType.PACKAGE_PRIVATE);
	}

	@Override
	public void setField(int index, ValueHandle value, boolean reload) {
		array.setValue(index, value, reload);
	}
	
	@Override
	public boolean isSynthetic() {
		return array == null;
	}
	
	@Override
	public String getValue() {
		if (array == null) {
			return "null";
		}
		// Inserts the length inside the first bracket pair, e.g. display name "int[][]" with
		// length 5 becomes "int[5][] (id=…)".
		String type = array.getClassHandle().getDisplayName();
		int bracket = type.indexOf(']');
		assert bracket >= 0 && bracket < type.length();
		return type.substring(0, bracket) + array.getLength() + type.substring(bracket) + " (id=" + array.getId() + ")";
	}

	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> formatterCache) {
		if (array == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		int fields = getFieldCount();
		for (int i = 0; i < fields; i++) {
			if (i > 0) {
				builder.append(", ");
			}
			Variable field = getField(i);
			builder.append(field.toStringEquivalent(thread, formatterCache));
			// Once the text reaches 1000 characters it is cut to exactly 1000, followed by "..."
			// and no closing bracket, so huge arrays are not fully walked.
			if (builder.length() >= 1000) {
				builder.setLength(1000);
				builder.append("...");
				return builder.toString();
			}
		}
		builder.append(']');
		return builder.toString();
	}
	
	/**
	 * Returns the largest power of 100 that leaves at most 100 groups; for range 0..25000 the
	 * count goes 25000→250→2, giving stride 10000. Ranges of 100 or fewer give stride 1.
	 */
	public static int calculateChildStride(int lowIndex, int highIndex) {
		assert lowIndex < highIndex;
		int elementCount = highIndex - lowIndex;
		int stride = 1;
		while(elementCount > SYNTHETIC_ARRAY_THRESHOLD) {
			elementCount /= SYNTHETIC_ARRAY_THRESHOLD;
			stride *= SYNTHETIC_ARRAY_THRESHOLD;
		}
		return stride;
	}
	
	@Override
	public String getDeclaredTypeName() {
		return typeName;
	}

	@Override
	public String getConcreteTypeName() {
		return array == null ? typeName : array.getTypeName();
	}
	
	@Override
	public void release() {
		if (array != null) {
			array.release();
		}
	}
}
