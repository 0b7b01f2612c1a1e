/*
 * SyntheticArrayVariable represents a slice [lowIndex, highIndex) of an ArrayVariable so that
 * large arrays appear as nested groups. Its children are either smaller slices, using the stride
 * from ArrayVariable.calculateChildStride, or, once a slice needs a stride of 1, the real elements
 * fetched from the parent array. It holds no handle of its own; the parent ArrayVariable owns the
 * array.
 */
package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

import java.util.Map;

public final class SyntheticArrayVariable extends AbstractVariable {
	private final ArrayVariable array;
	private final long id;
	private final int lowIndex;
	private final int highIndex;
	private final int childCount;
	private final int childStride;
	
	public SyntheticArrayVariable(ArrayVariable array, int lowIndex, int highIndex) {
		// The name shows an inclusive range, e.g. low 100 and high 200 give "[100..199]".
		super("[" + lowIndex + ".." + (highIndex-1) + "]", false, false, VisibilityType.PACKAGE_PRIVATE);
		this.array = array;
		this.id = uniqueIdentifier++;
		this.lowIndex = lowIndex;
		this.highIndex = highIndex;
		this.childStride = ArrayVariable.calculateChildStride(lowIndex, highIndex);
		// Rounds the child count up: for range 0..250 the stride is 100, so 250/100 gives 2 with
		// 50 left over, making 3 children.
		int childCount = (highIndex-lowIndex)/childStride;
		if (childCount*childStride < (highIndex-lowIndex)) {
			// Round up if there's a remainder
			childCount++;
		}
		this.childCount = childCount;
	}
	
	public ArrayVariable getArray() {
		return array;
	}
	
	public int getOffset() {
		return lowIndex;
	}
	
	@Override
	public long getObjectId() {
		return id;
	}
	
	@Override
	public boolean mayHaveFields() {
		return true;
	}
	
	@Override
	public boolean hasStaticFields() {
		return false;
	}

	@Override
	public boolean hasInstanceFields() {
		return true;
	}

	@Override
	public boolean hasConstantFields() {
		return false;
	}
	
	@Override
	public int getFieldCount() {
		return childCount;
	}
	
	@Override
	public Variable getField(int index) {
		// Equality holds only when the stride is 1, so each child is a single element, indexed
		// relative to lowIndex.
		if (highIndex-lowIndex == childCount) {
			assert childStride == 1;
			return array.getField(lowIndex + index);
		} else {
			int childLowIndex = lowIndex + index*childStride;
			// The last child is clipped to highIndex: in range 0..250, child 2 starts at 200 and
			// ends at 250, named "[200..249]".
			int childHighIndex = childLowIndex + childStride >= highIndex ? highIndex : childLowIndex + childStride; 
			return new SyntheticArrayVariable(array, childLowIndex, childHighIndex);
		}
	}
	
	@Override
	public String getValue() {
		return "";
	}

	@Override
	public ValueHandle parse(Mirror mirror, String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> formatterCache) {
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		// Leading and trailing "..." mark that the slice does not start at index 0 or does not
		// reach the array's end.
		if (lowIndex > 0) {
			builder.append("... ");
		}
		for (int i = lowIndex; i < highIndex; i++) {
			if (i > lowIndex) {
				builder.append(", ");
			}
			Variable field = array.getField(i);
			builder.append(field.toStringEquivalent(thread, formatterCache));
			// Past 1000 characters the text is cut to 1000 plus "..." with no closing bracket.
			if (builder.length() >= 1000) {
				builder.setLength(1000);
				builder.append("...");
				return builder.toString();
			}
		}
		if (highIndex < array.getFieldCount()) {
			builder.append("...");
		}
		builder.append(']');
		return builder.toString();
	}
	
	@Override
	public String getDeclaredTypeName() {
		return array.getDeclaredTypeName();
	}
	
	@Override
	public String getConcreteTypeName() {
		return array.getConcreteTypeName();
	}
	
	/**
	 * Nothing is released because the array handle belongs to the parent ArrayVariable.
	 */
	@Override
	public void release() {
		// Do nothing
	}
}
