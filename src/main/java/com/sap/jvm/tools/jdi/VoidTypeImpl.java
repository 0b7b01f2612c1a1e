/*
 * Models the void type of a debugged VM: its signature is the single character V, and toString
 * shows the inherited name.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VoidType;

public class VoidTypeImpl extends TypeImpl implements VoidType {

	VoidTypeImpl(VirtualMachine vm) {
		super(vm);
	}

	@Override
	public String signature() {
		return String.valueOf('V');
	}

	@Override
	public String toString() {
		return name();
	}

}
