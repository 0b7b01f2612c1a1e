/*
 * Represents the void value, which carries no data, so its equality, hash and type are fixed, and
 * it can be assigned only to a destination whose type name is void.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VoidValue;

public class VoidValueImpl extends ValueImpl implements VoidValue {

	VoidValueImpl(VirtualMachine aVm) {
		super(aVm);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj instanceof VoidValue && super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Constant hash, since no field tells one void value from another; any two equal void
		// values therefore share it.
		return 47245;
	}

	@Override
	public Type type() {
		return vm.theVoidType();
	}

	@Override
	ValueImpl prepareForAssignmentTo(ValueContainer destination)
			throws InvalidTypeException {
		// Any other destination type name, including null, raises InvalidTypeException.
		if ("void".equals(destination.typeName())) {
			return this;
		}
		throw new InvalidTypeException();
	}

	@Override
	public String toString() {
		return "<void value>";
	}

	@Override
	byte typeValueKey() {
		return 'V';
	}

}
