/*
 * Prints the version string of the VM, taken from the JVM information of the dump.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;

public class PrintVersion extends JvmDumpOperation {

	public PrintVersion() {
		super(true, "PrintVersion", "Prints version information about the VM");
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		System.out.println(jvm.getJvmInformation().getVmVersionString());
	}

}
