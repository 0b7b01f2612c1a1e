/*
 * Implements a named dump operation that writes the VM's initial system properties to standard
 * output. It reads them from the JVM information of the dump and copies them into a TreeMap before
 * printing.
 */
package com.sap.jvm.tools.dumps.tools.jvm.operation;

import com.sap.jvm.tools.dumps.tools.JvmDumpOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PrintInitialProperties extends JvmDumpOperation {

	public PrintInitialProperties() {
		super(true, "PrintInitialProperties", "Prints the initial system properties of the VM");
	}

	@Override
	protected void performOperation(HashMap<String, Argument> args) {
		// Sorted by key, one "key=value" per line.
		Map<String, String> properties = new TreeMap<String, String>(jvm.getJvmInformation().getInitialSystemProperties());
		for (Map.Entry<String, String> property : properties.entrySet()) {
			System.out.println(property.getKey() + "=" + property.getValue());
		}
	}

}
