/*
 * A range node over part of an ArrayVariable, used to split long arrays into groups. Its children
 * are either smaller ranges, each spanning the stride, or the array's actual elements when the
 * stride is 1. Element access, the end-of-array check and the type names all go to the underlying
 * array. The node holds no handle of its own, so release has nothing to free.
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
	private final int lowIndex, highIndex;
	private final int childCount, childStride;
	
	public SyntheticArrayVariable(ArrayVariable array, int low, int high) {
		// The name shows an inclusive upper bound: low 0 and high 250 give "[0..249]".
		super("[" + low + ".." + (high - 1) + ']', false, false, VisibilityType.PACKAGE_PRIVATE);
		
		this.array = array;
		this.id = uniqueIdentifier++;
		this.lowIndex = low;
		this.highIndex = high;
		childStride = ArrayVariable.calculateChildStride(low, high);
		// Ceiling division: 250 elements with stride 100 give 2, remainder 50, so 3 children:
		// [0..99], [100..199] and [200..249].
		int count = (high - low) / childStride;
		if(count * childStride < high - low) ++count;
		childCount = count;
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
	public int getFieldCount() {
		return childCount;
	}

	@Override
	public Variable getField(int index) {
		// The child count equals the range width only when the stride is 1, so each index maps
		// straight to an element, named by its absolute position.
		if(highIndex - lowIndex == childCount) {
			assert childStride == 1;
			return array.getField(lowIndex + index);
		}
		int low = lowIndex + index * childStride;
		// The last child is clamped at highIndex, so it can be shorter than the stride.
		int high = low + childStride >= highIndex ? highIndex : low + childStride;
		return new SyntheticArrayVariable(array, low, high);
	}
	
	@Override
	public String getValue() {
		// A range has no value of its own, so its value text is empty.
		return "";
	}

	@Override
	public ValueHandle parse(Mirror mirror, String text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringEquivalent(ThreadHandle thread, Map<String, String> detailFormatters) {
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		// A leading "... " marks elements before this range, and the check after the loop adds a
		// trailing "..." when more elements follow.
		if(lowIndex > 0) buffer.append("... ");
		for(int i = lowIndex; i < highIndex; ++i) {
			if(i > lowIndex) buffer.append(", ");
			Variable var = array.getField(i);
			buffer.append(var.toStringEquivalent(thread, detailFormatters));
			// The same 1000-character cap as ArrayVariable, checked after each element.
			if(buffer.length() >= 1000) {
				buffer.setLength(1000);
				buffer.append("...");
				return buffer.toString();
			}
		}
		if(highIndex < array.getFieldCount()) buffer.append("...");
		buffer.append(']');
		return buffer.toString();
	}
	
	public String getDeclaredTypeName() {
		return array.getDeclaredTypeName();
	}

	public String getConcreteTypeName() {
		return array.getConcreteTypeName();
	}
	
	public void release() {
		/* do nothing */
	}
}
